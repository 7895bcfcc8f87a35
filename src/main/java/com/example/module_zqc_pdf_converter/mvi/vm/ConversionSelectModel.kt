/*
 * Starts conversion work as coroutines and returns each Job so the caller can cancel it. The two
 * File-based requests launch in a scope the caller passes in, so they run on that scope's
 * dispatcher. The URL request launches in viewModelScope on the Default dispatcher, so it is
 * cancelled when this model is cleared. Every request hands this model and the listener to its
 * conversion function.
 */
package com.example.module_zqc_pdf_converter.mvi.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.module_zqc_pdf_converter.listener.LoadFileListener
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ConversionSelectModel(val app: Application) : AndroidViewModel(app) {

    /**
     * 私有的 MutableStateFlow（只在内部修改）
     */
    private val _state = MutableStateFlow("")


    /**
     * 发起 PDF 转换任务
     *
     */
    fun requestPdf2doc(
        coroutineScope: CoroutineScope,
        file: File,
        fileType: String,
        password: String?,
        listener: LoadFileListener
    ): Job {

        // 启动一个独立的异步任务（协程）
        return coroutineScope.launch {
            // 调用你的转换方法
            convertPdfToDoc(file, fileType, password, this@ConversionSelectModel, listener)
        }
    }

    /**
     * Cancelling the returned Job, or the passed scope, cancels this conversion coroutine.
     */
    fun requestDoc2pdf(
        coroutineScope: CoroutineScope,
        file: File,
        listener: LoadFileListener
    ): Job {

        // 启动一个独立的异步任务（协程）
        return coroutineScope.launch {
            // 调用你的转换方法
            convertDocToPdf(file, this@ConversionSelectModel, listener)
        }
    }

    /**
     * This overload takes a URL instead of a File and ignores any caller scope, so its lifetime is
     * tied to this ViewModel.
     */
    fun requestDoc2pdf(
        url: String,
        listener: LoadFileListener
    ): Job {

        // 启动一个独立的异步任务（协程）
        return viewModelScope.launch(Dispatchers.Default) {
            // 调用你的转换方法
            convertUrlToPdf(url, this@ConversionSelectModel, listener)
        }
    }
}
