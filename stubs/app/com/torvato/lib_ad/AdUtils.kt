// Stand-in for the ad SDK wrapper of lib_ad (ad services are not rebuilt): it takes the banner containers
// that the pages hand it and shows no ad in them.
package com.torvato.lib_ad

import android.content.Context
import android.view.View
import android.view.ViewGroup

class AdUtils private constructor() {

    /** An ad container stays empty and takes no room. */
    fun loadBannerAd(context: Context, container: ViewGroup) {
        container.removeAllViews()
        container.visibility = View.GONE
    }

    fun destroyBannerAd() {}

    companion object {
        private val instance = AdUtils()

        @JvmStatic
        fun getInstance(): AdUtils = instance
    }
}
