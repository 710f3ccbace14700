/*
 * Defines the app's color palette as top-level Compose Color constants, grouped into sets by name
 * prefix: Light, Dark, Amoled, Matrix, Privacy, Crimson and Market. Each value is a 32-bit ARGB
 * literal with alpha in the top byte, so 0xFF values are opaque and the rest are translucent. The
 * sets do not all define the same roles: Amoled, Privacy and Market cover only some of the names
 * that Light, Dark and Crimson cover. No functions or mutable state live here.
 */
package org.zenvovan.messenger.ui.theme

import androidx.compose.ui.graphics.Color

val LightBg          = Color(0xFFF4F1EC)
val LightSurface     = Color(0xFFFFFFFF)
val LightSurface2    = Color(0xFFF0ECE5)
val LightSurface3    = Color(0xFFE6E0D5)
/**
 * Alpha byte 0x14 is 20 of 255, about 8% opacity, so this border is a faint tint of near-black
 * 14120E over whatever lies beneath it.
 */
val LightBorder      = Color(0x1414120E)
/**
 * Same RGB as LightBorder with alpha 0x29 (41 of 255, about 16%), roughly twice as opaque.
 */
val LightBorderStrong = Color(0x2914120E)
val LightText        = Color(0xFF1A1714)
val LightTextMuted   = Color(0xFF6B6459)
val LightTextDim     = Color(0xFF9A9184)
val LightAccent      = Color(0xFF2F8F7C)
val LightAccentFg    = Color(0xFFFFFFFF)
val LightAccentSoft  = Color(0xFFD8EBE5)
val LightDanger      = Color(0xFFC24A3C)
val LightWarn        = Color(0xFFC88A2A)
val LightLink        = Color(0xFF2F6F8F)
val LightChip        = Color(0xFFECE7DD)
val LightNavBg       = Color(0xFFFFFFFF)
val LightNavActive   = Color(0xFF2F8F7C)
val LightNavInactive = Color(0xFF9A9184)

val DarkBg          = Color(0xFF15181A)
val DarkSurface     = Color(0xFF1D2124)
val DarkSurface2    = Color(0xFF252A2D)
val DarkSurface3    = Color(0xFF2E3437)
val DarkText        = Color(0xFFECEEF0)
val DarkTextMuted   = Color(0xFFA8AEB3)
val DarkTextDim     = Color(0xFF6C7479)
val DarkAccent      = Color(0xFF5ECDB8)
val DarkAccentFg    = Color(0xFF0D1517)
/**
 * DarkAccent's RGB at alpha 0x29 (about 16%), so it blends with the surface below instead of being
 * a separate opaque color.
 */
val DarkAccentSoft  = Color(0x295ECDB8)
val DarkDanger      = Color(0xFFE07060)
val DarkWarn        = Color(0xFFE0A852)
val DarkLink        = Color(0xFF79B8D8)
val DarkChip        = Color(0xFF2A3034)
val DarkNavBg       = Color(0xFF1D2124)
val DarkNavActive   = Color(0xFF5ECDB8)
val DarkNavInactive = Color(0xFF6C7479)

/**
 * Amoled backgrounds are pure black, and this set defines no text, danger or link colors of its
 * own.
 */
val AmoledBg          = Color(0xFF000000)
val AmoledSurface     = Color(0xFF000000)
val AmoledSurface2    = Color(0xFF0A0A0A)
val AmoledSurface3    = Color(0xFF121212)
val AmoledAccent      = Color(0xFFFFFFFF)
val AmoledAccentFg    = Color(0xFF000000)
val AmoledNavActive   = Color(0xFFFFFFFF)
val AmoledNavInactive = Color(0xFF555555)

val MatrixBg          = Color(0xFF000000)
val MatrixSurface     = Color(0xFF020B05)
val MatrixSurface2    = Color(0xFF03140A)
val MatrixSurface3    = Color(0xFF052010)
val MatrixText        = Color(0xFF43FF6A)
val MatrixTextMuted   = Color(0xFF22B847)
val MatrixTextDim     = Color(0xFF0F5A24)
val MatrixAccent      = Color(0xFF00FF41)
val MatrixAccentFg    = Color(0xFF000000)
val MatrixDanger      = Color(0xFFFF2A2A)
val MatrixWarn        = Color(0xFFFFBB33)
val MatrixLink        = Color(0xFF66FFAA)
val MatrixNavActive   = Color(0xFF00FF41)
val MatrixNavInactive = Color(0xFF0F5A24)

/**
 * Privacy defines a single surface, with no Surface2 or Surface3.
 */
val PrivacyBg          = Color(0xFF1A1612)
val PrivacySurface     = Color(0xFF221C17)
val PrivacyAccent      = Color(0xFFD9A24A)
val PrivacyAccentFg    = Color(0xFF1A1612)
val PrivacyText        = Color(0xFFE8DDC9)
val PrivacyTextMuted   = Color(0xFFA89878)
val PrivacyTextDim     = Color(0xFF6B5F48)

val CrimsonBg          = Color(0xFF2A0C08)
val CrimsonSurface     = Color(0xFF381008)
val CrimsonSurface2    = Color(0xFF481508)
val CrimsonSurface3    = Color(0xFF5A1C0A)
/**
 * Same value as CrimsonAccentSoft: CrimsonAccent's RGB at alpha 0x26, which is 38 of 255, about
 * 15%.
 */
val CrimsonBorder      = Color(0x26FF2D10)
/**
 * CrimsonAccent's RGB at alpha 0x59, which is 89 of 255, about 35%.
 */
val CrimsonBorderStrong = Color(0x59FF2D10)
val CrimsonText        = Color(0xFFFFE8DC)
val CrimsonTextMuted   = Color(0xFFC47060)
val CrimsonTextDim     = Color(0xFF7A3020)
val CrimsonAccent      = Color(0xFFFF2D10)
val CrimsonAccentFg    = Color(0xFF1A0000)
val CrimsonAccentSoft  = Color(0x26FF2D10)
val CrimsonAccentHot   = Color(0xFFFF6620)
val CrimsonDanger      = Color(0xFFFF6B20)
val CrimsonWarn        = Color(0xFFFF9420)
val CrimsonLink        = Color(0xFFFF7050)
val CrimsonChip        = Color(0xFF481508)
val CrimsonNavBg       = Color(0xFF2A0C08)
val CrimsonNavActive   = Color(0xFFFF2D10)
val CrimsonNavInactive = Color(0xFF7A3020)

/**
 * Market is a light set, with pale backgrounds and dark text, limited to six roles.
 */
val MarketBg       = Color(0xFFF6F1E6)
val MarketSurface  = Color(0xFFFBF7EC)
val MarketAccent   = Color(0xFF2F6B3A)
val MarketAccentFg = Color(0xFFFBF7EC)
val MarketText     = Color(0xFF241D10)
val MarketTextMuted = Color(0xFF6B5E42)
