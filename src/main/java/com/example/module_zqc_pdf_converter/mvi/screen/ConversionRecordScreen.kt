/*
 * Renders the conversion-record screen: a row of file-type tabs over a list of stored records,
 * each with an open action and a rename, delete and share menu. The selected tab's title is passed
 * to recordViewModel.getInfoByType, and the list that flow emits goes down through RecordContent
 * to one FileRecordItem per record. Open and share reach the caller's callbacks at once. Rename
 * and delete first call showDialog with the record's path, and the dialog opens once the view
 * model's dialogType flow reports that type. Confirming then hands the caller the path read back
 * from the view model's filePath flow.
 */
package com.example.module_zqc_pdf_converter.mvi.screen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.module_zqc_pdf_converter.R
import com.example.module_zqc_pdf_converter.mvi.vm.RecordViewModel
import com.example.module_zqc_pdf_converter.room.entity.RecordEntity
import com.example.module_zqc_pdf_converter.type.RecordDialogType
import com.example.module_zqc_pdf_converter.ui_composable.component.AlertDialogWithButtons
import com.example.module_zqc_pdf_converter.ui_composable.component.RenameDialog
import com.example.module_zqc_pdf_converter.ui_composable.theme.CategoryIndicatorColor
import com.example.module_zqc_pdf_converter.ui_composable.theme.primary
import com.example.module_zqc_pdf_converter.ui_composable.theme.ScaffoldBackgroundColor
import com.example.module_zqc_pdf_converter.utils.ImageSky

/**
 * Tab titles in display order; a tab's index in this array is its selected index, and its text is
 * the type string sent to getInfoByType, with index 0 standing for every type.
 */
internal val tabs = arrayOf("全部", "PDF", "DOCX", "XLSX", "PPTX", "TXT")

/**
 * TopAppBar is an experimental Material 3 API, so the opt-in is needed for this function to
 * compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConversionRecordScreen(
    recordViewModel: RecordViewModel,
    onItemClicked: (String) -> Unit,
    onRenameClick: (String, String) -> Unit,
    onDeleteClick: (String) -> Unit,
    onShareClick: (String) -> Unit,
) {
    // Decides which dialog is open; both dialogs below compare against it, so at most one is shown
    // at a time.
    val dialogType by recordViewModel.dialogType.collectAsStateWithLifecycle()
    // Kept with remember rather than rememberSaveable, so the screen returns to tab 0 when the
    // activity is recreated.
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    // Both branches pass the selected tab's title, so choosing tab 2 asks for "DOCX". The list
    // starts empty until the flow first emits, so the empty-list placeholder can appear briefly.
    val fileInfo by
        recordViewModel
            .getInfoByType(
                if (tabs[selectedTabIndex.intValue] != "全部") tabs[selectedTabIndex.intValue]
                else "全部",
            )
            .collectAsStateWithLifecycle(initialValue = listOf())
    // The path stored by the last showDialog call; the dialogs' confirm actions read it, so it
    // must be set before either dialog opens.
    val clickFilePath by recordViewModel.filePath.collectAsStateWithLifecycle()
    // Text typed into the rename dialog, shared between its value and its callbacks; it lives here
    // so it survives the dialog's visibility changes.
    val newFileName = remember { mutableStateOf("") }

    // Both dialogs sit in the Scaffold content, so they are composed on every tab and shown only
    // by the dialogType checks.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // The title Column fills the app bar, and the Text centres itself
                        // horizontally with its own padding.
                        Text(
                            text = "转换记录",
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 25.dp, vertical = 15.dp),
                            fontSize = 24.sp,
                            textAlign = TextAlign.Center,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                },
                colors =
                    TopAppBarDefaults.topAppBarColors(
                        containerColor = ScaffoldBackgroundColor,
                        titleContentColor = primary,
                    ),
            )
        },
        containerColor = ScaffoldBackgroundColor,
    ) { innerPadding ->
        AlertDialogWithButtons(
            openAlertDialog = dialogType == RecordDialogType.DELETE,
            dialogText = "确定删除此条记录吗",
            onDismissRequest =
                { recordViewModel.dismissDialog() },
            onConfirmation =
                {
                    onDeleteClick(clickFilePath)
                },
        )
        // An empty name is ignored and the dialog stays open. A non-empty name is forwarded with
        // the stored path, then the field is cleared. Dismissing also clears it, so each rename
        // starts blank.
        RenameDialog(
            openDialog = dialogType == RecordDialogType.RENAME,
            value = newFileName.value,
            onValueChange = { newValue -> newFileName.value = newValue },
            onDismissRequest =
                {
                    recordViewModel.dismissDialog()
                    newFileName.value = ""
                },
            onConfirmation =
                {
                    val rename = newFileName.value
                    if (rename.isNotEmpty()) {
                        onRenameClick(clickFilePath, rename)
                        newFileName.value = ""
                    }
                },
        )
        // The Box stacks the diagonal band under the white Surface; the Surface's 15 dp side and
        // top padding leaves the band visible around its rounded top corners.
        Box(
            modifier =
                Modifier.fillMaxSize().padding(innerPadding),
        ) {
            // 顶部斜切的双色背景
            Canvas(
                modifier = Modifier.fillMaxWidth().height(60.dp),
                "",
            ) {
                // Upper-left triangle with corners at (0,0), (0,h) and (w,0), drawn in the
                // background colour; on a 1080 by 180 px canvas its hypotenuse runs from (0,180)
                // to (1080,0).
                drawPath(
                    androidx.compose.ui.graphics.Path().apply {
                        moveTo(0f, 0f)
                        lineTo(0f, size.height)
                        lineTo(size.width, 0f)
                        close()
                    },
                    color = ScaffoldBackgroundColor
                )
                // Lower-right triangle with corners at (0,h), (w,h) and (w,0). It shares that
                // hypotenuse, so the two fills meet along the diagonal with no gap.
                drawPath(
                    androidx.compose.ui.graphics.Path().apply {
                        moveTo(0f, size.height)
                        lineTo(size.width, size.height)
                        lineTo(size.width, 0f)
                        close()
                    },
                    color = primary
                )
            }
            // Only the top corners are rounded because the Surface runs to the bottom edge.
            Surface(
                modifier = Modifier.fillMaxSize()
                    .padding(start = 15.dp, end = 15.dp, top = 15.dp),
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
                color = Color.White,
            ) {
                // The tabs sit above the list in one column, so the list gets the height that
                // remains below the TabRow.
                Column(modifier = Modifier.fillMaxSize()) {
                    // Tapping a tab only updates selectedTabIndex. The resulting recomposition is
                    // what makes the screen request the new type's flow.
                    TabRow(
                        selectedTabIndex = selectedTabIndex.intValue,
                        containerColor = Color.White,
                    ) {
                        tabs.forEachIndexed { index, title ->
                            Tab(
                                selected = selectedTabIndex.intValue == index,
                                onClick = { selectedTabIndex.intValue = index },
                                text = { Text(title) },
                            )
                        }
                    }
                    // Rename and delete are routed to showDialog, not straight to the screen's own
                    // callbacks, so those callbacks fire only after the user confirms. Item clicks
                    // and sharing pass through unchanged.
                    RecordContent(
                        list = fileInfo,
                        onItemClicked = onItemClicked,
                        onRenameClick = { path ->
                            recordViewModel.showDialog(path, RecordDialogType.RENAME)
                        },
                        onDeleteClick = { path ->
                            recordViewModel.showDialog(path, RecordDialogType.DELETE)
                        },
                        onShareClick = onShareClick,
                    )
                }
            }
        }
    }
}

/**
 * 转换记录列表，列表为空时显示占位图
 */
