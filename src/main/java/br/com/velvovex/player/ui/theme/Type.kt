/*
 * Builds the Typography used by VelvoVexPlayerTheme. Only bodyLarge is overridden, with a 16sp
 * normal-weight default font, so every other style keeps the library defaults.
 */
package br.com.velvovex.player.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.Typography

// Set of Material typography styles to start with
private val style = TextStyle(
    fontFamily = FontFamily.Default,
    fontWeight = FontWeight.Normal,
    fontSize = 16.sp,
    letterSpacing = 0.5.sp,
    lineHeight = 24.sp
)

/**
 * The opt-in is required because this Typography constructor is marked experimental.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
val Typography = Typography(
    bodyLarge = style
)
