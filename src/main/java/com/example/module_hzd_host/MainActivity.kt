/*
 * Host activity with five bottom-bar pages under ZqcPDFTheme: the Compose bookshelf, the works
 * section, and three fragments embedded with AndroidFragment. The selected page index survives
 * recreation, and the bookshelf also keeps the category it has open. The bookshelf passes the
 * document picker's result to NovelViewModel.importBook, switches to one category's book list, and
 * opens books through FileOpenUtil.
 */
package com.example.module_hzd_host

import android.os.Bundle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.fragment.compose.AndroidFragment
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dev.module_zqc_novel_reader.mvi.ui.Const
import com.dev.module_zqc_novel_reader.mvi.ui.NovelHomePage
import com.dev.module_zqc_novel_reader.mvi.ui.SingleBookItem
import com.dev.module_zqc_novel_reader.mvi.ui.WritingHomeSection
import com.dev.module_zqc_novel_reader.mvi.vm.NovelViewModel
import com.example.module_zqc_pdf_converter.ConversionRecordFragment
import com.example.module_zqc_pdf_converter.FileOpenUtil
import com.example.module_zqc_pdf_converter.MainFragment
import com.example.module_zqc_pdf_converter.ui_composable.component.MyTopBar
import com.example.module_zqc_pdf_converter.ui_composable.theme.ZqcPDFTheme

/** The app's start: its pages behind a bottom bar. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole UI is Compose; no XML layout is set.
        setContent { ZqcPDFTheme { HostPages() } }
    }
}

/**
 * The list order sets each page's index in HostPages: 0 is 书架 and 4 is 转换记录.
 */
private val PAGES = listOf("书架", "作品", "工具", "PDF转换", "转换记录")

@Composable
private fun HostPages() {
    // rememberSaveable keeps the selected page across rotation and process recreation.
    var page by rememberSaveable { mutableIntStateOf(0) }
    Scaffold(bottomBar = {
        NavigationBar {
            // The icon slot is empty, so each item shows only its label.
            PAGES.forEachIndexed { index, label ->
                NavigationBarItem(selected = page == index, onClick = { page = index }, icon = {}, label = { Text(label) })
            }
        }
    }) { innerPadding ->
        Box(Modifier.padding(innerPadding)) {
            // Only the chosen branch is composed. Switching pages removes the previous page's
            // composables or fragment.
            when (page) {
                0 -> Bookshelf()
                1 -> {
                    // Remembered inside this branch, so a new snackbar state is made each time
                    // page 1 is entered.
                    val hostState = remember { SnackbarHostState() }
                    // The nested Scaffold gives WritingHomeSection a snackbar host of its own.
                    Scaffold(snackbarHost = { SnackbarHost(hostState) }) { WritingHomeSection(hostState) }
                }
                2 -> AndroidFragment<ReadFoolFragment>(Modifier.fillMaxSize())
                // Every index above 3 falls to the else branch, which in PAGES can only be page 4.
                3 -> AndroidFragment<MainFragment>(Modifier.fillMaxSize())
                else -> AndroidFragment<ConversionRecordFragment>(Modifier.fillMaxSize())
            }
        }
    }
}

/** 书架: imports a book into the current category (未分类 on page 0), lists a category, opens a book. */
@Composable
private fun Bookshelf(novelViewModel: NovelViewModel = viewModel()) {
    // Set just before the picker launches and read in its result callback.
    var importLabel by remember { mutableStateOf("") }
    // null shows the home page; a label shows that category's book list.
    var openLabel by rememberSaveable { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    // OpenDocument returns null when the user cancels, so nothing is imported then.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) novelViewModel.importBook(importLabel, uri)
    }
    // Copied to a local because a delegated property cannot be smart-cast to String.
    val label = openLabel
    if (label == null) {
        NovelHomePage(
            novelViewModel,
            onAddBook = { tabIndex, tabLabel ->
                importLabel = if (tabIndex == 0) "未分类" else tabLabel
                picker.launch(arrayOf("*/*"))
            },
            onNavigateBook = { tabLabel, target -> if (target == Const.BOOK_PAGE) openLabel = tabLabel },
            onReadClick = { book -> FileOpenUtil.openFile(context, book.filePath) },
        )
        // The early return keeps the list branch out of composition while the home page shows.
        return
    }
    // remember(label) builds the flow once per label, so recomposing does not restart the query.
    // For 全部书架 it lists every book.
    val books by remember(label) { novelViewModel.queryBooksByTabFlow(label) }.collectAsState(emptyList())
    // Back clears openLabel, which brings back NovelHomePage.
    Scaffold(topBar = { MyTopBar(title = label, onBackClick = { openLabel = null }) }) { innerPadding ->
        LazyColumn(Modifier.padding(innerPadding), contentPadding = PaddingValues(15.dp)) {
            // Keying by uid keeps each row's state tied to its book when the list reorders or
            // shrinks after a delete.
            items(books, key = { it.uid }) { book ->
                SingleBookItem(
                    book,
                    onReadClick = { FileOpenUtil.openFile(context, it.filePath) },
                    onDeleteBook = novelViewModel::deleteBookById,
                )
            }
        }
    }
}
