package com.example.module_zqc_pdf_converter.listener

/**
 * The steps of a conversion on the server. Progress values are fractions from 0 to 1.
 */
interface LoadFileListener {
    fun uploading(progress: Float)

    fun transitioning(progress: Double)

    fun downLoading(progress: Float)

    /** [path] is the converted file on this device. */
    fun success(path: String)

    /** [errorMsg] is the server's own message, e.g. "Password wrong". */
    fun loadFail(errorMsg: String)
}
