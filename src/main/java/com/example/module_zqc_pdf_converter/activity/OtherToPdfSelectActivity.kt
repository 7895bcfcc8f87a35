/*
 * Hosts a Compose-drawn screen for picking source files to convert to PDF, alongside a banner ad.
 * go packs a title and a numeric file type into the intent, and the activity reads both lazily.
 * onCreate sets the layout, loads the banner and binds the ComposeView before setting its content.
 * Every onResume reloads files through the ViewModel, using the extension mapped from the type,
 * and onDestroy releases the banner.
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.example.module_zqc_pdf_converter.R
import com.example.module_zqc_pdf_converter.mvi.vm.ConversionViewModel
import com.example.module_zqc_pdf_converter.ui_composable.theme.ZqcPDFTheme
import com.torvato.lib_ad.AdUtils

/**
 * Activity：各类文件转 PDF 的选择页。
 *
 * 通过 [go] 进入本页时传入 [TITLE] 与 [FILE_TYPE]（1=docx、2=xlsx、3=pptx、4=txt、其他=不筛选），
 * [loadData] 据此加载文件列表。页面内容由 Compose 绘制，另有 Banner 广告。
 */
class OtherToPdfSelectActivity : AppCompatActivity() {

    internal val conversionViewModel: ConversionViewModel by viewModels()
    // 从 intent 读取标题与文件类型
    internal val titleText by lazy { intent.getStringExtra(TITLE)!! }
    /**
     * Defaults to 0 when the extra is absent, which falls to the else branch of fileTypeExtension.
     */
    internal val fileType by lazy { intent.getIntExtra(FILE_TYPE, 0) }
    /**
     * Assigned in initViewId, so inflateCompose must run after it.
     */
    private lateinit var composeView: ComposeView

    companion object {
        /**
         * Example: go(ctx, title, 1) stores type 1, which later maps to the "docx" filter.
         */
        fun go(context: Context, title: String, fileType: Int) {
            context.startActivity(Intent(context, OtherToPdfSelectActivity::class.java).apply {
                putExtra(TITLE, title)
                putExtra(FILE_TYPE, fileType)
            })
        }
        private const val TITLE = "title"
        private const val FILE_TYPE = "file_type"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_other_to_pdf_select)
        initViewId()
        inflateCompose()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, not only after creation, so the list is refreshed
        // each time.
        loadData()
    }

    private fun initViewId() {
        // 加载 Banner 广告
        AdUtils.getInstance()
            .loadBannerAd(this, findViewById<FrameLayout>(R.id.bannerContainer))

        composeView = findViewById(R.id.otherToPdfMain_composeView)

    }


    private fun loadData() {
        // 按源文件类型筛选
        conversionViewModel.loadPdfFiles(this, fileTypeExtension(fileType))
    }


    private fun inflateCompose() {
        // Ties disposal of the composition to the destruction of this activity's lifecycle.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnLifecycleDestroyed(lifecycle)
        )
        composeView.setContent {
            val context = LocalContext.current
            ZqcPDFTheme {
                // Passes the activity itself, which gives the content access to the internal
                // ViewModel, title and file type.
                OtherToPdfSelectContent(
                    this@OtherToPdfSelectActivity, context
                )
            }
        }
    }

    /** 源文件类型 -> 对应文件扩展名 */
    private fun fileTypeExtension(type: Int): String = when (type) {
        1 -> "docx"
        2 -> "xlsx"
        3 -> "pptx"
        4 -> "txt"
        else -> ""
    }

    override fun onDestroy() {
        // Releases, through the same AdUtils singleton, the banner that was loaded in initViewId.
        super.onDestroy()
        // 销毁 Banner 广告
        AdUtils.getInstance().destroyBannerAd()
    }


}
