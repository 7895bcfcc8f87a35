/*
 * Shows the fixed rename label in the colour the caller passes in.
 */
package com.example.module_zqc_pdf_converter.mvi.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 显示重命名文本的Composable函数。
 * @param dropdownTextColor 文本颜色。
 */
@Composable
fun RenameTextContent(dropdownTextColor: Color) {
    // The label is a literal string, not read from resources.
    Text(text = "重命名", color = dropdownTextColor)
}
