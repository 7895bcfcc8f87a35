/*
 * Builds the novel reader's home screen. The tab list comes from a view-model flow, and a pager
 * gets one page more than there are tabs. Page 0 stands for the whole bookshelf, and page n stands
 * for tab n-1. The current pager page is copied into tabIndex, which picks the tab label used to
 * query that shelf's books. The view model's dialog type chooses which delete confirmation to
 * show. AllBookshelf and SingleBook render tabs as a three-column grid and books as a list, and
 * each entry has a swipe-back delete button.
 */
package com.dev.module_zqc_novel_reader.mvi.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Surface
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.dev.module_zqc_novel_reader.mvi.model.DialogType
import com.dev.module_zqc_novel_reader.mvi.vm.NovelViewModel
import com.dev.module_zqc_novel_reader.room.entity.Book
import com.dev.module_zqc_novel_reader.room.entity.BookTab
import com.dev.ui_composable.components.DialogWithButtons
import com.dev.ui_composable.swipe.SwipeLayout

import org.threeten.bp.LocalDateTime

@Composable
fun NovelHomePage(
    novelViewModel: NovelViewModel = viewModel(),
    onAddBook: (Int, String) -> Unit,
    onNavigateBook: (String, Int) -> Unit,
    onReadClick: (Book) -> Unit,
) {
    val density = LocalDensity.current
    // Starts from an empty list, so the first composition has no tabs and the pager has a single
    // page until the flow emits.
    val categories by novelViewModel.loadTabsFlow().collectAsStateWithLifecycle(emptyList())
    // Keyed on categories, so the label list is rebuilt only when the collected tab list changes.
    val tabs = remember(categories) { categories.map { it.tabLabel } }
    val openDialog by novelViewModel.openDialog.collectAsStateWithLifecycle()
    // Index 0 means the whole bookshelf, and index k≥1 maps to tabs[k-1]. The pager collector
    // below is the only thing that writes it.
    val tabIndex = remember { mutableIntStateOf(0) }
    // Example: with tabs ["A","B"], index 0 gives "全部书架", index 2 gives "B", and index 3 (past
    // tabs.size) falls back to "全部书架". This covers a tab list that shrank while a later page was
    // selected.
    val curTabLabel = remember(tabIndex.intValue, tabs) {
        if (tabIndex.intValue > 0 && tabIndex.intValue <= tabs.size) {
            tabs[tabIndex.intValue - 1]
        } else {
            "全部书架"
        }
    }
    // When curTabLabel changes, a different flow is queried and collected, and it starts from an
    // empty list until it emits.
    val classifyBooks by novelViewModel.queryBooksByTabFlow(curTabLabel).collectAsStateWithLifecycle(emptyList())
    // The page-count lambda reads tabs.size, so the page count follows the tab list as it loads.
    // With 2 tabs there are 3 pages.
    val pagerState = rememberPagerState(0) { tabs.size + 1 }
    // Keyed on pagerState, so one collector runs for the life of this pager. snapshotFlow emits
    // only when currentPage actually changes.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect{ page ->
            tabIndex.intValue = page
        }
    }

    // 分类删除和书籍删除
    val uidHolder = remember { mutableIntStateOf(0) }
    // Both deletes go through the view model by uid, and the dialog confirm handlers below call
    // these lambdas.
    val onDeleteClassify: (Int) -> Unit = { v: Int -> novelViewModel.deleteBookClassify(v) }
    val onDeleteBook: (Int) -> Unit = { v: Int -> novelViewModel.deleteBookById(v) }
    // Only the BOOK and CLASSIFY dialog types show a dialog. Any other value renders nothing.
    when (openDialog) {
        // Confirm deletes the uid currently held in uidHolder and then resets the holder to 0.
        // Dismiss asks the view model to clear the dialog state.
        DialogType.BOOK -> DialogWithButtons(
            open = true,
            "确认删除吗？",
            onConfirm = {
                onDeleteBook(uidHolder.intValue)
                uidHolder.intValue = 0
            },
            onDismiss = {
                novelViewModel.dismissDialog()
            }
        )
        // Same flow as the book dialog, but the held uid is passed to the classify delete instead.
        DialogType.CLASSIFY -> DialogWithButtons(
            open = true,
            "确认删除吗？",
            onConfirm = {
                onDeleteClassify(uidHolder.intValue)
                uidHolder.intValue = 0
            },
            onDismiss = {
                novelViewModel.dismissDialog()
            }
        )
        else -> {}
    }

    // The floating image has no click indication, so it shows no ripple. A click passes the
    // current tab index and resolved label to the caller.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { novelHomeTopBar() },
        floatingActionButton = {
            Image(
                painter = painterResource(com.dev.module_zqc_novel_reader.R.mipmap.module_novel_ic1),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .wrapContentSize()
                    .clickable(
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() }) {
                        //使用回调通知外层
                        onAddBook(tabIndex.intValue, curTabLabel)
                    }
            )
        },
        containerColor = Color(0xffeff1f5),
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.Start,
        ) {
            // weight(1f) lets the white panel take the column's remaining height, and only its top
            // corners are rounded.
            Surface(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(start = 15.dp, end = 15.dp, top = 15.dp),
                shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp),
                color = Color.White,
            ) {
                // pagerState, tabIndex and uidHolder are passed as state objects rather than
                // values. Any value written into uidHolder is what the dialogs' confirm handlers
                // delete.
                HomeContent(
                    categories,
                    tabs,
                    pagerState,
                    tabIndex,
                    onNavigateBook,
                    onReadClick,
                    uidHolder,
                    novelViewModel,
                    classifyBooks
                )
            }
        }
    }
}

