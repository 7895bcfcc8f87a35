/*
 * Gives Room access to the conversion_record table. Inserts, renames and deletes are suspend calls
 * that match rows by filePath where they filter. Both queries return Flows that emit again
 * whenever the table changes.
 */
package com.example.module_zqc_pdf_converter.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.example.module_zqc_pdf_converter.room.entity.RecordEntity
import kotlinx.coroutines.flow.Flow

/** Records, newest first. */
@Dao
interface ConversionRecordDao {
    @Insert
    suspend fun insertFileData(record: RecordEntity)

    /**
     * uid DESC orders records that share a recordDateTime, newest insert first.
     */
    @Query("SELECT * FROM conversion_record ORDER BY recordDateTime DESC, uid DESC")
    fun loadAllFileData(): Flow<List<RecordEntity>>

    /** [fileTypeName] is a lowercased suffix such as "docx". */
    @Query("SELECT * FROM conversion_record WHERE fileSuffix = :fileTypeName ORDER BY recordDateTime DESC, uid DESC")
    fun loadFileByType(fileTypeName: String): Flow<List<RecordEntity>>

    /**
     * Changes only the stored name, not the file, and updates every row with this path.
     */
    @Query("UPDATE conversion_record SET fileName = :newFileName WHERE filePath = :filePath")
    suspend fun renameFileName(filePath: String, newFileName: String)

    /**
     * Deleting a path with no matching row does nothing.
     */
    @Query("DELETE FROM conversion_record WHERE filePath = :filePath")
    suspend fun deleteFileByPath(filePath: String)
}
