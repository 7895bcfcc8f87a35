/*
 * Backs the conversion history screen. It reads records from the database as flows, filtered by
 * suffix, and keeps the current dialog and the path of the record being acted on. The usual order
 * is showDialog(path, type), which stores the path and opens the dialog, then renameRecord or
 * deleteRecord. Both write on the IO dispatcher and close the dialog only after the DAO call
 * returns.
 */
package com.example.module_zqc_pdf_converter.mvi.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.module_zqc_pdf_converter.FileOpenUtil
import com.example.module_zqc_pdf_converter.room.dao.ConversionRecordDao
import com.example.module_zqc_pdf_converter.room.entity.RecordEntity
import com.example.module_zqc_pdf_converter.type.RecordDialogType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class RecordViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 懒加载
     * 线程安全的
     *
     */
    private val conversionRecordDao: ConversionRecordDao by lazy {
        createConversionRecordDao(application = application)
    }

    /**
     * 全局弹窗
     *
     */
    private val _dialogType = MutableStateFlow<RecordDialogType>(RecordDialogType.NONE)
    val dialogType: StateFlow<RecordDialogType> = _dialogType.asStateFlow()

    // 文件路径
    private val _filePath = MutableStateFlow("")
    /**
     * Holds the path of the record a dialog refers to. It is not cleared when the dialog closes.
     */
    val filePath = _filePath.asStateFlow()

    /**
     * 设置文件路径
     *
     * @param filePath 文件路径
     *
     */
    fun setFilePath(filePath: String) {
        _filePath.value = filePath
    }

    /**
     * 根据文件类型 获取文件记录
     *
     * 通过扩展文件名，
     * 加载对应类型文件集合
     *
     * @param suffixName 文件后缀名
     * @return Flow<List<RecordEntity>> 返回一个实时更新的文件数据 Flow 流
     *
     */
    fun getInfoByType(suffixName: String): Flow<List<RecordEntity>> {

        // "全部" selects every record. Any other value is lowercased first, so "PDF" and "pdf" query
        // the same rows, matching the lowercase suffix stored on insert. distinctUntilChanged
        // drops emissions equal to the previous list.
        return if (suffixName == "全部") {
            conversionRecordDao.loadAllFileData().distinctUntilChanged()
        } else {
            conversionRecordDao.loadFileByType(
                fileTypeName = suffixName.lowercase()
            ).distinctUntilChanged()
        }
    }

    /**
     * 重命名文件
     *
     * @param filePath 文件路径
     * @param newFileName 新文件名
     *
     */
    fun renameRecord(filePath: String, newFileName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            conversionRecordDao.renameFileName(
                filePath = filePath,
                newFileName = newFileName
            )
            // Runs only after the rename call returns, so the dialog stays open while the write is
            // in progress. Setting a StateFlow value from the IO thread is allowed.
            _dialogType.value = RecordDialogType.NONE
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
            conversionRecordDao.deleteFileByPath(filePath = filePath)
            // As with rename, the dialog closes only after the DAO delete returns.
            _dialogType.value = RecordDialogType.NONE
        }
    }

    /**
     * 展示对话弹窗
     *
     */
    fun showDialog(dialogType: RecordDialogType) {
        _dialogType.value = dialogType
    }

    /**
     * 记下所操作记录的文件路径，再展示对话弹窗
     *
     */
    fun showDialog(filePath: String, dialogType: RecordDialogType) {
        // The path is set before the dialog type, so a collector reacting to the new dialog
        // already sees the matching path.
        setFilePath(filePath)
        showDialog(dialogType)
    }

    /**
     * 打开记录的文件
     *
     */
    fun checkItem(filePath: String) {
        // Passes the application context from AndroidViewModel, not an activity context.
        FileOpenUtil.openFile(getApplication(), filePath)
    }

    /**
     * 取消对话弹窗
     *
     */
    fun dismissDialog() {
        _dialogType.value = RecordDialogType.NONE
    }
}