/**
 * Shows every tab in a fixed three-column grid. Each cell has a swipe-back delete button, and a
 * tap navigates to that tab's book page.
 */
@Composable
internal fun AllBookshelf(
    bookTabs: List<BookTab>,
    onNavigateBook: (String, Int) -> Unit,
    onDeleteClassify: (Int) -> Unit,
) {
    val haptic = LocalHapticFeedback.current
    // One flag is held for the whole grid, so a long press on any card sets showDeleteButton for
    // every card.
    val showDeleteButton = remember { mutableStateOf(false) }
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(15.dp),
        verticalArrangement = Arrangement.spacedBy(25.dp),
        horizontalArrangement = Arrangement.spacedBy(15.dp),
    ) {
        // The key joins the index, the literal "{_}" and the label. For example, index 0 with
        // label "A" gives "0{_}A". Because the index is included, keys stay unique even if two
        // tabs share a label.
        itemsIndexed(
            items = bookTabs,
            key = {index, item -> "$index{_}${item.tabLabel}"}
        ) {_, item ->
            SwipeLayout(
                backContent = {
                    Box(
                        modifier = Modifier.size(80.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Tapping the revealed button calls onDeleteClassify with the tab's uid
                        // straight away. This does not go through uidHolder.
                        FilledTonalIconButton(
                            colors = IconButtonDefaults.filledIconButtonColors(
                                containerColor = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
                                contentColor = Color.White
                            ),
                            onClick = {
                                onDeleteClassify(item.uid)
                            }
                        ) {
                            // The icon is sized to half the button's width.
                            androidx.compose.material3.Icon(
                                modifier = Modifier.fillMaxWidth(0.5f),
                                imageVector = Icons.Default.Delete,
                                contentDescription = null
                            )
                        }
                    }
                }) {
                // A tap navigates with the tab label and Const.BOOK_PAGE. A long press fires
                // LongPress haptic feedback before setting the shared delete flag.
                BookCard(
                    modifier = Modifier.width(80.dp),
                    book = item,
                    backgroundColor = Color.LightGray,
                    imageHeight = 120.dp,
                    onClick = {
                        onNavigateBook(item.tabLabel, Const.BOOK_PAGE)
                    },
                    onLongClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        showDeleteButton.value = true
                    },
                    showDeleteButton = showDeleteButton.value
                )
            }
        }
    }
}

/**
 * Lists the given books vertically, 25.dp apart, and each row is drawn by SingleBookItem.
 */
@Composable
internal fun SingleBook(
    books: List<Book>,
    onReadClick: (Book) -> Unit,
    onDeleteBook: (Int) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(15.dp),
        verticalArrangement = Arrangement.spacedBy(25.dp)
    ) {
        // The key is the index plus the title, so duplicate titles still get distinct keys.
        // contentType is derived from the title, so rows share a type only when their titles
        // match.
        items(
            count = books.size,
            key = {index -> "$index{_}${books[index].title}"},
            contentType = {index -> "${books[index].title}{_}content"}
        ) { index ->
            SingleBookItem(
                book = books[index],
                onReadClick = onReadClick,
                onDeleteBook = onDeleteBook
            )
        }
    }
}

