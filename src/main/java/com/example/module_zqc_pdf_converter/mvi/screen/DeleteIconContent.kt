/*
 * Draws the rounded Delete icon, tinted with the colour the caller passes in.
 */
package com.example.module_zqc_pdf_converter.mvi.screen

import androidx.compose.foundation.Image
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter

/**
 * 显示删除图标的Composable函数。
 * @param dropdownTextColor 下拉菜单文字颜色，用于图标颜色。
 */
@Composable
fun DeleteIconContent(dropdownTextColor: Color) {
    // With a null contentDescription, accessibility services treat the icon as decorative, and the
    // tint replaces the vector's own colour.
    Image(
        imageVector = Icons.Rounded.Delete,
        contentDescription = null,
        colorFilter = ColorFilter.tint(dropdownTextColor)
    )
}
