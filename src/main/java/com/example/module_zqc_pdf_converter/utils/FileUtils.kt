package com.example.module_zqc_pdf_converter.utils

import android.content.Context
import com.example.module_zqc_pdf_converter.entity.FileInfo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

object FileUtils {

    /** Bytes as B, KB, MB or GB with two decimals, e.g. 21558477 gives "20.56MB". */
    fun formatFileSize(size: Long): String {
        if (size < 1024) return "${size}B"
        var value = size / 1024.0
        for (unit in arrayOf("KB", "MB")) {
            if (value < 1024) return String.format(Locale.US, "%.2f%s", value, unit)
            value /= 1024
        }
        return String.format(Locale.US, "%.2fGB", value)
    }

    /** A file as the pickers and the conversion page show it. */
    fun fileInfoOf(file: File): FileInfo = FileInfo(
        file.name, file.path, formatFileSize(file.length()),
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(file.lastModified())
    )

    /** The folder that conversion results are written to. */
    fun outputDir(context: Context): File =
        File(context.getExternalFilesDir(null), "PDFConverter").apply { mkdirs() }
}
