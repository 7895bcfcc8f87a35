/*
 * A progress-poll response. The nested Result maps the JSON keys fileurl and pdfurl onto fileUrl
 * and pdfUrl, and every field except status is nullable.
 */
package com.example.module_zqc_pdf_converter.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** 查询任务进度响应。 */
@JsonClass(generateAdapter = true)
data class ScheduleResult (val code: Int, val msg: String,
    val token: String, val result: Result?
) {
    @JsonClass(generateAdapter = true)
    data class Result (val status : String, val progress: Double?,
        @Json(name = "fileurl") val fileUrl: String?,
        val reason: String?, @Json(name = "pdfurl") val pdfUrl: String?,
        val count: Int?
    )
}
