/*
 * Hosts the main screen and forwards its two Int-carrying click callbacks to MainFragment.
 */
package com.example.module_zqc_pdf_converter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.module_zqc_pdf_converter.mvi.screen.MainScreen

@Composable
fun MainScreenContent(f: MainFragment) {

    // Keying remember on f keeps these lambdas stable across recompositions.
    val onItemClicked: (Int) -> Unit = remember(f) { { t: Int -> f.onItemClicked(t) } }
    val tabClicked: (Int) -> Unit = remember(f) { { t: Int -> f.conversionTabCheck(t) } }

    MainScreen(
        onPdfToOtherClick = onItemClicked,
        onOtherToPdfClick = tabClicked,
    )

}
