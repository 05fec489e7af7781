/*
 * Keeps the starred mints as one string set and stores each mint's symbol and name under separate
 * prefixed keys. Every read goes back to preferences, and toggle rewrites the set and that mint's
 * keys in a single edit.
 */
package com.lorsavan.app

import android.content.Context
import android.content.SharedPreferences

/**
 * Minimal persisted watchlist of starred mints, backed by SharedPreferences.
 */
object StarsStore {
    private const val PREFS_NAME = "commons_stars"
    private const val KEY_MINTS = "starred_mints"
    private const val KEY_SYMBOL_PREFIX = "symbol_"
    private const val KEY_NAME_PREFIX = "name_"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The set that SharedPreferences returns must not be modified, so it is copied before it is
     * handed to callers.
     */
    fun starredMints(context: Context): Set<String> =
        prefs(context).getStringSet(KEY_MINTS, emptySet())?.toSet() ?: emptySet()

    fun starredTokens(context: Context): List<StarredToken> {
        val p = prefs(context)
        // A missing symbol falls back to the mint itself and a missing name to an empty string.
        // Sorting ignores case, so "bonk" sorts before "SOL".
        return starredMints(context).map { mint ->
            StarredToken(
                mint = mint,
                symbol = p.getString(KEY_SYMBOL_PREFIX + mint, mint) ?: mint,
                name = p.getString(KEY_NAME_PREFIX + mint, "") ?: "",
            )
        }.sortedBy { it.symbol.lowercase() }
    }

    fun isStarred(context: Context, mint: String): Boolean = mint in starredMints(context)

    /** Toggles the star for [mint]; returns the new starred state. */
    fun toggle(context: Context, mint: String, symbol: String, name: String): Boolean {
        val p = prefs(context)
        // Edits a copy, so the stored set is never changed in place before putStringSet writes it
        // back.
        val current = starredMints(context).toMutableSet()
        return if (mint in current) {
            current.remove(mint)
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so an isStarred call right after this sees the new state.
            p.edit().putStringSet(KEY_MINTS, current)
                .remove(KEY_SYMBOL_PREFIX + mint)
                .remove(KEY_NAME_PREFIX + mint)
                .apply()
            false
        } else {
            current.add(mint)
            p.edit().putStringSet(KEY_MINTS, current)
                .putString(KEY_SYMBOL_PREFIX + mint, symbol)
                .putString(KEY_NAME_PREFIX + mint, name)
                .apply()
            true
        }
    }
}
