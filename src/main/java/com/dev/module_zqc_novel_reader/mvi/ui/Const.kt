package com.dev.module_zqc_novel_reader.mvi.ui

import org.threeten.bp.format.DateTimeFormatter

object Const {
    /** The page that lists one category's books. */
    const val BOOK_PAGE = 1

    val DATE_TIME_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
}
