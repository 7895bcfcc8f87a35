/*
 * Draws the rounded Share icon, tinted with the colour the caller passes in.
 */
package com.example.module_zqc_pdf_converter.mvi.screen

import androidx.compose.foundation.Image
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter

/**
 * 显示分享图标的Composable函数。
 * @param dropdownTextColor 分享图标的颜色。
 */
@Composable
fun ShareIconContent(dropdownTextColor: Color) {
    // With a null contentDescription, accessibility services treat the icon as decorative, and the
    // tint replaces the vector's own colour.
    Image(
        imageVector = Icons.Rounded.Share,
        contentDescription = null,
        colorFilter = ColorFilter.tint(dropdownTextColor)
    )
}
