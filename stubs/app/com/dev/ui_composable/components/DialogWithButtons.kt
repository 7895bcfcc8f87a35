// Replacement for ui_composable's confirm dialog: a text with a confirm and a dismiss button.
package com.dev.ui_composable.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun DialogWithButtons(
    open: Boolean,
    text: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    if (open) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = onConfirm) { Text("确定") } },
            dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
            text = { Text(text) },
        )
    }
}
