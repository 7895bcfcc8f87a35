package com.example.module_zqc_pdf_converter.mvi.screen

import com.example.module_zqc_pdf_converter.mvi.vm.RecordViewModel
import com.example.module_zqc_pdf_converter.room.entity.RecordEntity
import com.example.module_zqc_pdf_converter.type.RecordDialogType

/** Asks to rename the record at a path: the rename dialog opens for it. */
class ItemRenameHandler(private val recordViewModel: RecordViewModel) : (String) -> Unit {
    override fun invoke(filePath: String) = recordViewModel.showDialog(filePath, RecordDialogType.RENAME)
}

/** Asks to delete the record at a path: the delete confirm opens for it. */
class ItemDeleteHandler(private val recordViewModel: RecordViewModel) : (String) -> Unit {
    override fun invoke(filePath: String) = recordViewModel.showDialog(filePath, RecordDialogType.DELETE)
}

/** A list item's action: hands the item's file path to [action]. */
open class ItemAction(private val action: (String) -> Unit, private val record: RecordEntity) : () -> Unit {
    override fun invoke() = action(record.filePath)
}

class ItemClickAction(action: (String) -> Unit, record: RecordEntity) : ItemAction(action, record)

class ItemRenameAction(action: (String) -> Unit, record: RecordEntity) : ItemAction(action, record)

class ItemDeleteAction(action: (String) -> Unit, record: RecordEntity) : ItemAction(action, record)

class ItemShareAction(action: (String) -> Unit, record: RecordEntity) : ItemAction(action, record)
