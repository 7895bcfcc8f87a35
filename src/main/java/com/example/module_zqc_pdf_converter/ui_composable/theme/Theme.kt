/*
 * Holds the module's shared colors and a light Material theme. The theme overrides only primary;
 * every other scheme color keeps its lightColorScheme default.
 */
package com.example.module_zqc_pdf_converter.ui_composable.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val primary = Color(0xFF3D7BFF)
/**
 * MyTopBar uses this as its container color.
 */
val ScaffoldBackgroundColor = Color(0xFFF2F5FA)
val CategoryIndicatorColor = Color(0xFF333333)

@Composable
fun ZqcPDFTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = lightColorScheme(primary = primary), content = content)
}
