package com.example.module_zqc_pdf_converter.remote.repostitory

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.task.DownloadTask
import com.example.module_zqc_pdf_converter.utils.FileUtils
import java.io.File

/**
 * Downloads files with Aria. It listens to Aria (through its generated download-listener proxy) while at
 * least one page that observes it lives, and hands each download's events to that download's callbacks.
 */
object RemoteFile : DefaultLifecycleObserver {

    private class Callbacks(val onProgress: (Float) -> Unit, val onFail: (String) -> Unit, val onComplete: (String) -> Unit)

    /** By download url, which is the key of Aria's task. */
    private val downloads = HashMap<String, Callbacks>()
    private var owners = 0

    override fun onCreate(owner: LifecycleOwner) {
        Aria.init((owner as? Context ?: (owner as Fragment).requireContext()).applicationContext)
        if (owners++ == 0) Aria.download(this).register()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (--owners == 0) Aria.download(this).unRegister()
    }

    /**
     * Downloads [url] into the app's output folder as [name]; [callback] gets the local path. Progress is
     * a fraction from 0 to 1.
     */
    fun download(
        context: Context,
        url: String,
        name: String,
        onProgress: (Float) -> Unit = {},
        onFail: (String) -> Unit = {},
        callback: (String) -> Unit,
    ) {
        Aria.init(context.applicationContext)
        downloads[url] = Callbacks(onProgress, onFail, callback)
        // The app's own output folder needs no storage permission.
        val taskId = Aria.download(this).load(url)
            .setFilePath(File(FileUtils.outputDir(context), name).path, true)
            .ignoreFilePathOccupy()
            .ignoreCheckPermissions()
            .create()
        if (taskId < 0) downloads.remove(url)?.onFail?.invoke("下载失败")
    }

    fun running(task: DownloadTask) {
        downloads[task.key]?.onProgress?.invoke(task.percent / 100f)
    }

    fun taskComplete(task: DownloadTask) {
        downloads.remove(task.key)?.onComplete?.invoke(task.filePath)
    }

    fun fail(task: DownloadTask, e: Exception?) {
        downloads.remove(task.key)?.onFail?.invoke(e?.message ?: "下载失败")
    }
}
