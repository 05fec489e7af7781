package com.lorsavan.app

import org.json.JSONObject

/** Null when the key is absent or JSON null. */
internal fun JSONObject.optNullableDouble(key: String): Double? =
    if (isNull(key)) null else optDouble(key).takeUnless { it.isNaN() }

/** Null when the key is absent or JSON null. */
internal fun JSONObject.optNullableString(key: String): String? = if (isNull(key)) null else optString(key)

/** The "data" wrapper when there is one, else the object itself. */
internal fun payloadObject(json: JSONObject): JSONObject = json.optJSONObject("data") ?: json
