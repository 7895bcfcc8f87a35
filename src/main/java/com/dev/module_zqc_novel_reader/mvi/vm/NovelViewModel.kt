/*
 * ViewModel behind the bookshelf. It hands out Room flows of categories and books and keeps which
 * dialog is open in a StateFlow. Deletes and imports run on the IO dispatcher in viewModelScope.
 * The UI opens a dialog with showDialog, and each delete method closes it through dismissDialog
 * once its database calls return. importBook copies the picked document into app storage before it
 * adds the category and book rows.
 */
package com.dev.module_zqc_novel_reader.mvi.vm

import android.app.Application
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dev.module_zqc_novel_reader.mvi.model.DialogType
import com.dev.module_zqc_novel_reader.room.entity.Book
import com.dev.module_zqc_novel_reader.room.entity.BookTab
import com.dev.module_zqc_novel_reader.room.novelDao
import com.example.module_zqc_pdf_converter.utils.FileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDateTime

class NovelViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * lazy puts off opening the database until the first flow or write needs the DAO.
     */
    private val novelDao by lazy { novelDao(application) }

    /**
     * Starts at NONE, so no dialog shows until showDialog is called.
     */
    private val _openDialog = MutableStateFlow(DialogType.NONE)
    val openDialog: StateFlow<DialogType> = _openDialog.asStateFlow()

    /**
     * Ordered by uid, so categories come out in the order their rows were created.
     */
    fun loadTabsFlow(): Flow<List<BookTab>> = novelDao.loadTabs()

    /** Every book for "全部书架", else the books of that category. */
    fun queryBooksByTabFlow(tabLabel: String): Flow<List<Book>> =
        if (tabLabel == "全部书架") novelDao.loadBooks() else novelDao.loadBooksByTab(tabLabel)

    fun showDialog(dialogType: DialogType) {
        // A StateFlow drops a value equal to the current one, so showing the same dialog twice
        // emits only once.
        _openDialog.value = dialogType
    }

    fun dismissDialog() {
        _openDialog.value = DialogType.NONE
    }

    /** Deletes the category and its books; the dialog closes once that is done. */
    fun deleteBookClassify(uid: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // The books go first: this query finds their label through the tab row, and after
            // deleteTab it would match nothing.
            novelDao.deleteBooksOfTab(uid)
            novelDao.deleteTab(uid)
            // This runs only after both deletes have returned.
            dismissDialog()
        }
    }

    fun deleteBookById(uid: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            novelDao.deleteBook(uid)
            dismissDialog()
        }
    }

    /**
     * Copies the document at [uri] into the app's books folder and shelves it in the category [tabLabel],
     * which is created when missing.
     */
    fun importBook(tabLabel: String, uri: Uri) {
        val app = getApplication<Application>()
        viewModelScope.launch(Dispatchers.IO) {
            // The name is the provider's display name from the first row. If there is none, it
            // falls back to the URI's last path segment, then to "book".
            val name = app.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "book"
            // The millisecond prefix keeps two imports of the same name from sharing a file, e.g.
            // <millis>_a.txt. mkdirs creates the books folder on the first import.
            val file = File(File(app.filesDir, "books").apply { mkdirs() }, "${System.currentTimeMillis()}_$name")
            // use closes both streams once copyTo finishes or throws.
            app.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            // The unique tabLabel index makes this insert a no-op for a category that already
            // exists, so no duplicate tab appears.
            novelDao.insertTab(BookTab(tabLabel = tabLabel))
            // title drops only the last extension, so "notes.v2.txt" gives "notes.v2" and a name
            // without a dot stays whole. specs is the copied file's size as FileUtils formats it.
            novelDao.insertBook(
                Book(
                    coverUrl = "",
                    title = name.substringBeforeLast('.'),
                    specs = FileUtils.formatFileSize(file.length()),
                    tabLabel = tabLabel,
                    createdTime = LocalDateTime.now(),
                    filePath = file.path,
                )
            )
        }
    }
}
