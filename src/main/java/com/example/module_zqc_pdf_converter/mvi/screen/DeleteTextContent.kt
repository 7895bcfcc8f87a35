/*
 * Shows the fixed delete label in the caller's colour.
 */
package com.example.module_zqc_pdf_converter.mvi.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun DeleteTextContent(dropdownTextColor: Color) {
    // The label is a literal, not read from string resources.
    Text(text = "删除", color = dropdownTextColor)
}
