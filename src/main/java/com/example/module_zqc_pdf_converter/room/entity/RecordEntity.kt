/*
 * Room row for the conversion_record table: uid auto-generates when left at 0, file details are
 * strings, and recordDateTime is a LocalDateTime.
 */
package com.example.module_zqc_pdf_converter.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.threeten.bp.LocalDateTime

@Entity(tableName = "conversion_record")
data class RecordEntity(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    val fileName: String,
    val filePath: String,
    val fileSize: String,
    val fileTime: String,
    val fileSuffix: String,
    val recordDateTime: LocalDateTime
)
