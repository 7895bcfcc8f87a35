// Replacement for lib_base's permission helper: runs a block once the storage access it needs is granted,
// else explains why (title, message) and asks for it.
package com.torvato.lib_base.utils.permissionUtilXX

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

object AllowPermissionUseCase {

    /** All-files access (MANAGE_EXTERNAL_STORAGE from Android 11, READ_EXTERNAL_STORAGE before). */
    fun invoke(activity: ComponentActivity, title: String, message: String, block: () -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return withPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, title, message, block)
        }
        if (Environment.isExternalStorageManager()) return block()
        val settings = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.packageName))
        explain(activity, title, message, ActivityResultContracts.StartActivityForResult(), settings) {
            if (Environment.isExternalStorageManager()) block()
        }
    }

    /** The media library (READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE before). */
    fun useGallery(activity: ComponentActivity, title: String, message: String, block: () -> Unit) {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else Manifest.permission.READ_EXTERNAL_STORAGE
        withPermission(activity, permission, title, message, block)
    }

    private fun withPermission(activity: ComponentActivity, permission: String, title: String, message: String, block: () -> Unit) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return block()
        explain(activity, title, message, ActivityResultContracts.RequestPermission(), permission) { granted ->
            if (granted) block()
        }
    }

    private fun <I, O> explain(
        activity: ComponentActivity, title: String, message: String,
        contract: ActivityResultContract<I, O>, input: I, onResult: (O) -> Unit
    ) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton("取消", null)
            .setPositiveButton("去开启") { _, _ ->
                val key = "permission_" + System.nanoTime()
                lateinit var launcher: androidx.activity.result.ActivityResultLauncher<I>
                launcher = activity.activityResultRegistry.register(key, contract) {
                    launcher.unregister()
                    onResult(it)
                }
                launcher.launch(input)
            }
            .show()
    }
}
