/*
 * Room queries for the bookshelf's categories, books and works. Reads return Flows that Room
 * re-emits whenever the tables they read change; writes are suspend functions.
 */
package com.dev.module_zqc_novel_reader.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dev.module_zqc_novel_reader.mvi.ui.BookShelfFile
import com.dev.module_zqc_novel_reader.room.entity.Book
import com.dev.module_zqc_novel_reader.room.entity.BookTab
import kotlinx.coroutines.flow.Flow

@Dao
interface NovelDao {
    @Query("SELECT * FROM book_tab ORDER BY uid")
    fun loadTabs(): Flow<List<BookTab>>

    /** A category that already exists is kept. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertTab(tab: BookTab)

    /** The category's books go with it. */
    @Query("DELETE FROM book WHERE tabLabel IN (SELECT tabLabel FROM book_tab WHERE uid = :uid)")
    suspend fun deleteBooksOfTab(uid: Int)

    /**
     * Removes only the tab row. deleteBooksOfTab has to run before it, because its subquery needs
     * this row.
     */
    @Query("DELETE FROM book_tab WHERE uid = :uid")
    suspend fun deleteTab(uid: Int)

    /**
     * Newest first; uid DESC settles ties between books with the same stored time.
     */
    @Query("SELECT * FROM book ORDER BY createdTime DESC, uid DESC")
    fun loadBooks(): Flow<List<Book>>

    @Query("SELECT * FROM book WHERE tabLabel = :tabLabel ORDER BY createdTime DESC, uid DESC")
    fun loadBooksByTab(tabLabel: String): Flow<List<Book>>

    /**
     * Plain insert: a uid of 0 makes Room generate the key.
     */
    @Insert
    suspend fun insertBook(book: Book)

    @Query("DELETE FROM book WHERE uid = :uid")
    suspend fun deleteBook(uid: Int)

    @Query("SELECT * FROM book_shelf_file ORDER BY uid")
    fun loadWorks(): Flow<List<BookShelfFile>>

    @Insert
    suspend fun insertWork(work: BookShelfFile)

    /** The number of works removed. */
    @Query("DELETE FROM book_shelf_file WHERE novelName = :novelName")
    suspend fun deleteWork(novelName: String): Int
}
