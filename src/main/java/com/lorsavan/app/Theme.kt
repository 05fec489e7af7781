/*
 * Defines a dark-only Material 3 palette in three naming layers: base CMN colors, older Rn names
 * that point at them, and role aliases. A private color scheme maps these layers onto Material
 * roles, and CommonsTheme applies that scheme to the content it wraps.
 */
package com.lorsavan.app

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// CMN palette. Only a dark scheme is defined.
val CmnBackground = Color(0xFF04080A)
val CmnSurface = Color(0xFF0C1512)
val CmnSurfaceContainer = Color(0xFF0F1A16)
val CmnSurfaceHigh = Color(0xFF142420)
val CmnPrimary = Color(0xFF39FF14)
val CmnOnPrimary = Color(0xFF05130A)
val CmnPrimaryContainer = Color(0xFF0D2E12)
val CmnOnPrimaryContainer = Color(0xFF7CFF8A)
val CmnGold = Color(0xFFE8B84B)
val CmnOnGold = Color(0xFF1F1503)
val CmnNegative = Color(0xFFFF5C5C)
val CmnNegativeContainer = Color(0xFF2E1214)
val CmnOutline = Color(0xFF1E332B)
val CmnOutlineVariant = Color(0xFF12201B)
val CmnTextPrimary = Color(0xFFE9F4EE)
val CmnTextSecondary = Color(0xFF9DB4A8)
val CmnTextTertiary = Color(0xFF7FA08F)
val CmnTextDisabled = Color(0xFF5F7A6E)
val CmnNavBar = Color(0xFF070F0D)
val CmnError = Color(0xFFF2B8B5)

// Older rn-* names, mapped onto the CMN palette.
val RnBackground = CmnBackground
/**
 * Each Rn name holds the same value as its Cmn source, so changing a Cmn color also changes every
 * alias built on it.
 */
val RnCard = CmnSurface
val RnInputBg = CmnSurfaceContainer
val RnBorder = CmnOutline
val RnText = CmnTextPrimary
val RnTextSecondary = CmnTextSecondary
val RnPrimary = CmnPrimary
/**
 * RnSuccess resolves to the light green on-primary-container color, not to a separate success hue.
 */
val RnSuccess = CmnOnPrimaryContainer
val RnError = CmnError

// Role-name aliases used by the color scheme below.
val DarkBackground = RnBackground
val DarkSurface = RnCard
val DarkSurfaceHigh = RnInputBg
val Accent = RnPrimary
val TextMuted = RnTextSecondary

/**
 * Roles not listed here keep darkColorScheme's defaults. Several roles share one color:
 * surfaceVariant, surfaceContainer and secondaryContainer all use the input background.
 */
private val CommonsDarkColorScheme: ColorScheme = darkColorScheme(
    primary = Accent,
    onPrimary = CmnOnPrimary,
    primaryContainer = CmnPrimaryContainer,
    onPrimaryContainer = RnSuccess,
    onSecondary = DarkBackground,
    secondary = TextMuted,
    secondaryContainer = DarkSurfaceHigh,
    onSecondaryContainer = TextMuted,
    tertiary = CmnGold,
    onTertiary = CmnOnGold,
    background = DarkBackground,
    onBackground = RnText,
    surface = DarkSurface,
    onSurface = RnText,
    surfaceVariant = DarkSurfaceHigh,
    onSurfaceVariant = TextMuted,
    inverseSurface = CmnSurfaceHigh,
    inverseOnSurface = DarkBackground,
    error = RnError,
    onError = DarkBackground,
    errorContainer = CmnNegativeContainer,
    onErrorContainer = CmnNegative,
    outline = RnBorder,
    outlineVariant = CmnOutlineVariant,
    surfaceContainer = DarkSurfaceHigh,
    surfaceContainerHigh = CmnSurfaceHigh,
    surfaceContainerHighest = CmnSurfaceHigh,
)

/**
 * No light scheme or dynamic color is chosen here, so the same dark scheme applies whatever the
 * system theme is.
 */
@Composable
fun CommonsTheme(content: @Composable () -> Unit) = MaterialTheme(
    colorScheme = CommonsDarkColorScheme,
    content = content,
)
