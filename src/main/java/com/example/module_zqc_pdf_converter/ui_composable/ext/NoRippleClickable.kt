/*
 * Adds a Modifier extension that makes an element clickable without any visual press feedback,
 * because clickable is given a null indication.
 */
package com.example.module_zqc_pdf_converter.ui_composable.ext

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

fun Modifier.noRippleClickable(
    onClick: () -> Unit
): Modifier = composed {
    // 创建互动源，避免多次创建
    val interactionSource = remember { MutableInteractionSource() }
    // Building this inside composed gives each modified element its own remembered interaction
    // source, which is then chained onto that element's modifier.
    then(
        Modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
    )
}
