/*
 * Compose entry for ConversionActivity, which passes its view model, title and files to
 * ConversionScreen, plus the PDF-to-image job. convertPdfToBitmap runs on the caller's thread. It
 * writes one PNG per page into FileUtils.outputDir and feeds progress and the result path to the
 * activity's conversionViewModel. An IOException closes the dialog and shows a toast.
 */
package com.example.module_zqc_pdf_converter.activity

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import com.example.module_zqc_pdf_converter.FileOpenUtil
import com.example.module_zqc_pdf_converter.mvi.screen.ConversionScreen
import com.example.module_zqc_pdf_converter.utils.FileUtils
import com.example.module_zqc_pdf_converter.utils.ToastUtils
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import java.io.File
import java.io.IOException

@Composable
internal fun ConversionActivityContent(activity: ConversionActivity) {
    ConversionScreen(
        conversionViewModel = activity.conversionViewModel,
        title = activity.titleText,
        fileInfo = activity.pdfFiles,
        onBackClick = { activity.finish() },
        onConversionClick = { fileInfo, password -> activity.conversionClick(fileInfo, password) },
        onPreview = { path -> FileOpenUtil.openFile(activity, path) },
    )
}

/**
 * Renders each page of the PDF at [path] to a PNG in the output folder, reporting the share of pages
 * done; the first page's image is the result.
 */
internal fun convertPdfToBitmap(path: String, activity: ConversionActivity) {
    val viewModel = activity.conversionViewModel
    // PDFBox on Android needs its resources loaded before it opens a document.
    PDFBoxResourceLoader.init(activity.applicationContext)
    try {
        // use closes the document even when rendering throws.
        PDDocument.load(File(path)).use { document ->
            val renderer = PDFRenderer(document)
            // One timestamped base name for every page, e.g. report.pdf gives
            // report_<millis>_1.png, report_<millis>_2.png and so on.
            val name = "${File(path).nameWithoutExtension}_${System.currentTimeMillis()}"
            val pages = (0 until document.numberOfPages).map { index ->
                val image = File(FileUtils.outputDir(activity), "${name}_${index + 1}.png")
                val bitmap = renderer.renderImage(index)
                image.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                // Page 2 of 4 reports 0.5; the 1f makes this float division, not integer division.
                viewModel.setProgress((index + 1f) / document.numberOfPages)
                image.path
            }
            // Every page is written, but only the first page's path is reported as the result.
            viewModel.setSuccessFilePath(pages.first())
        }
    } catch (e: IOException) {
        // On failure the progress dialog closes instead of a result path being set.
        viewModel.dismissDialog()
        ToastUtils.showShortToast(activity, "转换失败：" + e.message)
    }
}
