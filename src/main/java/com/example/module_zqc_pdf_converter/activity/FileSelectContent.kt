/*
 * Shows the files that a ConversionViewModel publishes, under a top bar whose back button finishes
 * the hosting activity, and passes a tapped file to a handler that the caller supplies.
 * OtherToPdfSelectContent wires this list to OtherToPdfSelectActivity: it reads that activity's
 * view model, title and file type, and opens ConversionActivity for the tapped file. The list is
 * read from pdfFilesData while the lifecycle is at least started, and each new emission redraws
 * the rows.
 */
package com.example.module_zqc_pdf_converter.activity

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.module_zqc_pdf_converter.entity.FileInfo
import com.example.module_zqc_pdf_converter.mvi.screen.FileInfoRow
import com.example.module_zqc_pdf_converter.mvi.vm.ConversionViewModel
import com.example.module_zqc_pdf_converter.ui_composable.component.MyTopBar
import com.example.module_zqc_pdf_converter.ui_composable.theme.ScaffoldBackgroundColor

@Composable
internal fun OtherToPdfSelectContent(activity: OtherToPdfSelectActivity, context: Context) {
    // Passes 1 to ConversionActivity.go, where PdfToOtherSelectActivity passes 0; context is used
    // only to start the next activity.
    FileSelectContent(activity, activity.conversionViewModel, activity.titleText) { fileInfo ->
        ConversionActivity.go(context, 1, activity.titleText, activity.fileType, fileInfo)
    }
}

/** The files that the view model found; a tap hands one to [onFileClick]. */
@Composable
internal fun FileSelectContent(
    activity: Activity,
    conversionViewModel: ConversionViewModel,
    title: String,
    onFileClick: (FileInfo) -> Unit,
) {
    // Holds emptyList() until the flow first emits, so the empty-state text shows until then.
    val files by conversionViewModel.pdfFilesData.collectAsStateWithLifecycle(emptyList())
    Scaffold(
        topBar = { MyTopBar(title = title, onBackClick = { activity.finish() }) },
        containerColor = ScaffoldBackgroundColor,
    ) { innerPadding ->
        if (files.isEmpty()) {
            // Drawn together with the LazyColumn below, not instead of it. With no files the
            // column has no rows, so only this centred text is visible.
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                Text("没有找到文件", color = Color.Gray)
            }
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(15.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keying rows by filePath keeps each row's state with its file when the list reorders.
            // Compose needs unique keys, so two entries with the same path would throw.
            items(files, key = { it.filePath }) { fileInfo ->
                Surface(
                    onClick = { onFileClick(fileInfo) },
                    shape = RoundedCornerShape(12.dp),
                    color = Color.White,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The same row composable is used on the conversion page, so changing its
                    // layout changes both screens.
                    FileInfoRow(fileInfo)
                }
            }
        }
    }
}
