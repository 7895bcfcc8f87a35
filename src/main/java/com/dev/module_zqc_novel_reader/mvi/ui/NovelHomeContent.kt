/*
 * Compose UI for the bookshelf home. HomeContent puts a scrollable tab row over a horizontal
 * pager, BookCard draws one category tile, and novelHomeTopBar draws the title bar. Tab clicks
 * scroll the pager in a coroutine. These functions only read tabIndex and never write it, so the
 * caller keeps it in step with the pager. A delete request from either page writes the item's uid
 * to the shared uidHolder before it sets the dialog type on NovelViewModel, so the dialog can read
 * which item to delete.
 */
package com.dev.module_zqc_novel_reader.mvi.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dev.module_zqc_novel_reader.R
import com.dev.module_zqc_novel_reader.mvi.model.DialogType
import com.dev.module_zqc_novel_reader.mvi.vm.NovelViewModel
import com.dev.module_zqc_novel_reader.room.entity.Book
import com.dev.module_zqc_novel_reader.room.entity.BookTab
import kotlinx.coroutines.launch

/**
 * The tab row (全部书架, then each category) over the pager: page 0 is the category grid, page N the
 * books of category N. A delete button keeps its item's uid in [uidHolder] and opens the matching dialog.
 */
@Composable
fun HomeContent(
    categories: List<BookTab>,
    tabs: List<String>,
    pagerState: PagerState,
    tabIndex: MutableIntState,
    onNavigateBook: (String, Int) -> Unit,
    onReadClick: (Book) -> Unit,
    uidHolder: MutableIntState,
    novelViewModel: NovelViewModel,
    classifyBooks: List<Book>,
) {
    // The scope is tied to this composition, so an animated tab scroll is cancelled if HomeContent
    // leaves it.
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize()) {
        // The row shows tabs.size + 1 labels with 全部书架 first, so the last valid index is
        // tabs.size. coerceAtMost caps a stale index: tabIndex 4 with three categories gives 3,
        // the last tab. A tab's index equals its pager page, so a click scrolls to the matching
        // page.
        ScrollableTabRow(selectedTabIndex = tabIndex.intValue.coerceAtMost(tabs.size), containerColor = Color.White) {
            (listOf("全部书架") + tabs).forEachIndexed { index, label ->
                Tab(
                    selected = tabIndex.intValue == index,
                    onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                    text = { Text(label) },
                )
            }
        }
        // weight(1f) gives the pager all the height left under the tab row. How many pages it has
        // comes from pagerState.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { page ->
            if (page == 0) {
                // On page 0 a delete request carries a category uid, so the category dialog opens.
                AllBookshelf(categories, onNavigateBook) { uid ->
                    uidHolder.intValue = uid
                    // The uid is written first, so uidHolder already holds the target when
                    // openDialog changes.
                    novelViewModel.showDialog(DialogType.CLASSIFY)
                }
            } else {
                // Every page after 0 shows the same classifyBooks list; nothing here picks a list
                // by page number.
                SingleBook(classifyBooks, onReadClick) { uid ->
                    uidHolder.intValue = uid
                    // A uid from this page is a book's, so the book dialog opens.
                    novelViewModel.showDialog(DialogType.BOOK)
                }
            }
        }
    }
}

/** A category's card; after a long press it carries a delete mark. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BookCard(
    modifier: Modifier,
    book: BookTab,
    backgroundColor: Color,
    imageHeight: Dp,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    showDeleteButton: Boolean,
) {
    // A tap goes to onClick and a long press to onLongClick. Whether the delete mark shows is the
    // caller's flag, passed back in as showDeleteButton.
    Column(
        modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // clip comes before background, so the color is painted only inside the 8 dp rounded
        // corners.
        Box(
            Modifier.fillMaxWidth().height(imageHeight).clip(RoundedCornerShape(8.dp)).background(backgroundColor),
        ) {
            // Every card shows the same module_add image, not a cover of its own. Crop fills the
            // box and cuts off whatever overflows.
            Image(
                painter = painterResource(R.mipmap.module_add),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            if (showDeleteButton) {
                // The icon has no click handler of its own, so a tap on it still reaches the
                // card's onClick.
                Icon(Icons.Default.Delete, contentDescription = null, modifier = Modifier.align(Alignment.TopEnd))
            }
        }
        // One ellipsized line, so a long label cannot make the card taller.
        Text(book.tabLabel, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
    }
}

/**
 * Material3 marks CenterAlignedTopAppBar as experimental, which this opt-in covers.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun novelHomeTopBar() {
    CenterAlignedTopAppBar(title = { Text("书架") })
}
