package com.example.module_zqc_pdf_converter.mvi.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.module_zqc_pdf_converter.room.entity.RecordEntity

/**
 * 构建记录项列表的Lambda表达式。
 * 用于显示文件记录列表，并为每个记录项设置点击、重命名、删除和分享事件。
 * @param items 文件记录列表。
 * @return 返回一个用于构建LazyColumn内容的Lambda表达式。
 */
fun RecordItemContent(
    items: List<RecordEntity>,
    onItemClicked: (String) -> Unit,
    onRenameClick: (String) -> Unit,
    onDeleteClick: (String) -> Unit,
    onShareClick: (String) -> Unit
): (@Composable LazyItemScope.(index: Int) -> Unit) =
    {
        val data = items[it]
        FileRecordItem(data,
            ItemClickAction(onItemClicked, data),
            ItemRenameAction(onRenameClick, data),
            ItemDeleteAction(onDeleteClick, data),
            ItemShareAction(onShareClick, data)
        )
    }
