package com.example.module_zqc_pdf_converter.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 文件信息数据类
 * @param fileName 文件名
 * @param filePath 文件路径
 * @param fileSize 文件大小（格式化字符串）
 * @param time 时间（字符串）
 */
@Parcelize
data class FileInfo(
    val fileName: String,
    val filePath: String,
    val fileSize: String,
    val time: String
) : Parcelable
