/*
 * Renders one tappable icon for the other-to-PDF grid: items[index] is cast to a drawable id, and
 * a tap reports the index; a non-Int entry or out-of-range index throws.
 */
package com.example.module_zqc_pdf_converter.mvi.screen

import androidx.compose.foundation.Image
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

@Composable
fun OtherToPdfItem(
    index: Int,
    items: Array<out Any>,
    onOtherToPdfClick: Function
) {
    val icon = items[index] as Int
    Surface(
        onClick = { onOtherToPdfClick(index) }
    ) {
        Image(painter = painterResource(icon), contentDescription = null)
    }
}
