/*
 * Hosts the picker for a conversion from PDF. A caller starts it with go, passing a title and a
 * file type. onCreate inflates a layout with a banner container and a ComposeView, then shows
 * FileSelectContent over the view model's file list in that ComposeView. Each time the page
 * resumes, the view model reloads the PDFs. A tap opens ConversionActivity with mode 0, the title,
 * the file type and the chosen file. The banner ad is loaded in onCreate and released in
 * onDestroy.
 */
package com.example.module_zqc_pdf_converter.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.example.module_zqc_pdf_converter.R
import com.example.module_zqc_pdf_converter.mvi.vm.ConversionViewModel
import com.example.module_zqc_pdf_converter.ui_composable.theme.ZqcPDFTheme
import com.torvato.lib_ad.AdUtils

/**
 * Activity：PDF 转其他格式的选择页。
 *
 * 通过 [go] 进入本页时传入 [TITLE] 与 [FILE_TYPE]（0=图片、1=docx、2=xlsx、3=pptx、4=txt），
 * 列出设备中的 PDF，点选后进入转换页。
 */
class PdfToOtherSelectActivity : AppCompatActivity() {

    /**
     * Scoped to this activity, so the loaded list survives configuration changes.
     */
    private val conversionViewModel: ConversionViewModel by viewModels()
    /**
     * Read lazily on first use, inside setContent; the !! throws there if the intent has no title
     * extra, which go always sets.
     */
    private val titleText by lazy { intent.getStringExtra(TITLE)!! }
    /**
     * Falls back to 0 when the extra is absent.
     */
    private val fileType by lazy { intent.getIntExtra(FILE_TYPE, 0) }
    private lateinit var composeView: ComposeView

    companion object {
        fun go(context: Context, title: String, fileType: Int) {
            context.startActivity(Intent(context, PdfToOtherSelectActivity::class.java).apply {
                putExtra(TITLE, title)
                putExtra(FILE_TYPE, fileType)
            })
        }
        /**
         * Extra keys shared by go and the lazy readers above; both sides must use the same
         * strings.
         */
        private const val TITLE = "title"
        private const val FILE_TYPE = "file_type"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_pdf_to_other_select)
        // Must follow setContentView, because bannerContainer comes from that layout.
        AdUtils.getInstance().loadBannerAd(this, findViewById<FrameLayout>(R.id.bannerContainer))
        composeView = findViewById(R.id.pdfToOtherMain_composeView)
        // Ties disposal of the composition to the activity's destruction rather than to the view
        // detaching.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(lifecycle))
        composeView.setContent {
            ZqcPDFTheme {
                // The activity itself serves as the Activity that the back button finishes and as
                // the Context that starts the next page.
                FileSelectContent(this, conversionViewModel, titleText) { fileInfo ->
                    ConversionActivity.go(this, 0, titleText, fileType, fileInfo)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 每次回到本页都重新加载 PDF 列表
        conversionViewModel.loadPdfFiles(this, "pdf")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the loadBannerAd call in onCreate.
        AdUtils.getInstance().destroyBannerAd()
    }
}
