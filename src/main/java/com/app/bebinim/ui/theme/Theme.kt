package com.app.bebinim.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.app.bebinim.R

val DarkNavyBackground = Color(0xFF0B1120)
val DarkButtonBackground = Color(0xFF1F2937)
val MediumGrayText = Color(0xFF9CA3AF)
val WhiteText = Color.White
val RedAccent = Color(0xFFEF4444)
val YellowAccent = Color(0xFFFBBF24)

val IranSansFamily = FontFamily(Font(R.font.iran_sans))
// The same font under the name that the archive dialog files use.
@JvmField val iranSansFamily = IranSansFamily
