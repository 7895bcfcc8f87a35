package com.example.module_zqc_pdf_converter.remote.repostitory

import com.arialyy.aria.core.scheduler.AptNormalTaskListener
import com.arialyy.aria.core.task.DownloadTask

/**
 * Aria resolves this proxy by name (target class name + "$$DownloadListenerProxy")
 * and forwards download callbacks to the annotated methods of [RemoteFile].
 */
class `RemoteFile$$DownloadListenerProxy` : AptNormalTaskListener<DownloadTask>() {
    /**
     * Any callback that arrives before setListener throws, because obj is still uninitialised.
     */
    private lateinit var obj: RemoteFile

    override fun setListener(target: Any?) {
        // Throws ClassCastException if the target is not a RemoteFile.
        obj = target as RemoteFile
    }

    override fun onTaskComplete(task: DownloadTask) {
        obj.taskComplete(task)
    }

    override fun onTaskFail(task: DownloadTask, e: java.lang.Exception?) {
        obj.fail(task, e)
    }

    override fun onTaskRunning(task: DownloadTask) {
        obj.running(task)
    }
}
