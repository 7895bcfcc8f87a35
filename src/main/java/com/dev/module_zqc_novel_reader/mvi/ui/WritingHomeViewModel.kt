package com.dev.module_zqc_novel_reader.mvi.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dev.module_zqc_novel_reader.room.novelDao
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** A work of the works page: its name and its cover. */
@Entity(tableName = "book_shelf_file")
data class BookShelfFile(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    val novelName: String,
    val posterPath: String,
)

sealed class WritingHomeAction {
    data class AddOneNovel(val novelName: String, val posterPath: String) : WritingHomeAction()
}

class WritingHomeViewModel(application: Application) : AndroidViewModel(application) {

    private val novelDao = novelDao(application)

    /** The stored works, oldest first. */
    val myNovels: StateFlow<List<BookShelfFile>> =
        novelDao.loadWorks().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val writingHomeActionFlow = MutableSharedFlow<WritingHomeAction>()

    /** The works as they were read again after the last removal. */
    var newNovels: List<BookShelfFile> = emptyList()

    init {
        viewModelScope.launch {
            writingHomeActionFlow.collect { action ->
                when (action) {
                    is WritingHomeAction.AddOneNovel ->
                        novelDao.insertWork(BookShelfFile(novelName = action.novelName, posterPath = action.posterPath))
                }
            }
        }
    }

    /** The works that the page shows. */
    fun getNeededItem(novels: List<BookShelfFile>): List<BookShelfFile> = novels

    /** Whether a work of that name was removed. */
    suspend fun removeNovel(novelName: String): Boolean = novelDao.deleteWork(novelName) > 0

    suspend fun createNewList(): List<BookShelfFile> = novelDao.loadWorks().first()
}
