/*
 * Robolectric UI tests of the PDF converter's pages: the home tiles, the two file pickers, the
 * conversion page's size limit and its PDF-to-image run, and the records page. Every test relies
 * on an empty compose rule that attaches to whatever activity it launches, on FreshStaticsRule,
 * and on setUp granting storage access. Navigation is checked through the shadow of the activity
 * that started a page, one queued intent at a time. Work off the main thread is awaited with
 * waitUntil, which drives the main looper while it polls.
 */
package com.example.module_zqc_pdf_converter

import android.app.Application
import android.content.Intent
import android.os.Environment
import android.os.Looper
import java.time.Duration
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.module_zqc_pdf_converter.activity.ConversionActivity
import com.example.module_zqc_pdf_converter.activity.OtherToPdfSelectActivity
import com.example.module_zqc_pdf_converter.activity.PdfToOtherSelectActivity
import com.example.module_zqc_pdf_converter.entity.FileInfo
import com.example.module_zqc_pdf_converter.mvi.vm.ConversionViewModel
import com.example.module_zqc_pdf_converter.mvi.vm.RecordViewModel
import com.example.module_zqc_pdf_converter.utils.FileUtils
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PdfPagesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val statics = FreshStaticsRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        grantStorage(app)
    }

    /**
     * Counts matching nodes rather than asserting, so it can be polled inside waitUntil and
     * negated without throwing when nothing matches.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * nextStartedActivity removes the intent it returns, so each call reads the next start; with
     * none queued it gives null, and page() then fails on component!!.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Pairs the started class name with its title extra, so one assertEquals checks both.
     */
    private fun Intent.page() = component!!.className to getStringExtra("title")

    @Test
    fun homeTilesOpenThePickersAndTheGalleryOfTheToolPagesTypes() {
        val home = host(MainFragment())
        // The first clickable node on the home page must be the PDF-to-image tile, as the
        // assertion below checks.
        compose.onAllNodes(hasClickAction()).onFirst().performClick()
        var intent = started()
        assertEquals(PdfToOtherSelectActivity::class.java.name to "PDF转图片", intent.page())

        // The index is not the type code: indexes 0 to 4 give file_type 0, 1, 2, 4, 3, so index 3
        // is TXT with 4 and index 4 is PPT with 3.
        val pdfToOther = (0..4).map { home.onItemClicked(it); started().run { getStringExtra("title") to getIntExtra("file_type", -1) } }
        assertEquals(listOf("PDF转图片" to 0, "PDF转Word" to 1, "PDF转Excel" to 2, "PDF转TXT" to 4, "PDF转PPT" to 3), pdfToOther)
        // Tab 3 is left out here because it opens the image gallery instead of a picker; it is
        // checked below.
        val otherToPdf = listOf(0, 1, 2, 4).map { home.conversionTabCheck(it); started() }
        assertTrue(otherToPdf.all { it.component!!.className == OtherToPdfSelectActivity::class.java.name })
        assertEquals(listOf("TXT转PDF" to 4, "Excel转PDF" to 2, "PPT转PDF" to 3, "Word转PDF" to 1),
            otherToPdf.map { it.getStringExtra("title") to it.getIntExtra("file_type", -1) })

        val image = File(app.filesDir, "photo.png").apply { writeText("png") }
        // the gallery ignores a tap within 600 ms of the device's start, as a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Tab 3 goes to the gallery, not to OtherToPdfSelectActivity.
        home.conversionTabCheck(3)
        intent = started()
        assertEquals(PictureSelectorSupporterActivity::class.java.name, intent.component!!.className)
        // Calls the selector's result listener directly, as if the user had picked the image,
        // instead of driving the gallery's own screens.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia().apply { realPath = image.path }))
        intent = started()
        assertEquals(ConversionActivity::class.java.name to "图片转PDF", intent.page())
        // The gallery path starts the conversion page with skip_source 1, the same as the
        // other-to-PDF picker below.
        assertEquals(1, intent.getIntExtra("skip_source", -1))
        assertEquals(image.path, intent.getParcelableExtra("pdf_files", FileInfo::class.java)!!.filePath)
    }

    @Test
    fun pickersListTheirFilesAndATapOpensTheConversionPage() {
        val storage = Environment.getExternalStorageDirectory()
        // Each picker must list only its own extension: plan.docx must not show in the PDF picker,
        // and notes.txt must not show in the Word picker.
        listOf("Download/report.pdf", "Download/plan.docx", "notes.txt").forEach { File(storage, it).apply { parentFile!!.mkdirs(); writeText(it) } }
        // A bare activity serves only to call the go helpers, so its shadow, not the
        // application's, holds the intent they start.
        val host = launch(ComponentActivity::class.java)

        PdfToOtherSelectActivity.go(host, "PDF转Word", 1)
        // Replays the queued intent through launch, so the picker starts as the system would start
        // it.
        launch(PdfToOtherSelectActivity::class.java, shadowOf(host).nextStartedActivity)
        // The list appears only after the storage scan finishes, so the test polls for it.
        waitUntil { shown("report.pdf") }
        assertFalse(shown("plan.docx"))
        compose.onNodeWithText("report.pdf").performClick()
        var intent = started()
        assertEquals(ConversionActivity::class.java.name to "PDF转Word", intent.page())
        // skip_source 0 marks the PDF-to-other picker as the source, and file_type keeps the
        // picker's 1.
        assertEquals(0 to 1, intent.getIntExtra("skip_source", -1) to intent.getIntExtra("file_type", -1))
        assertEquals("report.pdf", intent.getParcelableExtra("pdf_files", FileInfo::class.java)!!.fileName)

        OtherToPdfSelectActivity.go(host, "Word转PDF", 1)
        launch(OtherToPdfSelectActivity::class.java, shadowOf(host).nextStartedActivity)
        waitUntil { shown("plan.docx") }
        assertFalse(shown("notes.txt"))
        compose.onNodeWithText("plan.docx").performClick()
        intent = started()
        assertEquals(1 to 1, intent.getIntExtra("skip_source", -1) to intent.getIntExtra("file_type", -1))
        assertEquals("plan.docx", intent.getParcelableExtra("pdf_files", FileInfo::class.java)!!.fileName)
    }

    private fun conversionPage(file: File, fileType: Int): ConversionActivity {
        val host = launch(ComponentActivity::class.java)
        // The size and date fields are left empty; the title stays fixed while fileType varies per
        // test.
        ConversionActivity.go(host, 0, "PDF转图片", fileType, FileInfo(file.name, file.path, "", ""))
        return launch(ConversionActivity::class.java, shadowOf(host).nextStartedActivity)
    }

    @Test
    fun filesOf8MbOrMoreOnlyToastAndSmallerOnesAskToConfirm() {
        // setLength makes a file of exactly 8 × 1024 × 1024 = 8388608 bytes without writing any
        // data; that size must be refused with a toast.
        val big = File(app.filesDir, "big.pdf").apply { RandomAccessFile(this, "rw").use { it.setLength(8L * 1024 * 1024) } }
        conversionPage(big, 1)
        compose.onNodeWithText("开始转换").performClick()
        // Lets the click's work and the toast's post finish before the latest toast is read.
        compose.waitForIdle()
        assertEquals("抱歉，暂不支持转换单个大于8MB的文件", ShadowToast.getTextOfLatestToast())
        assertFalse(shown("确定开始转换吗"))

        // The page is not reopened: the second click must see the new length, 8388607 bytes, and
        // ask to confirm.
        RandomAccessFile(big, "rw").use { it.setLength(8L * 1024 * 1024 - 1) }
        compose.onNodeWithText("开始转换").performClick()
        compose.onNodeWithText("确定开始转换吗").assertExists()
    }

    @Test
    fun pdfToImagesWritesOneImagePerPageAndARecord() {
        // Three pages must give three images named after three.pdf; the first ends in _1.png, so
        // page numbers count from 1.
        val pdf = makePdf(File(app.filesDir, "three.pdf"), listOf("one", "two", "three"))
        val page = conversionPage(pdf, 0)
        compose.onNodeWithText("开始转换").performClick()
        compose.onNodeWithText("确定").performClick()
        // The conversion runs off the main thread, so the test polls for the success dialog.
        waitUntil { shown("转换成功") }
        val images = FileUtils.outputDir(app).listFiles()!!.map { it.name }.filter { it.startsWith("three_") }
        assertEquals(3, images.size)
        assertTrue(images.all { it.endsWith(".png") })
        val first = page.conversionViewModel.saveSuccessFilePath.value
        assertTrue(first.endsWith("_1.png"))
        // A fresh RecordViewModel reads the stored records under the 全部 tab. The list must hold
        // exactly the first image's path, so the whole run makes one record, not one per page.
        waitUntil { runBlocking { RecordViewModel(app).getInfoByType("全部").first() }.map { it.filePath } == listOf(first) }
    }

    private fun menu(record: String, item: String) {
        // Clicks the row's menu button: a clickable node inside the row holding the record's name,
        // but not the name text itself.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText(record)) and !hasText(record)).performClick()
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun recordsFilterByTabOpenRenameDeleteAndShare() {
        host(ConversionRecordFragment())
        compose.waitForIdle()
        // With no records yet, no scrollable list is shown.
        assertTrue(compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isEmpty())

        val out = FileUtils.outputDir(app)
        val files = listOf("a.docx", "b.pdf", "c.txt").map { File(out, it).apply { writeText(it) } }
        val conversion = ConversionViewModel(app)
        // Each setSuccessFilePath call makes a record that the open records page then lists.
        files.forEach { conversion.setSuccessFilePath(it.path) }
        waitUntil { shown("a.docx") && shown("b.pdf") && shown("c.txt") }
        // The DOCX tab keeps a.docx and hides the .pdf and .txt records.
        compose.onNodeWithText("DOCX").performClick()
        waitUntil { !shown("b.pdf") }
        assertTrue(shown("a.docx") && !shown("c.txt"))
        compose.onNodeWithText("全部").performClick()
        waitUntil { shown("c.txt") }

        // Tapping a row opens a chooser that wraps ACTION_VIEW, while the share item below wraps
        // ACTION_SEND with the file's uri as its stream.
        compose.onNodeWithText("b.pdf").performClick()
        var intent = started()
        assertEquals(Intent.ACTION_CHOOSER, intent.action)
        assertEquals(Intent.ACTION_VIEW, intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)

        menu("c.txt", "分享")
        intent = started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java).toString().endsWith("c.txt"))

        menu("a.docx", "重新命名")
        compose.onNodeWithText("确定").performClick()
        assertTrue("an empty name keeps the dialog", shown("新名称"))
        compose.onNode(hasSetTextAction()).performTextInput("report.docx")
        compose.onNodeWithText("确定").performClick()
        waitUntil { shown("report.docx") && !shown("新名称") }

        menu("c.txt", "删除")
        // The first delete is cancelled and then reopened, so the one confirmed delete is the only
        // one that can remove c.txt.
        compose.onNodeWithText("取消").performClick()
        menu("c.txt", "删除")
        compose.onNodeWithText("确定删除此条记录吗").assertExists()
        compose.onNodeWithText("确定").performClick()
        waitUntil { !shown("c.txt") }
        // Rename and delete touched only their own rows.
        assertTrue(shown("report.docx") && shown("b.pdf"))
    }
}
