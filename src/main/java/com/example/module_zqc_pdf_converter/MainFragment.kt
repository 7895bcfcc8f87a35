/*
 * PDF tool home page: it loads a banner ad, hosts MainScreenContent in a ComposeView, and gets the
 * grid's taps through onItemClicked and conversionTabCheck. Each tap maps its grid index through
 * one of two tables to a position and a title, then asks for a permission through
 * AllowPermissionUseCase before opening a selection activity. For the image entry it opens a
 * single-image gallery and goes straight to ConversionActivity.
 */
package com.example.module_zqc_pdf_converter

import android.os.Bundle
import android.view.View
import com.example.module_zqc_pdf_converter.activity.ConversionActivity
import com.example.module_zqc_pdf_converter.activity.OtherToPdfSelectActivity
import com.example.module_zqc_pdf_converter.activity.PdfToOtherSelectActivity
import com.example.module_zqc_pdf_converter.databinding.FragmentMainBinding
import com.example.module_zqc_pdf_converter.ui_composable.theme.ZqcPDFTheme
import com.example.module_zqc_pdf_converter.utils.FileUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.torvato.lib_ad.AdUtils
import com.torvato.lib_base.fragment.BaseMvvmFragment
import com.torvato.lib_base.utils.GlideEngine
import com.torvato.lib_base.utils.permissionUtilXX.AllowPermissionUseCase
import com.torvato.lib_base.viewModel.BaseViewModel
import java.io.File

/**
 * PDF 转换首页：上方五个 PDF 转其他格式，下方五个其他格式转 PDF。
 */
class MainFragment : BaseMvvmFragment<FragmentMainBinding, BaseViewModel>() {

    override fun initLayout(): Int = R.layout.fragment_main

    override fun initBR(): Int = BR.data

    override fun initView(view: View, savedInstanceState: Bundle) {
        AdUtils.getInstance().loadBannerAd(mContext, binding.bannerContainer)
        binding.mainFragmentComposeView.setContent {
            ZqcPDFTheme { MainScreenContent(this) }
        }
    }

    /** PDF 转图片、Word、Excel、TXT、PPT（grid index 0 to 4）. */
    fun onItemClicked(index: Int) {
        // The index must be 0 to 4, or the list lookup throws. For example, index 3 gives position
        // 4 and "PDF转TXT".
        val (position, title) = PDF_TO_OTHER[index]
        // The selection activity opens only from the callback that runs once the permission is
        // granted.
        AllowPermissionUseCase.invoke(requireActivity(), "所有文件管理", "请开启必要权限") {
            PdfToOtherSelectActivity.go(requireContext(), title, position)
        }
    }

    /** TXT、Excel、PPT、图片、Word 转 PDF（grid index 0 to 4）; images come from the gallery. */
    fun conversionTabCheck(index: Int) {
        // Index 3 maps to position 0, the image entry, which uses the gallery instead of the file
        // picker.
        val (position, title) = OTHER_TO_PDF[index]
        // Returning here means the gallery below runs only for position 0; e.g. index 0 (TXT,
        // position 4) goes to the file picker.
        if (position != 0) {
            return AllowPermissionUseCase.invoke(requireActivity(), "所有文件管理", "请开启必要权限") {
                OtherToPdfSelectActivity.go(requireContext(), title, position)
            }
        }
        AllowPermissionUseCase.useGallery(requireActivity(), "媒体库", "请开启必要权限") {
            // Single selection with no camera tile; GlideEngine loads the thumbnails.
            PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDisplayCamera(false)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>) {
                        // Returns without navigating when no item, or no real path, comes back.
                        val file = File(result.firstOrNull()?.realPath ?: return)
                        // fileInfoOf wraps the picked image for the conversion page, along with
                        // the entry's title and position.
                        ConversionActivity.go(requireContext(), 1, title, position, FileUtils.fileInfoOf(file))
                    }

                    // Cancelling the gallery leaves the page as it is.
                    override fun onCancel() {}
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the banner that initView loaded.
        AdUtils.getInstance().destroyBannerAd()
    }

    /**
     * Each pair destructures as (position, title). Position order differs from grid order, e.g.
     * PDF_TO_OTHER index 3 holds position 4.
     */
    private companion object {
        /** Position (the conversion page's file type) and title, in the order of the tool page's types 1 to 5. */
        val PDF_TO_OTHER = listOf(0 to "PDF转图片", 1 to "PDF转Word", 2 to "PDF转Excel", 4 to "PDF转TXT", 3 to "PDF转PPT")

        /** The same for types 6 to 10. */
        val OTHER_TO_PDF = listOf(4 to "TXT转PDF", 2 to "Excel转PDF", 3 to "PPT转PDF", 0 to "图片转PDF", 1 to "Word转PDF")
    }
}