/**
 * Draws one book as a swipeable card. The front shows the cover, title, specs and creation time,
 * and the back holds a delete button.
 */
@Composable
fun SingleBookItem(
    book: Book,
    onReadClick: (Book) -> Unit,
    onDeleteBook: (Int) -> Unit,
) {
    // The swipe container and the front Surface both use a height of 155.dp, so the back content
    // sits behind a card of the same height.
    SwipeLayout(
        modifier = Modifier
            .fillMaxWidth()
            .height(155.dp),
        backContent = {
            Box(
                modifier = Modifier.size(80.dp),
                contentAlignment = Alignment.Center
            ) {
                // Passes the book's uid to onDeleteBook when tapped.
                FilledTonalIconButton(
                    colors = IconButtonDefaults.filledIconButtonColors(
                        containerColor = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
                        contentColor = Color.White
                    ),
                    onClick = {
                        onDeleteBook(book.uid)
                    }
                ) {
                    androidx.compose.material3.Icon(
                        modifier = Modifier.fillMaxWidth(0.5f),
                        imageVector = Icons.Default.Delete,
                        contentDescription = null
                    )
                }
            }
        }
    ) {
        // The whole card is clickable and hands the full Book to onReadClick.
        Surface(
            onClick = {
                onReadClick(book)
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(155.dp),
            shape = RoundedCornerShape(8.dp),
            color = Color(0xfffbfbfb)
        ) {
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .padding(start = 15.dp)
                        .width(95.dp)
                        .height(135.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // An empty coverUrl loads the local module_add mipmap instead of a URL. The
                    // same image is also used as the placeholder, the fallback and the error
                    // image, both on the request and on the painter.
                    AsyncImage(
                        modifier = Modifier
                            .width(95.dp)
                            .height(135.dp),
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(
                                book.coverUrl.ifEmpty {
                                // 本地图片
                                com.dev.module_zqc_novel_reader.R.mipmap.module_add
                            }
                            ).error(com.dev.module_zqc_novel_reader.R.mipmap.module_add).build(),
                        contentDescription = null,
                        fallback = painterResource(com.dev.module_zqc_novel_reader.R.mipmap.module_add),
                        placeholder = painterResource(com.dev.module_zqc_novel_reader.R.mipmap.module_add),
                        error = painterResource(com.dev.module_zqc_novel_reader.R.mipmap.module_add),
                    )
                }
                Spacer(modifier = Modifier.width(5.dp))
                // weight(1f) gives the text column the width left after the cover and spacer,
                // which lets the title ellipsize.
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    // The title is limited to one line and ends with an ellipsis when it does not
                    // fit.
                    Text(
                        maxLines = 1,
                        text = book.title,
                        style = MaterialTheme.typography.titleMedium,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(start = 8.dp, bottom = 10.dp)
                    )
                    // Specs are limited to one line, and no overflow mode is set.
                    Text(
                        maxLines = 1,
                        text = book.specs,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // The creation time is shown as text formatted with Const.DATE_TIME_FORMATTER.
                    Text(
                        text = book.createdTime.format(Const.DATE_TIME_FORMATTER),
                        style = MaterialTheme.typography.titleSmall,
                        modifier = Modifier.padding(top = 12.dp)
                    )
                }
            }
        }
    }
}

/**
 * The body is empty, so this preview renders nothing.
 */
@Preview
@Composable
private fun AllBookshelfPreview() {
}

/**
 * Builds a Book from positional arguments to preview a single row.
 */
@Preview
@Composable
private fun SingleBookItemPreview() {
    // The timestamp is taken at preview time, so the displayed date changes with each render.
    val localDateTime = LocalDateTime.now()
    SingleBookItem(
        book = Book(
            0,
            "/storage/emulated/0/Pictures/Gallery/owner/张三/mmexport1705137422539.jpg",
            "标题",
            "恋爱", "", localDateTime
        ),
        onReadClick = {},
        onDeleteBook = {},
    )
}
