/*
 * Tests the PDF module's data layer without any UI. They cover records stored through
 * ConversionViewModel and listed, renamed and deleted through RecordViewModel, scanning external
 * storage for one file type, the password check on PDFs, Moshi parsing of the server's replies,
 * and file-size text. The flows are read through first() under a timeout, and asynchronous changes
 * are polled with waitUntil.
 */
package com.example.module_zqc_pdf_converter

import android.app.Application
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import com.example.module_zqc_pdf_converter.entity.ConversionResult
import com.example.module_zqc_pdf_converter.entity.ScheduleResult
import com.example.module_zqc_pdf_converter.mvi.vm.ConversionViewModel
import com.example.module_zqc_pdf_converter.mvi.vm.RecordViewModel
import com.example.module_zqc_pdf_converter.utils.FileUtils
import com.squareup.moshi.Moshi
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PdfDataLayerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun names(records: RecordViewModel, type: String) = runBlocking {
        // The timeout turns a flow that never emits into a failure instead of a hang.
        withTimeout(10_000) { records.getInfoByType(type).first() }.map { it.fileName }
    }

    @Test
    fun recordsAreStoredListedByTypeRenamedAndDeleted() {
        val conversion = ConversionViewModel(app)
        val out = FileUtils.outputDir(app)
        val docx = File(out, "a.docx").apply { writeText("word") }
        val pdf = File(out, "b.PDF").apply { writeText("pdf") }
        // Setting a success path is what stores the file as a record.
        conversion.setSuccessFilePath(docx.path)
        conversion.setSuccessFilePath(pdf.path)
        val records = RecordViewModel(app)
        waitUntil { names(records, "全部").size == 2 }
        // "b.PDF" is listed under "PDF" even though its extension is upper case in the name.
        assertEquals(listOf("b.PDF"), names(records, "PDF"))
        assertEquals(listOf("a.docx"), names(records, "DOCX"))
        // A type with no records yields an empty list.
        assertEquals(emptyList<String>(), names(records, "TXT"))

        // A record is renamed by its file path.
        records.renameRecord(docx.path, "renamed.docx")
        waitUntil { names(records, "DOCX") == listOf("renamed.docx") }
        records.deleteRecord(pdf.path)
        waitUntil { names(records, "全部") == listOf("renamed.docx") }
    }

    @Test
    fun loadPdfFilesFindsTheFilesOfOneTypeNewestFirst() {
        val storage = Environment.getExternalStorageDirectory()
        // The last-modified times are milliseconds, and the larger value, 2_000_000, makes new.PDF
        // the newer file.
        File(storage, "Download/old.pdf").apply { parentFile!!.mkdirs(); writeText("1"); setLastModified(1_000_000) }
        File(storage, "Documents/new.PDF").apply { parentFile!!.mkdirs(); writeText("2"); setLastModified(2_000_000) }
        File(storage, "Documents/notes.docx").writeText("3")
        val viewModel = ConversionViewModel(app)
        viewModel.loadPdfFiles(app, "pdf")
        val files = runBlocking { withTimeout(10_000) { viewModel.pdfFilesData.first() } }
        // The docx is left out by the "pdf" type, while "new.PDF" is matched despite its case, and
        // the newest file comes first.
        assertEquals(listOf("new.PDF", "old.pdf"), files.map { it.fileName })
        // old.pdf holds one byte ("1"), which formats as "1B".
        assertEquals("1B", files[1].fileSize)
    }

    @Test
    fun passwordCheckTellsAProtectedPdfFromAnOpenOne() {
        val dir = app.filesDir
        val open = makePdf(File(dir, "open.pdf"), listOf("open"))
        val locked = makePdf(File(dir, "locked.pdf"), listOf("locked"), password = "secret")
        val viewModel = ConversionViewModel(app)
        val answers = mutableMapOf<String, Boolean>()
        viewModel.checkIfPdfIsPasswordProtected(open.path) { answers["open"] = it }
        viewModel.checkIfPdfIsPasswordProtected(locked.path) { answers["locked"] = it }
        // The callbacks arrive asynchronously, so the test polls until both have answered.
        waitUntil { answers.size == 2 }
        assertEquals(mapOf("open" to false, "locked" to true), answers)
    }

    @Test
    fun serverEntitiesParse() {
        val moshi = Moshi.Builder().build()
        val started = moshi.adapter(ConversionResult::class.java).fromJson("""{"code":0,"msg":"ok","result":{"token":"t1"}}""")!!
        assertEquals("t1", started.result!!.token)
        val refused = moshi.adapter(ConversionResult::class.java).fromJson("""{"code":1,"msg":"Password wrong","result":null}""")!!
        // A refusal with "result":null parses to a null result instead of failing.
        assertNull(refused.result)
        val schedule = moshi.adapter(ScheduleResult::class.java).fromJson(
            """{"code":0,"msg":"ok","token":"t1","result":{"status":"success","progress":100.0,"fileurl":"http://h/files/a.docx","reason":null,"pdfurl":null,"count":2}}"""
        )!!.result!!
        // Data-class equality compares all six fields of the parsed result at once.
        assertEquals(ScheduleResult.Result("success", 100.0, "http://h/files/a.docx", null, null, 2), schedule)
    }

    @Test
    fun fileSizesAreFormattedInTheirUnit() {
        // Worked: 1024 becomes 1.00KB. 21558477 / 1024 is about 21053.2, and / 1024 again is about
        // 20.56, so MB. 2^31 passes both KB and MB and ends as 2.00GB.
        assertEquals(listOf("1023B", "1.00KB", "20.56MB", "2.00GB"),
            listOf(1023L, 1024L, 21_558_477L, 2L * 1024 * 1024 * 1024).map { FileUtils.formatFileSize(it) })
    }
}
