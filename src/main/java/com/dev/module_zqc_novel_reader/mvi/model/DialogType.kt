package com.dev.module_zqc_novel_reader.mvi.model

/** The bookshelf's one dialog: none, delete a book, or delete a category. */
enum class DialogType { NONE, BOOK, CLASSIFY }