@Composable
internal fun RecordContent(
    list: List<RecordEntity>,
    modifier: Modifier = Modifier,
    onItemClicked: (String) -> Unit,
    onRenameClick: (String) -> Unit,
    onDeleteClick: (String) -> Unit,
    onShareClick: (String) -> Unit,
) {
    // A non-empty list shows the records; an empty one shows a centred placeholder image instead.
    if (list.isNotEmpty()) {
        LazyColumn(
            modifier = modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp),
        ) {
            // fileName is the item key, so the records in one list must have distinct file names,
            // because LazyColumn rejects duplicate keys. Grouping by fileSuffix as contentType
            // lets compositions be reused between rows of the same suffix.
            items(
                items = list,
                key = { record -> record.fileName },
                contentType = { record -> record.fileSuffix },
            ) { record ->
                FileRecordItem(
                    entity = record,
                    onItemClicked =
                        {
                            onItemClicked(record.filePath)
                        },
                    onRenameClick =
                        {
                            onRenameClick(record.filePath)
                        },
                    onDeleteClick =
                        {
                            onDeleteClick(record.filePath)
                        },
                    onShareClick =
                        {
                            onShareClick(record.filePath)
                        },
                )
            }
        }
    } else Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Image(
        painter = painterResource(id = R.mipmap.module_pdf_img12),
        contentDescription = null,
        modifier = Modifier.size(300.dp).padding(16.dp),
        contentScale = ContentScale.Crop
    ) }
}

/**
 * 文件记录 Item
 * - 显示文件类型图标
 * - 文件名
 * - 文件大小
 * - 文件更新时间
 * - 点击事件
 * - 操作菜单(重命名、删除、分享)
 * @param entity RecordEntity
 * @param onItemClicked () -> Unit
 * @param onRenameClick () -> Unit
 * @param onDeleteClick () -> Unit
 * @param onShareClick () -> Unit
 */
