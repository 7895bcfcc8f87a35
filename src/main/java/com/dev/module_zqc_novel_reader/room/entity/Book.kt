package com.dev.module_zqc_novel_reader.room.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import org.threeten.bp.LocalDateTime

/** A book on the shelf: its category is [tabLabel], its file [filePath]. */
@Entity(tableName = "book")
data class Book(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    val coverUrl: String,
    val title: String,
    val specs: String,
    val tabLabel: String,
    val createdTime: LocalDateTime,
    val filePath: String = "",
)

/** A category of the bookshelf, one tab each. */
@Entity(tableName = "book_tab", indices = [Index(value = ["tabLabel"], unique = true)])
data class BookTab(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    val tabLabel: String,
)
