/*
 * Chooses a mipmap icon for a record's file extension.
 */
package com.example.module_zqc_pdf_converter.utils

import com.example.module_zqc_pdf_converter.R

/**
 * lowercase() makes the match case-insensitive, so "PDF" and "pdf" get the same icon. Unknown or
 * empty extensions fall to module_pdf_ic7.
 */
object ImageSky {

    /** The icon of a record's file type. */
    fun getShowImage(fileNameExtension: String): Int = when (fileNameExtension.lowercase()) {
        "pdf" -> R.mipmap.module_pdf_ic1
        "docx", "doc" -> R.mipmap.module_pdf_ic2
        "xlsx", "xls" -> R.mipmap.module_pdf_ic3
        "pptx", "ppt" -> R.mipmap.module_pdf_ic4
        "txt" -> R.mipmap.module_pdf_ic5
        "png", "jpg", "jpeg" -> R.mipmap.module_pdf_ic6
        else -> R.mipmap.module_pdf_ic7
    }
}
