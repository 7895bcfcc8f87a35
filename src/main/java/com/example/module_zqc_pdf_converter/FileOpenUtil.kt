/*
 * Builds a content URI for a local path with a MIME type guessed from the extension, then starts a
 * chooser to view or to share it.
 */
package com.example.module_zqc_pdf_converter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

/** Hands a local file to other apps through the app's FileProvider. */
object FileOpenUtil {

    fun openFile(context: Context, path: String) {
        // NEW_TASK lets a context that is not an activity start the chooser.
        context.startActivity(Intent.createChooser(intent(context, path, Intent.ACTION_VIEW), "打开方式")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun shareFile(context: Context, path: String) {
        val send = intent(context, path, Intent.ACTION_SEND)
        // ACTION_SEND receivers read the file from EXTRA_STREAM, so the same URI goes there too.
        send.putExtra(Intent.EXTRA_STREAM, send.data)
        context.startActivity(Intent.createChooser(send, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun intent(context: Context, path: String, action: String): Intent {
        val file = File(path)
        // The authority has to match a provider declared as packageName.fileprovider. A path
        // outside that provider's roots makes getUriForFile throw.
        val uri: Uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        return Intent(action).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
