/*
 * Draws the rounded Edit icon, tinted with the caller's colour.
 */
package com.example.module_zqc_pdf_converter.mvi.screen

import androidx.compose.foundation.Image
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter

/**
 * 显示编辑图标的Composable函数。
 * @param dropdownTextColor 图标颜色。
 */
@Composable
fun EditIconContent(dropdownTextColor: Color) {
    // No content description is given, so screen readers skip the image, and the tint fills it
    // with one colour.
    Image(
        imageVector = Icons.Rounded.Edit,
        contentDescription = null,
        colorFilter = ColorFilter.tint(dropdownTextColor)
    )
}
