/*
 * Runs a conversion job in stages and reports each one to a LoadFileListener. convertPdfToDoc,
 * convertDocToPdf and convertUrlToPdf each build a request body and call convert. convert posts
 * the body to a server path, then polls the schedule endpoint with the returned token every 500
 * ms. On success it passes the result url to RemoteFile.download. call runs each blocking OkHttp
 * request on the IO dispatcher and parses the JSON reply, and onMain switches to the main
 * dispatcher for every listener call. One OkHttpClient and one Moshi instance serve every request.
 */
package com.example.module_zqc_pdf_converter.mvi.vm

import com.example.module_zqc_pdf_converter.R
import com.example.module_zqc_pdf_converter.entity.ConversionResult
import com.example.module_zqc_pdf_converter.entity.ScheduleResult
import com.example.module_zqc_pdf_converter.listener.LoadFileListener
import com.example.module_zqc_pdf_converter.remote.repostitory.RemoteFile
import com.squareup.moshi.Moshi
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/*
 * The client of the conversion server (R.string.conversion_server_url): a job is uploaded, its schedule
 * polled, and its result downloaded through RemoteFile. The listener is called on the main thread.
 */

private val client = OkHttpClient()
private val moshi = Moshi.Builder().build()
/**
 * Every uploaded file is sent with this generic binary type, whatever its real format.
 */
private val BINARY = "application/octet-stream".toMediaType()

internal suspend fun convertPdfToDoc(
    file: File, fileType: String, password: String?, model: ConversionSelectModel, listener: LoadFileListener
) {
    // A null password is sent as an empty field rather than left out.
    val body = upload(file, "type" to fileType, "password" to password.orEmpty())
    // The output is named from the input's name without its extension plus the requested type. For
    // example, report.pdf with "docx" downloads as report_ followed by the current milliseconds
    // and .docx.
    convert(model, "pdf2doc", body, file.nameWithoutExtension, fileType, listener)
}

internal suspend fun convertDocToPdf(file: File, model: ConversionSelectModel, listener: LoadFileListener) {
    convert(model, "doc2pdf", upload(file), file.nameWithoutExtension, "pdf", listener)
}

internal suspend fun convertUrlToPdf(url: String, model: ConversionSelectModel, listener: LoadFileListener) {
    // The URL is sent form-encoded, and every result from this path is named starting with web.
    convert(model, "url2pdf", FormBody.Builder().add("url", url).build(), "web", "pdf", listener)
}

/** The multipart form of an upload: the file, then [fields]. */
private fun upload(file: File, vararg fields: Pair<String, String>): RequestBody =
    MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("file", file.name, file.asRequestBody(BINARY))
        .apply { fields.forEach { (name, value) -> addFormDataPart(name, value) } }
        .build()

private suspend fun convert(
    model: ConversionSelectModel, path: String, body: RequestBody, baseName: String, suffix: String,
    listener: LoadFileListener
) {
    // Paths are appended with no separator, so this base string must end in a slash for "pdf2doc"
    // or "schedule" to form their own segment.
    val server = model.app.getString(R.string.conversion_server_url)
    try {
        // Reports 0 before the request and 1 once it returns; no progress is reported in between.
        onMain { listener.uploading(0f) }
        val job = call(Request.Builder().url(server + path).post(body).build(), ConversionResult::class.java)
        val token = job.result?.token
        // A nonzero code or a missing token ends the job with the server's msg; returning the
        // onMain call just returns Unit after the listener runs.
        if (job.code != 0 || token == null) return onMain { listener.loadFail(job.msg) }
        onMain { listener.uploading(1f) }
        while (true) {
            // Each poll is a GET to schedule with the token as a query parameter.
            val schedule = call(Request.Builder().url(server + "schedule?token=" + token).build(), ScheduleResult::class.java)
            // A reply with no result ends the job with its msg.
            val result = schedule.result ?: return onMain { listener.loadFail(schedule.msg) }
            // The server reports a percentage, which is divided by 100 to give a fraction: 42.0
            // becomes 0.42, and a missing value counts as 0.
            onMain { listener.transitioning((result.progress ?: 0.0) / 100) }
            // Any status other than success or failed keeps polling.
            when (result.status) {
                "success" -> return onMain {
                    // Uses fileUrl first, then pdfUrl, then an empty string. The download is
                    // started on the main thread, and its progress, failure and finished path
                    // reach the listener through RemoteFile.
                    RemoteFile.download(
                        model.app, result.fileUrl ?: result.pdfUrl.orEmpty(),
                        "${baseName}_${System.currentTimeMillis()}.$suffix",
                        onProgress = listener::downLoading, onFail = listener::loadFail, callback = listener::success
                    )
                }
                "failed" -> return onMain { listener.loadFail(result.reason ?: schedule.msg) }
            }
            // The loop has no retry limit: it ends only on success, failure, a missing result, a
            // caught exception, or cancellation during this delay.
            delay(500)
        }
    } catch (e: IOException) {
        // Catches network errors and the HTTP-status and empty-body errors thrown by call.
        // Exceptions that are not IOException, such as JSON type mismatches, propagate to the
        // caller.
        onMain { listener.loadFail(e.message ?: "网络异常") }
    }
}

/**
 * The blocking execute runs on the IO dispatcher, and use closes the response on every path,
 * including the throws.
 */
private suspend fun <T> call(request: Request, type: Class<T>): T = withContext(Dispatchers.IO) {
    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        // Parses straight from the body's stream; a JSON null yields the empty-response
        // IOException.
        moshi.adapter(type).fromJson(response.body!!.source()) ?: throw IOException("empty response")
    }
}

private suspend fun onMain(block: () -> Unit) = withContext(Dispatchers.Main) { block() }
