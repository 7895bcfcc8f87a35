/*
 * End-to-end conversion tests against TestServer. They check PDF to docx, xlsx, pptx and txt, then
 * docx, txt and png to PDF, the password prompt for an encrypted PDF, a served web page to PDF,
 * and server failures reaching a LoadFileListener. open() builds the page from
 * ConversionActivity.go's own intent and keeps only one page alive through opened. convert() taps
 * through the dialogs and waits for both the saved path and its record. The outputs are then read
 * back with PDFBox and POI to compare their text.
 */
package com.example.module_zqc_pdf_converter

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import com.example.module_zqc_pdf_converter.activity.ConversionActivity
import com.example.module_zqc_pdf_converter.entity.FileInfo
import com.example.module_zqc_pdf_converter.listener.LoadFileListener
import com.example.module_zqc_pdf_converter.mvi.vm.ConversionSelectModel
import com.example.module_zqc_pdf_converter.mvi.vm.RecordViewModel
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.poi.sl.extractor.SlideShowExtractor
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xwpf.extractor.XWPFWordExtractor
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConversionServerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val statics = FreshStaticsRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val pages = listOf("第一页 Hello PDF", "第二页 World 文本")

    @Before
    fun startServer() {
        // Fails at once if the test server is not running.
        assertTrue(TestServer.started)
        // the device's free space, which the downloader checks
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000)
    }

    /**
     * The last conversion page open() launched. The next open() closes it first.
     */
    private var opened: ConversionActivity? = null

    /** The conversion page for [file], as ConversionActivity.go starts it; the page opened before is closed. */
    private fun open(skipSource: Int, fileType: Int, file: File): ConversionActivity {
        opened?.let { close(it) }
        // go needs an activity to start from, so a blank ComponentActivity makes the call. Its
        // started intent is then relaunched as the real page.
        val host = launch(ComponentActivity::class.java)
        ConversionActivity.go(host, skipSource, "转换", fileType, FileInfo(file.name, file.path, "1KB", "2026-01-01 00:00:00"))
        val intent = shadowOf(host).nextStartedActivity
        return launch(ConversionActivity::class.java, intent).also { opened = it }
    }

    private fun shown(text: String) = compose.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** 开始转换 → 确定 (→ the password) → the success dialog; the converted file, once it is recorded. */
    private fun convert(activity: ConversionActivity, password: String? = null): File {
        // "开始转换" only opens a confirmation, and its "确定" starts the job.
        compose.onNodeWithText("开始转换").performClick()
        compose.onNodeWithText("确定").performClick()
        // For an encrypted PDF, a second "确定" submits the typed password.
        if (password != null) {
            waitUntil { shown("该文件已加密，请输入密码") }
            compose.onNode(hasSetTextAction()).performTextInput(password)
            compose.onNodeWithText("确定").performClick()
        }
        waitUntil { activity.conversionViewModel.saveSuccessFilePath.value.isNotEmpty() }
        waitUntil { shown("转换成功") }
        val out = File(activity.conversionViewModel.saveSuccessFilePath.value)
        // A separate RecordViewModel reads the stored records independently of the page.
        val records = RecordViewModel(app)
        // Records are stored asynchronously, so this polls the list for the output's extension
        // until it holds this exact path.
        waitUntil { runBlocking { records.getInfoByType(out.extension).first() }.any { it.filePath == out.path } }
        return out
    }

    /**
     * Returns the text of every page of the PDF.
     */
    private fun pdfText(file: File) = Loader.loadPDF(file).use { PDFTextStripper().getText(it) }

    @Test
    fun pdfBecomesDocxXlsxPptxAndTxtWithItsTextAndEachIsRecorded() {
        val pdf = makePdf(File(app.filesDir, "two pages.pdf"), pages)
        val texts = (1..4).associate { type ->
            val out = convert(open(0, type, pdf))
            out.extension to when (out.extension) {
                "docx" -> XWPFWordExtractor(XWPFDocument(out.inputStream())).text
                "xlsx" -> XSSFWorkbook(out).use { book -> book.joinToString("\n") { sheet -> sheet.joinToString("\n") { it.getCell(0).stringCellValue } } }
                "pptx" -> SlideShowExtractor(XMLSlideShow(out.inputStream())).text
                else -> out.readText()
            }
        }
        assertEquals(setOf("docx", "xlsx", "pptx", "txt"), texts.keys)
        // Each of the four conversions adds one record under "全部".
        assertEquals(4, runBlocking { RecordViewModel(app).getInfoByType("全部").first() }.size)
        // Both page texts must appear in every output. The assertion message includes the whole
        // extracted text.
        texts.values.forEach { text -> pages.forEach { assertTrue("$it in $text", text.contains(it)) } }

    }

    @Test
    fun docxTxtAndPngBecomePdfs() {
        val docx = File(app.filesDir, "letter.docx").apply {
            XWPFDocument().use { doc -> doc.createParagraph().createRun().setText("你好 Word 文档"); outputStream().use { doc.write(it) } }
        }
        val txt = File(app.filesDir, "notes.txt").apply { writeText("纯文本 plain text") }
        val png = File(app.filesDir, "photo.png").apply { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", this) }
        // skip_source 1 converts to PDF. File types 1, 4 and 0 select Word, TXT and image input,
        // the same numbers the host's tiles pass.
        assertTrue(pdfText(convert(open(1, 1, docx))).contains("你好 Word 文档"))
        assertTrue(pdfText(convert(open(1, 4, txt))).contains("纯文本 plain text"))
        // A single image becomes a one-page PDF.
        Loader.loadPDF(convert(open(1, 0, png))).use { assertEquals(1, it.numberOfPages) }
    }

    @Test
    fun wrongPasswordShowsItsFailureAndTheRightOneConverts() {
        val locked = makePdf(File(app.filesDir, "locked.pdf"), pages, password = "secret")
        val activity = open(0, 4, locked)
        compose.onNodeWithText("开始转换").performClick()
        compose.onNodeWithText("确定").performClick()
        waitUntil { shown("该文件已加密，请输入密码") }
        compose.onNode(hasSetTextAction()).performTextInput("wrong")
        compose.onNodeWithText("确定").performClick()
        // A wrong password surfaces only as this toast and sets no output path.
        waitUntil { ShadowToast.getTextOfLatestToast() == "转换失败，文件密码错误" }
        assertTrue(activity.conversionViewModel.saveSuccessFilePath.value.isEmpty())

        // A fresh page is opened, and the previous one is closed, before the retry with the right
        // password.
        val out = convert(open(0, 4, locked), password = "secret")
        assertTrue(out.readText().contains(pages[1]))
    }

    /**
     * Keeps only the final outcome; progress callbacks are ignored.
     */
    private class Recorder : LoadFileListener {
        var path: String? = null
        var failure: String? = null
        override fun uploading(progress: Float) {}
        override fun transitioning(progress: Double) {}
        override fun downLoading(progress: Float) {}
        override fun success(path: String) { this.path = path }
        override fun loadFail(errorMsg: String) { failure = errorMsg }
    }

    @Test
    fun webPageOnThisMachineBecomesPdf() {
        // A file written into TestServer.files is served at url + "files/page.html".
        File(TestServer.files.toFile(), "page.html").writeText("<html><head><title>网页标题</title></head><body><p>网页正文 web body</p></body></html>")
        open(1, 1, File(app.filesDir, "unused.docx"))
        val recorder = Recorder()
        ConversionSelectModel(app).requestDoc2pdf(TestServer.url + "files/page.html", recorder)
        // Waiting for either outcome keeps a failure from hanging the test; path!! then throws if
        // the conversion failed.
        waitUntil { recorder.path != null || recorder.failure != null }
        val text = pdfText(File(recorder.path!!))
        // The extracted text is the assertion message, so a failure shows what the PDF held.
        assertTrue(text, text.contains("网页标题") && text.contains("网页正文 web body"))
    }

    @Test
    fun refusedUploadAndFailedTaskReachTheListenerWithTheServersMessage() {
        val activity = open(1, 1, File(app.filesDir, "unused.docx"))
        val refused = Recorder()
        // The file overload needs a coroutine scope, which is why a conversion page was opened:
        // its lifecycleScope runs the upload.
        ConversionSelectModel(app).requestDoc2pdf(activity.lifecycleScope, File(app.filesDir, "a.zip").apply { writeText("zip") }, refused)
        val failed = Recorder()
        ConversionSelectModel(app).requestDoc2pdf(TestServer.url + "files/missing.html", failed)
        waitUntil { refused.failure != null && failed.failure != null }
        // The server's refusal message reaches loadFail unchanged.
        assertEquals("Unsupported file", refused.failure)
        assertTrue(failed.failure!!, failed.failure!!.startsWith("Conversion failed"))
    }
}
