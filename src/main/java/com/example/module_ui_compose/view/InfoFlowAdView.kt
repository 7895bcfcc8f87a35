/*
 * Compose wrapper that inflates info_ad_layout inside an AndroidView and asks AdUtils to load a
 * banner into its informationFlowContainer, stretched to full width.
 */
package com.example.module_ui_compose.view

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.example.module_ui_compose.R
import com.torvato.lib_ad.AdUtils

/** The information-flow ad: info_ad_layout, whose container the ad utility fills. */
@Composable
fun InfoFlowAdView(modifier: Modifier = Modifier) {
    // factory runs once when the view is created, so recomposition does not request the ad again.
    AndroidView(
        modifier = modifier.fillMaxWidth(),
        factory = { context ->
            LayoutInflater.from(context).inflate(R.layout.info_ad_layout, null).also { view ->
                AdUtils.getInstance().loadBannerAd(context, view.findViewById<FrameLayout>(R.id.informationFlowContainer))
            }
        },
    )
}
