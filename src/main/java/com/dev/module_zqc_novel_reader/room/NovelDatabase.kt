/*
 * Room database file novel.db with the books, categories and works tables. novelDao builds it
 * through the shared appDatabase helper and returns its DAO. LocalDateTimeConverter lets Room
 * store Book.createdTime.
 */
package com.dev.module_zqc_novel_reader.room

import android.app.Application
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dev.module_zqc_novel_reader.mvi.ui.BookShelfFile
import com.dev.module_zqc_novel_reader.room.dao.NovelDao
import com.dev.module_zqc_novel_reader.room.entity.Book
import com.dev.module_zqc_novel_reader.room.entity.BookTab
import com.example.module_zqc_pdf_converter.room.LocalDateTimeConverter
import com.example.module_zqc_pdf_converter.room.appDatabase

/**
 * Version 1 with no exported schema file.
 */
@Database(entities = [Book::class, BookTab::class, BookShelfFile::class], version = 1, exportSchema = false)
@TypeConverters(LocalDateTimeConverter::class)
abstract class NovelDatabase : RoomDatabase() {
    abstract fun novelDao(): NovelDao
}

fun novelDao(application: Application): NovelDao =
    appDatabase(application, NovelDatabase::class.java, "novel.db").novelDao()
