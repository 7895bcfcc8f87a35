/*
 * Draws a centered Material 3 top app bar that shows the given title and a black back arrow, which
 * calls onBackClick when tapped. Its container uses ScaffoldBackgroundColor, so the bar matches
 * the page behind it.
 */
package com.example.module_zqc_pdf_converter.ui_composable.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.module_zqc_pdf_converter.ui_composable.theme.ScaffoldBackgroundColor

/**
 * The opt-in is needed because CenterAlignedTopAppBar is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyTopBar(title: String, onBackClick: () -> Unit) {
    CenterAlignedTopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = onBackClick) {
                // "返回" is the icon's content description, so content-description lookups and
                // accessibility services find the back button by this text.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.Black)
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = ScaffoldBackgroundColor),
    )
}
