/*
 * A response with a status code, a message and an optional nested token result.
 */
package com.example.module_zqc_pdf_converter.entity

import com.squareup.moshi.JsonClass

/**
 * 通用转换结果。
 */
@JsonClass(generateAdapter = true)
data class ConversionResult (val code: Int, val msg: String, val result: Result?) {
    @JsonClass(generateAdapter = true)
    data class Result(val token: String)
}
