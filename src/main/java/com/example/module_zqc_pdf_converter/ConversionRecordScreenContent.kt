/*
 * Connects the conversion-record screen to RecordViewModel and its host fragment. Each callback
 * passed to ConversionRecordScreen forwards a file path to the view model. The rename callback
 * also forwards the new name. Sharing goes through FileOpenUtil using the fragment's context.
 */
package com.example.module_zqc_pdf_converter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.module_zqc_pdf_converter.entity.FileInfo
import com.example.module_zqc_pdf_converter.mvi.screen.ConversionRecordScreen
import com.example.module_zqc_pdf_converter.mvi.vm.RecordViewModel

@Composable
fun ConversionRecordScreenContent(
    recordViewModel: RecordViewModel,
    fragment: ConversionRecordFragment,
) {

    // Deletion runs in the view model's scope and closes the delete dialog once it is done.
    val deleteItem: (String) -> Unit = { filePath ->
        recordViewModel.deleteRecord(filePath)
    }

    // The arguments arrive as path, then new name, which is the same order renameRecord takes
    // them.
    val renameItem: (String, String) -> Unit = { filePath, newName ->
        recordViewModel.renameRecord(filePath, newName)
    }

    // Taps on an item are wired to this callback, which passes the item's path to the view model's
    // checkItem.
    val checkItem: (String) -> Unit = { filePath ->
        recordViewModel.checkItem(filePath)
    }

    // Remembered per fragment so recomposition reuses the same callback
    val preview: (FileInfo) -> Unit = remember(fragment) {
        { fileInfo ->
            fragment.remote!!.download(
                context = fragment.requireContext(),
                url = fileInfo.filePath, name = fileInfo.fileName
            ) {
                FileOpenUtil.openFile(
                    fragment.requireContext(),
                    it
                )
            }
        }
    }

    // requireContext throws if the fragment is not attached, so sharing works only while the
    // fragment is attached.
    val shareItem: (String) -> Unit = { filePath ->
        FileOpenUtil.shareFile(fragment.requireContext(), filePath)
    }

    ConversionRecordScreen(
        recordViewModel,
        onItemClicked = checkItem,
        onRenameClick = renameItem,
        onDeleteClick = deleteItem,
        onShareClick = shareItem
    )
}
