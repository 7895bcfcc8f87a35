/*
 * Turns the conversion type chosen in the view model into a permission request and a jump to the
 * matching conversion screen. initView loads a banner ad, then observes the current type and
 * handles each value inside a block given to MemberUtils.checkFuncEnableV2. Types 1–5 go to
 * PDF-to-other handling and types 6–10 to other-to-PDF handling, each with a format index and a
 * title. Image-to-PDF opens a single-image gallery picker and goes straight to ConversionActivity,
 * while the other formats open a file selection screen first.
 */
package com.example.module_hzd_host

import android.content.Context
import android.os.Bundle
import android.view.View
import com.example.module_hzd_host.databinding.FragmentReadFoolBinding
import com.example.module_zqc_pdf_converter.activity.ConversionActivity
import com.example.module_zqc_pdf_converter.activity.OtherToPdfSelectActivity
import com.example.module_zqc_pdf_converter.activity.PdfToOtherSelectActivity
import com.example.module_zqc_pdf_converter.entity.FileInfo
import com.example.module_zqc_pdf_converter.utils.FileUtils
import com.torvato.lib_ad.AdUtils
import com.torvato.lib_base.fragment.BaseMvvmFragment
import com.torvato.lib_base.member.MemberUtils
import com.torvato.lib_base.utils.GlideEngine
import com.torvato.lib_base.utils.permissionUtilXX.AllowPermissionUseCase
import com.torvato.lib_base.viewModel.BaseViewModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.io.File

class ReadFoolFragment : BaseMvvmFragment<FragmentReadFoolBinding, BaseViewModel>() {

    override fun initLayout(): Int {
        return R.layout.fragment_read_fool
    }

    override fun initBR(): Int {
        return BR.data
    }


    override fun initView(view: View, savedInstanceState: Bundle) {

        AdUtils.getInstance().loadBannerAd(mContext, binding.bannerContainer)

        // The fragment itself is the lifecycle owner here. Type values outside 1–10 match no
        // branch and do nothing.
        viewModel.getCurrentType().observe(this) { type ->
            MemberUtils.checkFuncEnableV2(mContext, "moduleUserFunc1Activity"){
                when (type) {
                    //PDf转换为...
                    1 -> {
                        // The format index passed on does not follow the type order. For example,
                        // type 4 (TXT) sends index 4, but type 5 (PPT) sends index 3.
                        handlePdfToOtherConversion(requireContext(), 0, "PDF转图片")
                    }
                    2 -> {
                        handlePdfToOtherConversion(requireContext(), 1, "PDF转Word")
                    }
                    3 -> {
                        handlePdfToOtherConversion(requireContext(), 2, "PDF转Excel")
                    }
                    4 -> {
                        handlePdfToOtherConversion(requireContext(), 4, "PDF转TXT")
                    }
                    5 -> {
                        handlePdfToOtherConversion(requireContext(), 3, "PDF转PPT")
                    }


                    //...转换为PDf
                    6 -> {
                        handleOtherToPdfConversion(requireContext(), 4, "TXT转PDF")
                    }
                    7 -> {
                        handleOtherToPdfConversion(requireContext(), 2, "Excel转PDF")
                    }
                    8 -> {
                        handleOtherToPdfConversion(requireContext(), 3, "PPT转PDF")
                    }
                    9 -> {
                        handleOtherToPdfConversion(requireContext(), 0, "图片转PDF")
                    }
                    10 -> {
                        handleOtherToPdfConversion(requireContext(), 1, "Word转PDF")
                    }

                }
            }

        }

    }

    private fun handlePdfToOtherConversion(context: Context, position: Int, conversionName: String) {
        // The selection screen opens only from inside the permission callback, so navigation waits
        // for that use case to run its block.
        AllowPermissionUseCase.invoke(requireActivity(), "所有文件管理", "请开启必要权限") {


            PdfToOtherSelectActivity.go(context, conversionName, position)
        }

    }

    private fun handleOtherToPdfConversion(
        context: Context,
        position: Int,
        conversionName: String
    ) {
        // Index 0 (images) needs media-library access and a picker. Indices 1–4 need
        // file-management access instead. Any other index does nothing.
        when (position) {
            0 -> {
                val activity = requireActivity()
                // 图片转PDF - 直接打开图库选择器
                AllowPermissionUseCase.useGallery(activity, "媒体库", "请开启必要权限") {
                    // The conversion screen opens only after an image has been picked, so
                    // cancelling the picker leaves the user on this fragment.
                    openPictureSelector { fileInfo ->
                        ConversionActivity.go(context, 1, conversionName, position, fileInfo)
                    }
                }
            }

            1, 2, 3, 4 -> {
                // 其他格式转PDF - 先选择文件再进入转换页
                AllowPermissionUseCase.invoke(requireActivity(), "所有文件管理", "请开启必要权限") {
                    OtherToPdfSelectActivity.go(context, conversionName, position)
                }

            }
        }
    }

    /**
     * Configures a gallery that shows images only, allows a single selection and hides the camera
     * entry. onNavigate runs at most once per pick, and only when the result list is not empty.
     */
    private fun openPictureSelector(onNavigate: (FileInfo) -> Unit) {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage()) // 仅限于图片文件
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSelectionMode(SelectModeConfig.SINGLE)
            .isDisplayCamera(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    if (result.isNotEmpty()) {
                        val selectedFile = result[0]
                        // Only the first item is used, which matches the single-selection mode.
                        // Its realPath becomes a File that FileUtils.fileInfoOf turns into the
                        // FileInfo handed to the caller.
                        val file = File(selectedFile.realPath)

                        onNavigate(FileUtils.fileInfoOf(file))
                    }
                }

                override fun onCancel() {}
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the loadBannerAd call in initView, so the banner is torn down when this
        // fragment is destroyed.
        AdUtils.getInstance().destroyBannerAd()
    }
}
