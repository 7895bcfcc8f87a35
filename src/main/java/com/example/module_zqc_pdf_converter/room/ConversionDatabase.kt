/*
 * Declares the Room database for conversion records and stores LocalDateTime columns as text
 * through a converter. appDatabase builds a database the first time its class is requested. It
 * then returns the cached instance for as long as the same Application asks.
 */
package com.example.module_zqc_pdf_converter.room

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.example.module_zqc_pdf_converter.room.dao.ConversionRecordDao
import com.example.module_zqc_pdf_converter.room.entity.RecordEntity
import org.threeten.bp.LocalDateTime

/**
 * exportSchema = false means no schema file is written at build time.
 */
@Database(entities = [RecordEntity::class], version = 1, exportSchema = false)
@TypeConverters(LocalDateTimeConverter::class)
abstract class ConversionDatabase : RoomDatabase() {
    abstract fun conversionRecordDao(): ConversionRecordDao
}

/** Stores a LocalDateTime as its ISO text, which sorts in time order. */
class LocalDateTimeConverter {
    /**
     * Reads back the ISO text written by toText; null passes through, and malformed text throws a
     * parse exception.
     */
    @TypeConverter
    fun fromText(text: String?): LocalDateTime? = text?.let { LocalDateTime.parse(it) }

    @TypeConverter
    fun toText(dateTime: LocalDateTime?): String? = dateTime?.toString()
}

/**
 * Keyed by database class; a request from another Application replaces the entry.
 */
private val databases = HashMap<Class<*>, Pair<Application, RoomDatabase>>()

/** One database of [type] per application, shared by that application's view models. */
@Synchronized
fun <T : RoomDatabase> appDatabase(application: Application, type: Class<T>, name: String): T {
    // Reuses the cached database only for the identical Application object; any other instance
    // leads to a new build. The @Synchronized lock stops two threads from building at once.
    val held = databases[type]?.takeIf { it.first === application }?.second
    return type.cast(held ?: Room.databaseBuilder(application, type, name).build().also { databases[type] = application to it })!!
}
