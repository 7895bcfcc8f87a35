/*
 * Wraps composable content in a replacement LocalDensity so dp sizes map to a fixed design size,
 * by height in one function and by width in the other, while the user's font scale is kept.
 */
package com.example.module_zqc_pdf_converter.ui_composable.ext

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

@Composable
fun AdaptationPixelHeight(content: @Composable () -> Unit) {
    val fontScale = LocalDensity.current.fontScale
    val height = LocalContext.current.resources.displayMetrics.heightPixels
    val pixelScreenHeight = 859f //视觉稿中的屏幕高度px
    // Density is pixels per dp, so a screen 1718 px tall gets 1718 / 859 = 2.0, and 859 dp spans
    // the full height.
    CompositionLocalProvider(
        LocalDensity provides Density(
            density = height / pixelScreenHeight,
            fontScale = fontScale
        )
    ) {
        content.invoke()
    }
}

@Composable
fun AdaptationPixelWidth(content: @Composable () -> Unit) {
    val fontScale = LocalDensity.current.fontScale
    val width = LocalContext.current.resources.displayMetrics.widthPixels
    val pixelScreenWidth = 411.5f //视觉稿中的屏幕宽度px
    // A screen 823 px wide gets 823 / 411.5 = 2.0, so 411.5 dp fills the width.
    CompositionLocalProvider(
        LocalDensity provides Density(
            density = width / pixelScreenWidth,
            fontScale = fontScale
        )
    ) {
        content.invoke()
    }
}
