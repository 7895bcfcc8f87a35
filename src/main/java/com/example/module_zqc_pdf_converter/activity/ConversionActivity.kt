/*
 * Runs one file conversion chosen by the intent extras that go writes. It can turn a PDF into
 * images locally, turn a PDF into an office or text format, or turn a document into a PDF through
 * ConversionSelectModel. The activity shows a banner ad and a Compose view built from
 * ConversionActivityContent, and conversionClick is the entry point that starts the work.
 * LoadFileListener callbacks push progress, the result path and failures into ConversionViewModel.
 * RemoteFile observes this activity's lifecycle.
 */
package com.example.module_zqc_pdf_converter.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.lifecycleScope
import com.example.module_zqc_pdf_converter.R
import com.example.module_zqc_pdf_converter.entity.FileInfo
import com.example.module_zqc_pdf_converter.listener.LoadFileListener
import com.example.module_zqc_pdf_converter.mvi.vm.ConversionSelectModel
import com.example.module_zqc_pdf_converter.mvi.vm.ConversionViewModel
import com.example.module_zqc_pdf_converter.remote.repostitory.RemoteFile
import com.example.module_zqc_pdf_converter.ui_composable.theme.ZqcPDFTheme
import com.example.module_zqc_pdf_converter.utils.ToastUtils
import com.torvato.lib_ad.AdUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class ConversionActivity : AppCompatActivity() {
    private lateinit var composeView: ComposeView
    private val conversionSelectModel: ConversionSelectModel by viewModels()

    /**
     * Read on first use and 0 when the extra is missing. conversionClick handles 0 (PDF source)
     * and 1 (document source); any other value makes it do nothing.
     */
    private val skipSource by lazy { intent.getIntExtra(SKIP_SOURCE, 0) }
    /**
     * Throws on first access if the intent has no title; go always supplies one.
     */
    internal val titleText by lazy { intent.getStringExtra(TITLE)!! }
    /**
     * The default of 0 sends a PDF source down the image conversion path.
     */
    private val fileType by lazy { intent.getIntExtra(FILE_TYPE, 0) }
    internal val pdfFiles: FileInfo by lazy {
        // The class-typed getParcelableExtra overload exists only from API 33, so older releases
        // use the untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(PDF_FILES, FileInfo::class.java)!!
        } else intent.getParcelableExtra(PDF_FILES)!!
    }
    internal val conversionViewModel: ConversionViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The layout must be inflated before initViewId looks up the banner container and the
        // compose view.
        setContentView(R.layout.activity_conversion)
        initViewId()
        inflateCompose()
        lifecycle.addObserver(RemoteFile)
    }

    private fun initViewId() {
        AdUtils.getInstance().loadBannerAd(this, findViewById(R.id.bannerContainer))
        composeView = findViewById(R.id.conversion_composeView)
    }

    private fun inflateCompose() {

        composeView.apply {
            // The composition is disposed when the activity's lifecycle is destroyed, not when the
            // view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(lifecycle))
            setContent {
                ZqcPDFTheme {
                    ConversionActivityContent(this@ConversionActivity)
                }
            }
        }

    }

    /**
     * Chooses a route from skipSource and then fileType. For example, skipSource 0 with fileType 2
     * goes to pdfToDoc with xlsx output. Only the PDF-to-document route uses the password.
     */
    internal fun conversionClick(pdfInfo: FileInfo, password: String) {
        val file = File(pdfInfo.filePath)
        when (skipSource) {
            0 -> {
                if (fileType == 0) {
                    pdfToBitmap(pdfInfo.filePath)
                } else {
                    pdfToDoc(file, password)
                }
            }

            1 -> {
                docToPdf(file)
            }
        }
    }

    private fun pdfToDoc(pdfFile: File, password: String) {
        conversionSelectModel.requestPdf2doc(
            lifecycleScope,
            file = pdfFile,
            fileType = getOutputFileType(fileType),
            password = password,
            listener = object : LoadFileListener {
                // Upload progress is ignored; the view model only sees download and transition
                // progress.
                override fun uploading(progress: Float) {
                }

                override fun downLoading(progress: Float) {
                    conversionViewModel.setProgress(progress)
                }

                // The Double progress is narrowed to Float for the view model.
                override fun transitioning(progress: Double) {
                    conversionViewModel.setProgress(progress.toFloat())
                }

                override fun success(path: String) {
                    conversionViewModel.setSuccessFilePath(path)
                }

                // Only the exact text "Password wrong" is replaced with a localized message; any
                // other error is shown unchanged. The progress dialog is dismissed before the
                // toast appears.
                override fun loadFail(errorMsg: String) {
                    val message = if (errorMsg == "Password wrong") {
                        "转换失败，文件密码错误"
                    } else errorMsg
                    conversionViewModel.dismissDialog()
                    ToastUtils.showShortToast(this@ConversionActivity, message)
                }
            })
    }

    /**
     * Uses the same listener handling as pdfToDoc, but sends no password or output type.
     */
    private fun docToPdf(docFile: File) {
        conversionSelectModel.requestDoc2pdf(lifecycleScope, docFile, object : LoadFileListener {
            override fun uploading(progress: Float) {
            }

            override fun downLoading(progress: Float) {
                conversionViewModel.setProgress(progress)
            }

            override fun transitioning(progress: Double) {
                conversionViewModel.setProgress(progress.toFloat())
            }

            override fun success(path: String) {
                conversionViewModel.setSuccessFilePath(path)
            }

            override fun loadFail(errorMsg: String) {
                val message = if (errorMsg == "Password wrong") {
                    "转换失败，文件密码错误"
                } else errorMsg
                conversionViewModel.dismissDialog()
                ToastUtils.showShortToast(this@ConversionActivity, message)
            }
        })

    }

    /**
     * Runs on the IO dispatcher inside lifecycleScope, so the job is cancelled when the activity
     * is destroyed.
     */
    private fun pdfToBitmap(pdfFilePath: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            convertPdfToBitmap(pdfFilePath, this@ConversionActivity)
        }
    }

    /**
     * Maps 1 to docx, 2 to xlsx, 3 to pptx and 4 to txt. Zero and unknown values give an empty
     * string, but fileType 0 never reaches pdfToDoc.
     */
    private fun getOutputFileType(type: Int): String {
        return when (type) {
            0 -> {
                ""
            }

            1 -> {
                "docx"
            }

            2 -> {
                "xlsx"
            }

            3 -> {
                "pptx"
            }

            4 -> {
                "txt"
            }

            else -> ""
        }
    }

    companion object {
        private const val PDF_FILES = "pdf_files"
        private const val TITLE = "title"
        private const val SKIP_SOURCE = "skip_source"
        private const val FILE_TYPE = "file_type"

        /**
         * Builds the intent whose extras the lazy fields read back. skipSource and pdfType decide
         * which conversion conversionClick runs.
         */
        fun go(
            context: Context,
            skipSource: Int,
            title: String,
            pdfType: Int,
            fileInfo: FileInfo
        ) {
            val intent = Intent(context, ConversionActivity::class.java)
            intent.putExtra(SKIP_SOURCE, skipSource)
            intent.putExtra(TITLE, title)
            intent.putExtra(FILE_TYPE, pdfType)
            intent.putExtra(PDF_FILES, fileInfo)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the banner ad loaded in initViewId.
        AdUtils.getInstance().destroyBannerAd()
    }
}
