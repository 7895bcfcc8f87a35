package com.example.module_zqc_pdf_converter.mvi.vm

import android.app.Application
import android.content.Context
import android.os.Environment
import com.example.module_zqc_pdf_converter.room.ConversionDatabase
import com.example.module_zqc_pdf_converter.room.appDatabase
import com.example.module_zqc_pdf_converter.room.dao.ConversionRecordDao
import com.example.module_zqc_pdf_converter.utils.FileUtils
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun createConversionRecordDao(application: Application): ConversionRecordDao =
    appDatabase(application, ConversionDatabase::class.java, "conversion_record.db").conversionRecordDao()

/** Publishes the files of shared storage with the extension [fileType] (any file when empty), newest first. */
internal suspend fun loadPdfFilesTask(context: Context, fileType: String, viewModel: ConversionViewModel) {
    val files = Environment.getExternalStorageDirectory().walkTopDown()
        .filter { it.isFile && (fileType.isEmpty() || it.extension.equals(fileType, ignoreCase = true)) }
        .sortedByDescending { it.lastModified() }
        .map(FileUtils::fileInfoOf)
        .toList()
    viewModel._pdfFilesData.emit(files)
}

/**
 * Tells whether the file is a PDF that opens only with a user password. The answer comes on the main
 * thread, after the caller's click handler has finished.
 */
internal suspend fun checkPdfPasswordTask(filePath: String, onResult: (Boolean) -> Unit) {
    val protected = try {
        PDDocument.load(File(filePath)).close()
        false
    } catch (e: InvalidPasswordException) {
        true
    } catch (e: IOException) {
        false
    }
    withContext(Dispatchers.Main) { onResult(protected) }
}
