/*
 * Builds stateless Compose dialogs for confirming an action, entering a password or a new name,
 * showing conversion progress and reporting where a file was saved. Each public dialog draws only
 * while its open flag is true and forwards the caller's callbacks unchanged. The Card-based
 * dialogs put a separate content composable inside a Dialog, and those content composables can
 * also be used on their own. Text and visibility stay with the caller, which must update the value
 * in onValueChange and clear the open flag itself, because no button here closes a dialog.
 */
package com.example.module_zqc_pdf_converter.ui_composable.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.delay

/**
 * Shows a Material3 AlertDialog with the given text, an optional icon, and confirm and cancel
 * buttons. Clicking outside the dialog, pressing back and clicking cancel all call the same
 * onDismissRequest.
 */
@Composable
fun AlertDialogWithButtons(
    openAlertDialog: Boolean,
    dialogText: String,
    icon: (@Composable () -> Unit)? = null,
    onDismissRequest: () -> Unit,
    onConfirmation: () -> Unit,
){
    // When the flag is false nothing is composed, so closing the dialog means setting
    // openAlertDialog to false in onDismissRequest or onConfirmation.
    if (openAlertDialog) {
        AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = {
                FilledTonalButton(
                    onClick = onConfirmation,
                    colors = ButtonDefaults.filledTonalButtonColors(),) {
                    Text(text = "确定")
                }
            },
            modifier = Modifier.padding(8.dp),
            dismissButton = {
                TextButton(
                    onClick = { onDismissRequest() }
                ) {
                    Text(text = "取消")
                }
            },
            icon = icon,
            text = {
                Text(
                    text = dialogText,
                    fontSize = 16.sp,
                )
            },
            containerColor = Color.White
        )
    }
}


/**
 * Password prompt whose field shows value and reports edits through onValueChange, so typing has
 * no visible effect unless the caller stores the new text and passes it back.
 */
@Composable
fun EnterPasswordDialog(
    openDialog: Boolean,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit = {},
    onConfirmation: () -> Unit,
) {
    if (openDialog) {
        // The content has no cancel button, so back or an outside tap is the only way out, and
        // with the default empty lambda that does nothing unless the caller closes the dialog.
        Dialog(onDismissRequest = onDismissRequest) {
            // The caller's modifier comes first, so its settings apply before the appended
            // wrapContentSize and 16.dp padding.
            Card(
                modifier = modifier
                    .wrapContentSize()
                    .padding(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White
                )
            ) {
                EnterPasswordDialogContent(
                    value = value,
                    onValueChange = onValueChange,
                    onConfirmation = onConfirmation
                )
            }
        }
    }
}

/**
 * Rename prompt laid out like the password dialog, but with a plain text field and its own cancel
 * button.
 */
@Composable
fun RenameDialog(
    openDialog: Boolean,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit = {},
    onConfirmation: () -> Unit,
) {
    if (openDialog) {
        Dialog(onDismissRequest = onDismissRequest) {
            Card(
                modifier = modifier
                    .wrapContentSize()
                    .padding(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White
                )
            ) {
                // The cancel button gets the same onDismissRequest as the Dialog, so cancelling
                // and tapping outside behave the same way.
                RenameDialogContent(
                    value = value,
                    onValueChange = onValueChange,
                    onConfirmation = onConfirmation,
                    onDismissRequest = onDismissRequest
                )
            }
        }
    }
}

/**
 * Shows progress plus a caption followed by one to three dots that cycle every half second.
 */
