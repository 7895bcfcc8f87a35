/*
 * Holds state for the conversion screens as flows: the list of found files (replayed to late
 * subscribers), the current dialog, a progress value and the last saved path. File loading and
 * password checks run on the IO dispatcher in viewModelScope. On success, setSuccessFilePath
 * closes any open dialog and resets progress to 0. It then starts writing a record to the database
 * in the background, publishes the path and raises the success dialog.
 */
package com.example.module_zqc_pdf_converter.mvi.vm

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.module_zqc_pdf_converter.entity.FileInfo
import com.example.module_zqc_pdf_converter.room.dao.ConversionRecordDao
import com.example.module_zqc_pdf_converter.room.entity.RecordEntity
import com.example.module_zqc_pdf_converter.type.DialogType
import com.example.module_zqc_pdf_converter.utils.FileUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDateTime
import kotlin.io.extension

class ConversionViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 懒加载
     *
     * 线程安全的
     */
    private val conversionRecordDao: ConversionRecordDao by lazy {
        // The DAO is created on first access, so the database is only touched once a record is
        // inserted or deleted.
        createConversionRecordDao(application = application)
    }

    /**
     * 文件数据流
     *
     * MutableSharedFlow<List<FileInfo>>(replay = 1, extraBufferCapacity = 0)
     * replay = 1: 新订阅者也能立即收到最新一条数据。
     *
     */
    internal val _pdfFilesData: MutableSharedFlow<List<FileInfo>> = MutableSharedFlow(
        replay = 1,
        extraBufferCapacity = 0
    )

    /**
     * 公开的只读 SharedFlow
     *
     * 外部（监听者，例如UI）只能收集（collect）
     * 不能修改或手动发射数据
     *
     */
    val pdfFilesData: SharedFlow<List<FileInfo>> = _pdfFilesData.asSharedFlow()

    /**
     * 全局弹窗
     *
     */
    private val _dialogType = MutableStateFlow<DialogType>(DialogType.NONE)
    /**
     * Starts at NONE. A StateFlow skips values equal to the current one, so setting the same
     * dialog type twice does not notify collectors again.
     */
    val dialogType: StateFlow<DialogType> = _dialogType.asStateFlow()

    /**
     * 进度条 - 加载框
     *
     */
    private val _progress = MutableStateFlow(0f)
    /**
     * Starts at 0f and is put back to 0f by every dismissDialog call.
     */
    val progress: StateFlow<Float> = _progress.asStateFlow()

    // 保存文件路径
    private val _saveSuccessFilePath = MutableStateFlow("")
    /**
     * Stays empty until the first successful save.
     */
    val saveSuccessFilePath = _saveSuccessFilePath.asStateFlow()

    /**
     * 加载目录下筛选后的文件
     *
     * 启动一个异步任务（协程），
     * 在 IO 调度器 中运行。
     *
     * @param context 上下文
     * @param fileType 查找文件类型
     *
     */
    fun loadPdfFiles(context: Context, fileType: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // This view model is passed in, and _pdfFilesData is internal rather than private, so
            // code elsewhere in this module can emit into it.
            loadPdfFilesTask(context = context, fileType = fileType, viewModel = this@ConversionViewModel)
        }
    }

    /**
     * 检查 PDF 文件是否有密码保护
     *
     * @param filePath PDF 文件路径
     * @param onResult 回调函数，返回检查结果
     *
     */
    fun checkIfPdfIsPasswordProtected(filePath: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            checkPdfPasswordTask(filePath = filePath, onResult = onResult)
        }
    }

    /**
     * 记录保存成功的文件路径，并展示成功弹窗
     *
     */
    fun setSuccessFilePath(filePath: String) {
        // Dismissing first also resets progress to 0, so a finished progress value is not left
        // behind the success dialog.
        dismissDialog()
        // The insert only launches a coroutine, so the success dialog can appear before the record
        // is written.
        insertConversionRecord(filePath)
        _saveSuccessFilePath.value = filePath
        showDialog(DialogType.SUCCESS)
    }

    /**
     *
     * 保存转换记录到数据库
     *
     */
    private fun insertConversionRecord(filePath: String) {
        viewModelScope.launch(Dispatchers.IO) {

            val file = File(filePath)

            // Size and time are read from disk when the coroutine runs. The suffix is lowercased,
            // so "report.PDF" is stored as "pdf", which matches the lowercased suffix
            // RecordViewModel uses when it filters by type.
            val record = RecordEntity(
                fileName = file.name,
                filePath = filePath,
                fileSize = FileUtils.formatFileSize(file.length()),
                fileTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(file.lastModified()),
                fileSuffix = file.extension.lowercase(),
                recordDateTime = LocalDateTime.now()
            )
            conversionRecordDao.insertFileData(record)
        }
    }

    /**
     * 删除文件记录
     *
     * @param filePath 文件路径
     *
     */
    fun deleteRecord(filePath: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher and reports nothing back to the caller.
            conversionRecordDao.deleteFileByPath(filePath = filePath)
        }
    }

    /**
     * 展示对话弹窗
     *
     */
    fun showDialog(dialogType: DialogType) {
        _dialogType.value = dialogType
    }

    /**
     * 取消对话弹窗
     *
     */
    fun dismissDialog() {
        // Closing any dialog also resets progress, so the next progress display starts from 0.
        setProgress(0f)
        _dialogType.value = DialogType.NONE
    }

    /**
     *
     * 设置进度条的进度
     *
     * @param progress 进度值
     *
     */
    fun setProgress(progress: Float) {
        _progress.value = progress
    }
}
