/*
 * Lays out a tab bar above the record list in one full-size column, and is called like a
 * composable through operator invoke. The tab bar gets the shared mutable selectedTabIndex, and
 * the list reads fileInfo.value during composition, so a change to that state recomposes this
 * content. Item and share clicks go straight to the caller's callbacks. Rename and delete clicks
 * go to handlers built around recordViewModel.
 */
package com.example.module_zqc_pdf_converter.mvi.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.module_zqc_pdf_converter.mvi.vm.RecordViewModel
import com.example.module_zqc_pdf_converter.room.entity.RecordEntity
import com.example.module_zqc_pdf_converter.ui_composable.component.CustomTabLayout

/**
 * 一个 Composable 函数，代表一个记录屏幕的内容。
 * 它接收选定的标签索引、点击处理器、文件信息和记录视图模型作为参数。
 *
 * @param selectedTabIndex 可变的 Int 状态，表示当前选定的标签索引。
 * @param onItemClicked 点击记录项时的回调函数。
 * @param onShareClick 分享按钮点击时的回调函数。
 * @param fileInfo 文件信息列表的状态。
 * @param recordViewModel 记录视图模型，用于处理记录的业务逻辑。
 */
class TabsAndRecordContent(
    private val selectedTabIndex: MutableIntState,
    private val onItemClicked: (String) -> Unit,
    private val onShareClick: (String) -> Unit,
    private val fileInfo: State<List<RecordEntity>>,
    private val recordViewModel: RecordViewModel
) {

    /**
     * 在 Compose UI 中绘制标签页与记录列表。
     */
    @Composable
    operator fun invoke() {
        // The list has weight(1f), so it takes all the height left below the tab bar. Both
        // handlers are built anew on each recomposition.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // 标签页布局
            CustomTabLayout(
                tabs = tabs,
                modifier = Modifier.padding(vertical = 12.dp),
                selectedTabIndex = selectedTabIndex
            )

            // 记录内容显示
            RecordContent(
                list = fileInfo.value,
                modifier = Modifier.weight(1f),
                onItemClicked = onItemClicked,
                onRenameClick = ItemRenameHandler(recordViewModel),
                onDeleteClick = ItemDeleteHandler(recordViewModel),
                onShareClick = onShareClick
            )
        }
    }
}
