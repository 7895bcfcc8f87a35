/*
 * The conversion screen shows a file card and runs a dialog sequence held in the view model's
 * dialogType state. A size check opens a confirm alert. Confirming checks whether the PDF is
 * encrypted, which leads either to a password dialog or straight to the progress dialog. The
 * success dialog shows the saved path with a preview action. ConversionScreen collects the dialog
 * type, progress and saved path from ConversionViewModel and passes them, with a locally held
 * password, to DialogContent, while the actual conversion is left to the caller's
 * onConversionClick.
 */
package com.example.module_zqc_pdf_converter.mvi.screen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.module_zqc_pdf_converter.entity.FileInfo
import com.example.module_zqc_pdf_converter.mvi.vm.ConversionViewModel
import com.example.module_zqc_pdf_converter.type.DialogType
import com.example.module_zqc_pdf_converter.ui_composable.component.AlertDialogWithButtons
import com.example.module_zqc_pdf_converter.ui_composable.component.DownloadProgressIndicatorDialog
import com.example.module_zqc_pdf_converter.ui_composable.component.EnterPasswordDialog
import com.example.module_zqc_pdf_converter.ui_composable.component.MyTopBar
import com.example.module_zqc_pdf_converter.ui_composable.component.SuccessDialog
import com.example.module_zqc_pdf_converter.ui_composable.theme.ScaffoldBackgroundColor
import com.example.module_zqc_pdf_converter.utils.ToastUtils
import java.io.File

/**
 *   转换界面
 */
@Composable
fun ConversionScreen(
    conversionViewModel: ConversionViewModel,
    title: String,
    fileInfo: FileInfo,
    onBackClick: () -> Unit,
    onConversionClick: (fileInfo: FileInfo, password: String) -> Unit,
    onPreview: (String) -> Unit,
) {
    val context = LocalContext.current
    val dialogType by conversionViewModel.dialogType.collectAsStateWithLifecycle()
    val progress by conversionViewModel.progress.collectAsStateWithLifecycle()
    val saveSuccessFilePath by conversionViewModel.saveSuccessFilePath.collectAsStateWithLifecycle()
    // The password lives only in this composition; remember keeps it across recompositions so the
    // password dialog's field and onConversionClick see the same text.
    var password by remember { mutableStateOf("") }
    // The limit is 8 * 1024 * 1024 = 8,388,608 bytes, so a 9,000,000-byte file gets the toast and
    // only smaller files reach the alert; File.length() returns 0 for a path that does not exist,
    // which also passes.
    val startTransform = {
        if (File(fileInfo.filePath).length() < 8 * 1024 * 1024) {
            conversionViewModel.showDialog(DialogType.ALERT)
        } else ToastUtils.showShortToast(context, "抱歉，暂不支持转换单个大于8MB的文件")
    }
    // The dialogs are placed inside the scaffold content; the onPreview lambda reads
    // saveSuccessFilePath from the composition that created it, and it is rebuilt each time the
    // collected path changes.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            MyTopBar(title = title, onBackClick = onBackClick)
        },
        containerColor = ScaffoldBackgroundColor,
    ) { innerPadding ->
        DialogContent(
            conversionViewModel,
            title,
            dialogType,
            fileInfo,
            password,
            onValueChange = { password = it },
            progress,
            saveSuccessFilePath,
            onConversionClick = { onConversionClick(fileInfo, password) },
            onPreview = { onPreview(saveSuccessFilePath) }
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // The 60dp band drawn by drawConversionCanvas sits under the white Surface, which
            // starts 15dp lower, so the rounded card overlaps the band.
            Canvas(Modifier.fillMaxWidth().height(60.dp), "") {
                drawConversionCanvas(this)
            }
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 15.dp, top = 15.dp, end = 15.dp),
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
                color = Color.White,
            ) {
                // The content gets startTransform, so starting a conversion from the card always
                // goes through the size check first.
                ConversionScreenContent(fileInfo, title, startTransform, context)
            }
        }
    }
}

/**
 * Each DialogType maps to at most one dialog, and the shown flag is always true because the when
 * branch alone decides whether a dialog exists.
 */
@Composable
private fun DialogContent(
    conversionViewModel: ConversionViewModel,
    title: String,
    dialogType: DialogType,
    fileInfo: FileInfo,
    password: String,
    onValueChange: (String) -> Unit,
    progress: Float,
    saveSuccessFilePath: String,
    onConversionClick: () -> Unit,
    onPreview: () -> Unit,
) {
    val context = LocalContext.current
    when (dialogType) {
        DialogType.SUCCESS -> SuccessDialog(
            true, saveSuccessFilePath,
            onDismissRequest = { conversionViewModel.dismissDialog() }, onPreview = onPreview
        )

        DialogType.PROGRESSING -> DownloadProgressIndicatorDialog(
            true, progress,
            baseDialogText = "正在转换中",
        )

        // The alert is dismissed right after the encryption check is requested; the check's
        // callback then picks the next dialog through showDialog.
        DialogType.ALERT -> AlertDialogWithButtons(
            true, "确定开始转换吗",
            onDismissRequest = { conversionViewModel.dismissDialog() },
            onConfirmation = {
                conversionViewModel.checkIfPdfIsPasswordProtected(
                    fileInfo.filePath
                ) { isPasswordProtected ->
                    // Encrypted files ask for the password first, others start right away
                    if (isPasswordProtected) {
                        conversionViewModel.showDialog(DialogType.PASSWORD)
                    } else {
                        onConversionClick()
                        // The conversion callback is invoked before the progress dialog is
                        // requested, both in this branch and after password entry.
                        conversionViewModel.showDialog(DialogType.PROGRESSING)
                    }
                }
                conversionViewModel.dismissDialog()
            }
        )

        DialogType.PASSWORD -> {
            // On confirmation, onConversionClick passes the password held in ConversionScreen,
            // then the password dialog is closed and the progress dialog is requested.
            EnterPasswordDialog(
                true, password, onValueChange, onDismissRequest = {
                    conversionViewModel.dismissDialog()
                }, onConfirmation = {
                    onConversionClick()
                    conversionViewModel.dismissDialog()
                    conversionViewModel.showDialog(DialogType.PROGRESSING)
                }
            )
        }

        // NONE and any other type render no dialog.
        DialogType.NONE -> {}
        else -> {}
    }
}

@Preview
@Composable
private fun ConversionScreenPreview() {
    val fileInfo = FileInfo(
        "第一行代码Android第3版本.pdf", "",
        "20.56MB", "2024-1-11 17:49:35"
    )
    // The preview gets its own ConversionViewModel from viewModel(), and all callbacks are no-ops,
    // so the dialogs only change through the view model's own state.
    val conversionViewModel = viewModel<ConversionViewModel>()
    ConversionScreen(conversionViewModel, "PDF转图片", fileInfo,
        {}, { _: FileInfo, _: String -> }) { }
}