@Composable
internal fun FileRecordItem(
    entity: RecordEntity,
    onItemClicked: () -> Unit,
    onRenameClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onShareClick: () -> Unit
) {
    // Each row owns its menu state. Because rows are keyed by fileName, that state stays with the
    // record when the list reorders.
    val isExpanded = remember { mutableStateOf(false) }

    // The whole fixed-height card is clickable, and the menu button inside it handles its own
    // taps.
    Surface(
        onClick = { onItemClicked() },
        modifier =
            Modifier
                .fillMaxWidth()
                .height(100.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
    ) {
        // The icon, the text column and the menu button sit in a single row, vertically centred.
        Row(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // The drawable is chosen from the record's suffix by ImageSky.getShowImage and
            // stretched to fill a 48 dp square.
            Image(
                painter =
                    painterResource(
                        ImageSky.getShowImage(
                            fileNameExtension = entity.fileSuffix
                        ),
                    ),
                contentDescription = null,
                modifier =
                    Modifier
                        .size(48.dp),
                contentScale = ContentScale.FillBounds,
            )
            // weight(1f) gives the text column all the width left beside the icon and the menu
            // button, which is what lets a long name be cut off in the Text below.
            Column(
                modifier = Modifier.fillMaxHeight().padding(horizontal = 10.dp).weight(1.0f),
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.Start,
            ) {
                // The name is kept to one line with an ellipsis, so the 100 dp card height never
                // grows.
                Text(
                    text = entity.fileName,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
                // Time and size sit side by side, and their facing paddings put 16 dp between
                // them.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    Text(
                        text = entity.fileTime,
                        fontSize = 14.sp,
                        color = Color.Gray,
                        modifier = Modifier.padding(end = 8.dp)
                    )
                    Text(
                        text = entity.fileSize,
                        fontSize = 14.sp,
                        color = Color.Gray,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }
            // Each wrapper runs the action first and then collapses the menu, so the menu closes
            // after a rename or delete dialog has been requested.
            DropdownMenuContent(
                isExpanded = isExpanded,
                onRenameClick = {
                    onRenameClick.invoke()
                    isExpanded.value = false
                },
                onDeleteClick = {
                    onDeleteClick()
                    isExpanded.value = false
                },
                onShareClick = {
                    onShareClick.invoke()
                    isExpanded.value = false
                },
            )
        }
    }
}

/**
 * The IconButton opens the menu through the shared isExpanded state. Taps on the menu items only
 * invoke the callbacks, and closing the menu after a choice is left to the wrappers the caller
 * passes in.
 */
@Composable
private fun DropdownMenuContent(
    isExpanded: MutableState<Boolean>,
    onRenameClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onShareClick: () -> Unit,
) {
    // One colour is used for every item's label and icon.
    val iconTextColor = CategoryIndicatorColor
    // Wrapping the button and the menu in one Box anchors the DropdownMenu to the button's
    // position.
    Box {
        IconButton(
            onClick = { isExpanded.value = true },
            content = {
                Icon(
                    painter = painterResource(id = R.drawable.module_pdf_ic_dots_24px),
                    contentDescription = null,
                    tint = CategoryIndicatorColor,
                    modifier = Modifier.fillMaxSize().padding(5.dp)
                )
            }
        )
        // The menu shows whenever isExpanded is true. A tap outside resets it to false through
        // onDismissRequest.
        DropdownMenu(
            expanded = isExpanded.value,
            onDismissRequest = { isExpanded.value = false },
            modifier = Modifier.background(Color.White)
        ) {
            // Rename item: it invokes the callback and does not close the menu itself.
            DropdownMenuItem(
                text = {
                   Text("重新命名", color = iconTextColor)
                },
                onClick = {
                    onRenameClick.invoke()
                },
                leadingIcon = {
                    Icon(
                        painter = painterResource(id = R.drawable.module_pdf_ic_draw_24px),
                        contentDescription = null,
                        tint = iconTextColor
                    )
                }
            )
            // Delete item: it only requests deletion, and the confirmation dialog is driven by the
            // screen's dialogType.
            DropdownMenuItem(
                text = {
                    Text("删除", color = iconTextColor)
                },
                onClick = {
                    onDeleteClick()
                },
                leadingIcon = {
                    Icon(
                        painter = painterResource(id = R.drawable.module_pdf_ic_remove_24px),
                        contentDescription = null,
                        tint = iconTextColor
                    )
                }
            )
            // Share item: it is forwarded unchanged, and the screen passes it to the caller with
            // no dialog.
            DropdownMenuItem(
                text = {
                    Text("分享", color = iconTextColor)
                },
                onClick = {
                    onShareClick.invoke()
                },
                leadingIcon = {
                    Icon(
                        painter = painterResource(id = R.drawable.module_pdf_outline_share_24),
                        contentDescription = null,
                        tint = iconTextColor
                    )
                }
            )
        }
    }
}

/**
 * Builds the screen with a view model from viewModel() and empty callbacks, so tabs and menus work
 * but confirmations and clicks have no effect beyond the view model.
 */
@Composable
private fun ConversionRecordPreview() {
    // The positional lambdas map to item click, rename (path, new name), delete and share, in that
    // order.
    ConversionRecordScreen(viewModel(), {}, { _, _ -> }, {}, {})
}
