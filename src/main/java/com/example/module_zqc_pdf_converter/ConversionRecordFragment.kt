/*
 * Conversion-record page. Its data-binding layout holds a banner container that gets an ad and a
 * ComposeView that hosts ConversionRecordScreenContent. That screen is given the fragment-scoped
 * RecordViewModel and the fragment itself. initView registers the shared RemoteFile object as an
 * observer of this lifecycle and keeps it in remote; onDestroy tears the banner down.
 */
package com.example.module_zqc_pdf_converter

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.example.module_zqc_pdf_converter.databinding.FragmentConversionRecordBinding
import com.example.module_zqc_pdf_converter.mvi.vm.RecordViewModel
import com.example.module_zqc_pdf_converter.remote.repostitory.RemoteFile
import com.example.module_zqc_pdf_converter.ui_composable.theme.ZqcPDFTheme
import com.torvato.lib_ad.AdUtils
import com.torvato.lib_base.fragment.BaseMvvmFragment
import com.torvato.lib_base.viewModel.BaseViewModel

/**
 * 转换记录页。
 */
class ConversionRecordFragment : BaseMvvmFragment<FragmentConversionRecordBinding, BaseViewModel>() {
    /**
     * Scoped to this fragment, so it survives rotation but not the end of the fragment.
     */
    private val recordViewModel: RecordViewModel by viewModels()

    /** The downloader, observing this page while it lives. */
    var remote: RemoteFile? = null
        private set

    override fun initLayout(): Int = R.layout.fragment_conversion_record

    override fun initBR(): Int = BR.data

    override fun initView(view: View, savedInstanceState: Bundle) {
        // RemoteFile is one shared object, so every instance of this page registers that same
        // instance.
        remote = RemoteFile.also { lifecycle.addObserver(it) }
        AdUtils.getInstance().loadBannerAd(mContext, binding.bannerContainer)
        binding.mainFragmentComposeView.setContent {
            ZqcPDFTheme { ConversionRecordScreenContent(recordViewModel, this) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AdUtils.getInstance().destroyBannerAd()
    }
}
