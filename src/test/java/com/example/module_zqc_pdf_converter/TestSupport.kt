package com.example.module_zqc_pdf_converter

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import conversionserver.ConversionServer
import java.io.File
import java.net.URI
import java.nio.file.Path
import java.time.Duration
import org.apache.fontbox.ttf.TrueTypeCollection
import org.apache.fontbox.ttf.TrueTypeFont
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.apache.pdfbox.pdmodel.font.PDType0Font
import org.junit.Assert.assertTrue
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment

/** Runs the main looper (and its delayed tasks) until [condition] holds, while other threads work. */
fun waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/**
 * Robolectric gives each test a new Application and new data folders, while statics that the libraries key by
 * them live on: lifecycle's AndroidViewModelFactory keeps the first Application, FileProvider its folders.
 * This rule forgets them before each test.
 */
class FreshStaticsRule : TestWatcher() {
    override fun starting(description: Description) {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        pages.clear()
    }
}

private val pages = mutableListOf<ActivityController<out Activity>>()

/** Opens a page as the system starts it (created, started, resumed, shown). */
fun <A : Activity> launch(type: Class<A>, intent: Intent? = null): A =
    Robolectric.buildActivity(type, intent).setup().also { pages += it }.get()

/** Closes a page that [launch] opened. */
fun close(activity: Activity) {
    pages.first { it.get() === activity }.destroy()
}

/** All-files access and the media library, as the user grants them in the system's settings. */
fun grantStorage(app: Application) {
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)
    ShadowEnvironment.addExternalDir("emulated")
    val uid = app.applicationInfo.uid
    shadowOf(app.packageManager).setPackagesForUid(uid, app.packageName)
    shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.packageName, AppOpsManager.MODE_ALLOWED)
}

/** An AppCompat page showing [fragment], as the launcher's pages do. */
fun <F : Fragment> host(fragment: F): F {
    val activity = launch(AppCompatActivity::class.java)
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}

/** A PDF with one page per text, in the CJK font; encrypted when [password] is given. */
fun makePdf(file: File, pages: List<String>, password: String? = null): File {
    PDDocument().use { document ->
        TrueTypeCollection(File(ConversionServer.DEFAULT_FONT)).use { collection ->
            var ttf: TrueTypeFont? = null
            collection.processAllFonts { if (ttf == null) ttf = it }
            val font = PDType0Font.load(document, ttf, true)
            for (text in pages) {
                val page = PDPage()
                document.addPage(page)
                PDPageContentStream(document, page).use {
                    it.beginText()
                    it.setFont(font, 14f)
                    it.newLineAtOffset(50f, 700f)
                    it.showText(text)
                    it.endText()
                }
            }
            if (password != null) document.protect(StandardProtectionPolicy("owner", password, AccessPermission()))
            file.parentFile?.mkdirs()
            document.save(file)
        }
    }
    return file
}

/** The conversion server at the app's setting (R.string.conversion_server_url), started once per test JVM. */
object TestServer {
    val files: Path = Path.of("target/conversion-files").toAbsolutePath()
    val url: String = ApplicationProvider.getApplicationContext<Application>().getString(R.string.conversion_server_url)
    val started: Boolean by lazy {
        ConversionServer.start(URI(url).port, files, File(ConversionServer.DEFAULT_FONT))
        true
    }
}
