/*
 * Renders an InfoFlowAdView through an invoke operator, so the object is called with a
 * LazyItemScope like a composable function.
 */
package com.torvato.module_home.fragment.setting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.module_ui_compose.view.InfoFlowAdView

object ComposableSingletonsMyMineMpFragmentKt1 {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        InfoFlowAdView()
    }
}
