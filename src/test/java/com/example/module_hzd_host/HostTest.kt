/*
 * Robolectric tests of the host launcher. They cover its bottom pages, the membership gate on the
 * tool tiles, which picker each tile opens with which title and file type, and the gallery's
 * result reaching the conversion page. They also check the data-binding mappers for the tool
 * layout and that an information-flow container stays hidden. Before each test, storage is granted
 * and MainActivity is launched. After each test, membership is switched off, so no test depends on
 * another's member state.
 */
package com.example.module_hzd_host

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.databinding.DataBindingUtil
import androidx.test.core.app.ApplicationProvider
import com.example.module_hzd_host.databinding.FragmentReadFoolBindingImpl
import com.example.module_zqc_pdf_converter.activity.ConversionActivity
import com.example.module_zqc_pdf_converter.activity.OtherToPdfSelectActivity
import com.example.module_zqc_pdf_converter.activity.PdfToOtherSelectActivity
import com.example.module_zqc_pdf_converter.entity.FileInfo
import com.example.module_zqc_pdf_converter.FreshStaticsRule
import com.example.module_zqc_pdf_converter.launch
import com.example.module_zqc_pdf_converter.grantStorage
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.torvato.lib_base.member.MemberUtils
import com.torvato.module_home.fragment.setting.ComposableSingletonsMyMineMpFragmentKt1
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HostTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val statics = FreshStaticsRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Set in start before every test.
     */
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // The grant comes before the launch, so the activity starts with storage permission
        // already held.
        grantStorage(app)
        activity = launch(MainActivity::class.java)
    }

    @After
    fun notAMember() {
        MemberUtils.setMemberForTest(false)
    }

    private fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    private fun page(label: String) {
        // The first node is tapped because a label can appear more than once, for example as a tab
        // and as a page title.
        compose.onAllNodesWithText(label).onFirst().performClick()
        compose.waitForIdle()
    }

    /** Taps the tool page's tile N; the page the tap started, if any. */
    private fun tile(type: Int): Intent? {
        // Tile views are found by name at runtime, e.g. type 2 gives "ivTab2". A missing name
        // makes getIdentifier return 0, and the lookup fails.
        val id = activity.resources.getIdentifier("ivTab$type", "id", activity.packageName)
        activity.findViewById<View>(id).performClick()
        compose.waitForIdle()
        // Returns null when the tap started nothing, as happens when the member gate refuses.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun launcherShowsEachPage() {
        assertEquals(1, count("全部书架"))
        page("作品")
        assertEquals(1, count("现有作品"))
        page("工具")
        assertNotNull(activity.findViewById(R.id.ivTab10))
        // The banner container is expected to stay hidden on the tool page.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bannerContainer).visibility)
        page("PDF转换")
        // "PDF转换" appears twice on its own page.
        assertEquals(2, count("PDF转换"))
        page("转换记录")
        assertEquals(1, count("DOCX"))
        page("书架")
        assertEquals(1, count("全部书架"))
    }

    @Test
    fun toolTilesPassTheMemberGateOnlyForAMember() {
        page("工具")
        assertNull(tile(2))
        assertEquals("开通会员后可使用此功能", ShadowToast.getTextOfLatestToast())
        MemberUtils.setMemberForTest(true)
        val intent = tile(2)!!
        // Comparing two pairs checks the target class and the "title" extra in one assertion.
        assertEquals(PdfToOtherSelectActivity::class.java.name to "PDF转Word", intent.component!!.className to intent.getStringExtra("title"))
    }

    @Test
    fun typesOneToTenOpenTheirPickersAndTheGallery() {
        MemberUtils.setMemberForTest(true)
        page("工具")
        // Tile 9 is skipped here because it opens the gallery, which is tested below. The tile
        // number is not the file type: tile 1 gives file_type 0, and tile 5 gives PDF转PPT with
        // file_type 3.
        val pages = (1..10).filter { it != 9 }.map { type ->
            tile(type)!!.run { component!!.className.substringAfterLast('.') to (getStringExtra("title") to getIntExtra("file_type", -1)) }
        }
        val pdf = PdfToOtherSelectActivity::class.java.simpleName
        val other = OtherToPdfSelectActivity::class.java.simpleName
        assertEquals(
            listOf(pdf to ("PDF转图片" to 0), pdf to ("PDF转Word" to 1), pdf to ("PDF转Excel" to 2), pdf to ("PDF转TXT" to 4),
                pdf to ("PDF转PPT" to 3), other to ("TXT转PDF" to 4), other to ("Excel转PDF" to 2), other to ("PPT转PDF" to 3),
                other to ("Word转PDF" to 1)),
            pages
        )

        // the gallery ignores a tap within 600 ms of the device's start, as a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The timing comment above explains why the clock had to advance before this tap.
        assertEquals(PictureSelectorSupporterActivity::class.java.name, tile(9)!!.component!!.className)
        val image = File(app.filesDir, "photo.jpg").apply { writeText("jpg") }
        // The selector's result listener is called directly with one LocalMedia, as the gallery
        // would call it after a choice. Its realPath points at a local file.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia().apply { realPath = image.path }))
        val conversion = shadowOf(app).nextStartedActivity
        assertEquals(ConversionActivity::class.java.name to "图片转PDF", conversion.component!!.className to conversion.getStringExtra("title"))
        // An image goes to the conversion page with skip_source 1 and file_type 0.
        assertEquals(1 to 0, conversion.getIntExtra("skip_source", -1) to conversion.getIntExtra("file_type", -1))
        assertEquals("photo.jpg", conversion.getParcelableExtra("pdf_files", FileInfo::class.java)!!.fileName)
    }

    @Test
    fun toolPageBindsThroughTheAppsDataBindingMappers() {
        val binding = DataBindingUtil.inflate<FragmentReadFoolBindingImpl>(activity.layoutInflater, R.layout.fragment_read_fool, null, false)
        // setVariable returns true for a variable the layout declares (data) and false for one it
        // does not (_all).
        assertTrue(binding.setVariable(BR.data, com.torvato.lib_base.viewModel.BaseViewModel()))
        assertEquals(false, binding.setVariable(BR._all, null))
        val mapper = DataBinderMapperImpl()
        // The mapper turns the root view's tag "layout/fragment_read_fool_0" into the layout id.
        assertEquals(R.layout.fragment_read_fool, mapper.getLayoutId("layout/fragment_read_fool_0"))
        val mistagged = activity.layoutInflater.inflate(R.layout.fragment_read_fool, null).apply { tag = "layout/other_0" }
        // A root view tagged for another layout makes getDataBinder throw IllegalArgumentException
        // instead of binding.
        assertThrows(IllegalArgumentException::class.java) { mapper.getDataBinder(null, mistagged, R.layout.fragment_read_fool) }
    }

    @Test
    fun adPiecesComposeWithTheAdStandIn() {
        val page = launch(ComponentActivity::class.java)
        // The composable takes the LazyItemScope as its argument, so it is hosted inside a
        // LazyColumn item.
        page.setContent { LazyColumn { item { ComposableSingletonsMyMineMpFragmentKt1(this) } } }
        compose.waitForIdle()
        val container = page.findViewById<View>(com.example.module_ui_compose.R.id.informationFlowContainer)
        assertEquals(View.GONE, container.visibility)
    }
}