@Composable
fun DownloadProgressIndicatorDialog(
    openDialog: Boolean,
    progress: Float,
    baseDialogText: String,
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit = {},
) {
    //文本后面循环变化的点
    var dotsText by remember { mutableStateOf("") }
    // Keyed on Unit, the loop starts once when this composable enters composition, whether or not
    // openDialog is true. It is cancelled when the composable leaves composition.
    LaunchedEffect(Unit) {
        var dotCount = 0
        while (true) {
            delay(500)
            // Cycles 0→1→2→3→1, so dotsText goes ".", "..", "...", "." and stays empty for the
            // first 500 ms.
            dotCount = (dotCount % 3) + 1
            dotsText = ".".repeat(dotCount)
        }
    }

    // Only visibility depends on openDialog. The dot animation keeps running underneath while the
    // flag is false.
    if (openDialog) {
        Dialog(onDismissRequest = onDismissRequest) {
            Card(
                modifier = modifier
                    .wrapContentSize()
                    .padding(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            ) {
                DownloadProgressContent(
                    progress = progress,
                    baseDialogText = baseDialogText,
                    dotsText = dotsText
                )
            }
        }
    }
}

/**
 * Reports a finished conversion with the saved path. onPreview is the only action, and dismissal
 * relies on the caller's onDismissRequest.
 */
@Composable
fun SuccessDialog(
    openDialog: Boolean,
    filePath: String,
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit = {},
    onPreview: () -> Unit,
) {
    if (openDialog) {
        Dialog(onDismissRequest = onDismissRequest) {
            Card(
                modifier = modifier
                    .wrapContentSize()
                    .padding(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            ) {
                SuccessDialogContent(
                    filePath = filePath,
                    onPreview = onPreview
                )
            }
        }
    }
}

@Composable
fun EnterPasswordDialogContent(
    value: String,
    onValueChange: (String) -> Unit,
    onConfirmation: () -> Unit,
) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(text = "该文件已加密，请输入密码", fontSize = 16.sp)
        // PasswordVisualTransformation only masks what is drawn. The value passed to onValueChange
        // is still the typed text.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            label = { Text("密码") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
        // Confirming does not check the field, so an empty password reaches onConfirmation as is.
        Button(onClick = onConfirmation, modifier = Modifier.align(Alignment.End)) { Text("确定") }
    }
}

@Composable
fun RenameDialogContent(
    value: String,
    onValueChange: (String) -> Unit,
    onConfirmation: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(text = "重新命名", fontSize = 16.sp)
        // singleLine keeps the new name on one line, but the text is not checked here.
        OutlinedTextField(value = value, onValueChange = onValueChange, label = { Text("新名称") }, singleLine = true)
        Row(Modifier.align(Alignment.End)) {
            TextButton(onClick = onDismissRequest) { Text("取消") }
            Button(onClick = onConfirmation) { Text("确定") }
        }
    }
}

@Composable
fun DownloadProgressContent(
    progress: Float,
    baseDialogText: String,
    dotsText: String,
) {
    Column(Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        DownloadProgressIndicator(progress)
        // The caption and dots are joined with no separator, so "正在转换中" plus ".." is drawn as
        // "正在转换中..".
        Text(text = baseDialogText + dotsText, fontSize = 16.sp)
    }
}

@Composable
fun SuccessDialogContent(
    filePath: String,
    onPreview: () -> Unit,
) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(text = "转换成功", fontSize = 18.sp)
        // The path is shown exactly as given, with no shortening or escaping.
        Text(text = "文件已保存至：$filePath", fontSize = 14.sp, color = Color.Gray)
        Button(onClick = onPreview, modifier = Modifier.align(Alignment.End)) { Text("预览") }
    }
}

/**
 * Each preview renders its dialog already open, with empty text and no-op callbacks, so the layout
 * can be viewed without any state.
 */
@Preview
@Composable
private fun DialogWithButtonsPreview(){
    AlertDialogWithButtons(openAlertDialog = true, dialogText = "确定开始转换吗", onDismissRequest = {}, onConfirmation = {})
}


@Preview
@Composable
private fun PasswordDialogPreview() {
    EnterPasswordDialog(
        openDialog = true,
        value = "",
        onValueChange = {},
        onConfirmation = {}
    )
}

@Preview
@Composable
private fun RenameDialogPreview() {
    RenameDialog(
        openDialog = true,
        value = "",
        onValueChange = {},
        onConfirmation = {}
    )
}

@Preview
@Composable
private fun ProgressDialogPreview() {
    // A fixed 0.7f shows the indicator partly filled, while the dots still animate through the
    // LaunchedEffect loop.
    DownloadProgressIndicatorDialog(
        openDialog = true,
        progress = 0.7f,
        baseDialogText = "正在转换中",
        onDismissRequest = {}
    )
}

@Preview
@Composable
private fun SuccessDialogPreview() {
    SuccessDialog(
        openDialog = true,
        filePath = "C:////",
        onPreview = {}
    )
}
