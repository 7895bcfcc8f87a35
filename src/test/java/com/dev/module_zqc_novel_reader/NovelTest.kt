/*
 * Robolectric UI tests for the novel-reader pages. They cover importing books into categories,
 * opening and swipe-deleting books, the add-book callback, the delete dialogs, adding and removing
 * works, and pixel checks of a cover and the works add button. Each test launches an activity,
 * drives it through the empty compose rule, and reads results back from the activity-scoped
 * NovelViewModel or WritingHomeViewModel. The helpers find icon-only controls by their vertical
 * order, answer the system picker with a local file, and scan a drawn screenshot for a color.
 */
package com.dev.module_zqc_novel_reader

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.dev.module_zqc_novel_reader.mvi.model.DialogType
import com.dev.module_zqc_novel_reader.mvi.ui.NovelHomePage
import com.dev.module_zqc_novel_reader.mvi.ui.SingleBookItem
import com.dev.module_zqc_novel_reader.mvi.ui.WritingHomeAction
import com.dev.module_zqc_novel_reader.mvi.ui.WritingHomeSection
import com.dev.module_zqc_novel_reader.mvi.ui.WritingHomeViewModel
import com.dev.module_zqc_novel_reader.mvi.vm.NovelViewModel
import com.dev.module_zqc_novel_reader.room.entity.Book
import com.example.module_hzd_host.MainActivity
import com.example.module_zqc_pdf_converter.FreshStaticsRule
import com.example.module_zqc_pdf_converter.launch
import com.example.module_zqc_pdf_converter.waitUntil
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class NovelTest {
    /**
     * The empty rule sets no content itself. It only finds and drives the Compose hierarchy of
     * whatever activity the test launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val statics = FreshStaticsRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Unlike assertExists, this returns false instead of throwing, so waitUntil can poll it.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** A control with no words (an image button), topmost first; in the open dialog when [inDialog]. */
    private fun wordless(index: Int = 0, inDialog: Boolean = false): SemanticsNodeInteraction {
        // A node that is clickable, enabled and has no Text property is an icon-only button.
        var matcher = hasClickAction() and isEnabled() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
        // Limiting the search to descendants of a dialog keeps the page beneath the dialog from
        // being counted.
        if (inDialog) matcher = matcher and hasAnyAncestor(isDialog())
        // Sorting by the top edge makes index 0 the highest control on screen. sortedBy is stable,
        // so controls at the same height keep their fetch order. For example, wordless(1) is the
        // second-highest icon button. An index past the end throws IndexOutOfBoundsException.
        val nodes = compose.onAllNodes(matcher).fetchSemanticsNodes().sortedBy { it.boundsInRoot.top }
        // Matching the node's id pins exactly one node, so onNode cannot fail on several matches.
        return compose.onNode(matcher and SemanticsMatcher("node") { it.id == nodes[index].id })
    }

    /**
     * Leaving out nodes with Role.Tab means a name shown both as a tab and elsewhere selects the
     * non-tab node.
     */
    private fun notATab(text: String) = hasText(text) and !SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    /** Whether [activity]'s screen shows [argb] somewhere, within a small tolerance. */
    private fun screenShows(activity: Activity, argb: Int): Boolean {
        // The decor view must already be laid out with a nonzero size, or createBitmap throws.
        val root = activity.window.decorView
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val pixels = IntArray(screen.width * screen.height).also { screen.getPixels(it, 0, screen.width, 0, 0, screen.width, screen.height) }
        // Alpha is ignored. The red, green and blue channels are taken by shifting 16, 8 and 0
        // bits, and a pixel matches when the summed absolute difference is below 24. Example:
        // target 0xFFE53935 against pixel 0xFFE03A30 gives 5 + 1 + 5 = 11, which matches.
        return pixels.any { p -> listOf(16, 8, 0).sumOf { abs((p shr it and 0xFF) - (argb shr it and 0xFF)) } < 24 }
    }

    /** Answers the system picker that the page opened with [file]. */
    private fun pick(activity: Activity, file: File) {
        // Takes the most recent activity the page started for a result, which is the picker
        // request.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Waiting lets the recompositions caused by the result settle before the caller asserts.
        compose.waitForIdle()
    }

    @Test
    fun bookshelfImportsIntoCategoriesOpensAListAndABookAndDeletesBySwiping() {
        val activity = launch(MainActivity::class.java)
        val novels = ViewModelProvider(activity)[NovelViewModel::class.java]
        val first = File(app.filesDir, "first.txt").apply { writeText("第一本") }
        // On the launcher the topmost icon button starts the picker that pick then answers.
        wordless().performClick()
        pick(activity, first)
        // A book picked this way is expected under "未分类", because no category was chosen.
        waitUntil { shown("未分类") }
        // The second book goes straight through the view model into a new category, "科幻".
        novels.importBook("科幻", Uri.fromFile(File(app.filesDir, "second.txt").apply { writeText("第二本") }))
        waitUntil { shown("科幻") }
        assertEquals(2, compose.onAllNodesWithText("未分类").fetchSemanticsNodes().size)

        compose.onNode(notATab("科幻")).performClick()
        waitUntil { shown("second") }
        compose.onNodeWithText("second").performClick()
        // The page opens the book through a chooser, so the real view intent is carried inside the
        // started intent's EXTRA_INTENT.
        val open = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertTrue(open.data.toString().endsWith("second.txt"))
        compose.onNodeWithContentDescription("返回").performClick()
        waitUntil { shown("未分类") }
        compose.onAllNodesWithText("未分类").onFirst().performClick()
        waitUntil { shown("first") }
        // Swiping the entry left reveals its icon-only delete control, which is then the topmost
        // wordless node.
        compose.onNodeWithText("first").performTouchInput { swipeLeft() }
        compose.waitForIdle()
        wordless(0).performClick()
        compose.onNodeWithText("确认删除吗？").assertExists()
        compose.onNodeWithText("确定").performClick()
        waitUntil { !shown("first") }
        // "全部书架" queries every category, so only "second" should remain after "first" is deleted.
        assertEquals(listOf("second"), runBlocking { novels.queryBooksByTabFlow("全部书架").first() }.map { it.title })
    }

    @Test
    fun addGoesToThePagesCategoryAndPageZeroIsTheWholeShelf() {
        // The page is set directly on a blank activity so the test can record its onAddBook calls.
        val activity = launch(ComponentActivity::class.java)
        val novels = ViewModelProvider(activity)[NovelViewModel::class.java]
        novels.importBook("恋爱", Uri.fromFile(File(app.filesDir, "love.txt").apply { writeText("love") }))
        val adds = mutableListOf<Pair<Int, String>>()
        activity.setContent { NovelHomePage(novels, onAddBook = { i, label -> adds += i to label }, onNavigateBook = { _, _ -> }, onReadClick = {}) }
        waitUntil { shown("恋爱") }
        // The second-highest icon button is the add control. On the whole shelf it reports page 0
        // with "全部书架". After opening the "恋爱" entry it reports page 1 with that category's name.
        wordless(1).performClick()
        compose.onAllNodesWithText("恋爱").onFirst().performClick()
        waitUntil { shown("love") }
        wordless(1).performClick()
        assertEquals(listOf(0 to "全部书架", 1 to "恋爱"), adds)
    }

    @Test
    fun deleteDialogsCloseOnCancelAndACategoryGoesWithItsBooks() {
        val activity = launch(ComponentActivity::class.java)
        val novels = ViewModelProvider(activity)[NovelViewModel::class.java]
        novels.importBook("历史", Uri.fromFile(File(app.filesDir, "past.txt").apply { writeText("past") }))
        activity.setContent { NovelHomePage(novels, onAddBook = { _, _ -> }, onNavigateBook = { _, _ -> }, onReadClick = {}) }
        // BOOK and CLASSIFY both show the same confirmation text, and "取消" must reset openDialog
        // to NONE for each.
        for (type in listOf(DialogType.BOOK, DialogType.CLASSIFY)) {
            novels.showDialog(type)
            compose.onNodeWithText("确认删除吗？").assertExists()
            compose.onNodeWithText("取消").performClick()
            assertEquals(DialogType.NONE, novels.openDialog.value)
        }
        waitUntil { shown("历史") }
        // single() also asserts that exactly one category, "历史", exists before it is deleted by
        // its uid.
        val tab = runBlocking { novels.loadTabsFlow().first() }.single()
        novels.deleteBookClassify(tab.uid)
        waitUntil { !shown("历史") }
        // Deleting the category must also remove its book from the whole shelf.
        assertEquals(emptyList<Any>(), runBlocking { novels.queryBooksByTabFlow("全部书架").first() })
    }

    @Test
    fun worksAreAddedWithANameAndACoverAndDeletedOneByOne() {
        val activity = launch(MainActivity::class.java)
        compose.onAllNodesWithText("作品").onFirst().performClick()
        wordless().performClick()
        compose.onNodeWithText("添加书籍").performClick()
        // Submitting with neither a name nor a cover only shows this toast.
        assertEquals("作品名称或历程图未填写", ShadowToast.getTextOfLatestToast())

        // onNode requires exactly one text field on screen, and here that is the name field.
        compose.onNode(hasSetTextAction()).performTextInput("长河")
        // Inside the add dialog, the second icon-only control opens the image picker.
        wordless(1, inDialog = true).performClick()
        pick(activity, File(app.filesDir, "cover.png").apply { writeText("png") })
        compose.onNodeWithText("添加书籍").performClick()
        waitUntil { shown("长河") }
        val works = ViewModelProvider(activity)[WritingHomeViewModel::class.java]
        // Emitting AddOneNovel on the action flow adds a work without going through the dialog.
        runBlocking { works.writingHomeActionFlow.emit(WritingHomeAction.AddOneNovel("远山", "content://cover")) }
        waitUntil { shown("远山") }

        // The clickable node inside the "长河" item that is not the title itself is the item's
        // delete control.
        compose.onNode(hasClickAction() and !hasText("长河") and hasAnyAncestor(hasText("长河"))).performClick()
        compose.onNodeWithText("确定取消收藏小说《长河》吗?").assertExists()
        compose.onNodeWithText("取消收藏").performClick()
        // After the confirmation, "删除成功" appears and only "长河" is gone.
        waitUntil { shown("删除成功") }
        assertTrue(!shown("长河") && shown("远山"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aBooksCoverAndTheWorksAddButtonShowTheirOwnPictures() {
        val red = 0xFFE53935.toInt()
        val cover = File(app.filesDir, "cover.png")
        // The cover is a 40x40 solid red PNG, so any drawn part of it matches the red check.
        cover.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(red) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // One pixel of the add icon's own bitmap is sampled, and the button passes if that color
        // appears anywhere on screen.
        val addIcon = BitmapFactory.decodeResource(app.resources, R.drawable.a_add_icon).run { getPixel(width / 4, height / 2) }
        val activity = launch(ComponentActivity::class.java)
        activity.setContent {
            Column {
                SingleBookItem(Book(0, cover.path, "红", "1 KB", "", LocalDateTime.now()), onReadClick = {}, onDeleteBook = {})
                WritingHomeSection(SnackbarHostState())
            }
        }
        // The red cover is polled, because it may need several frames to appear; the add icon is
        // then checked once.
        waitUntil(10_000) { screenShows(activity, red) }
        assertTrue(screenShows(activity, addIcon))
    }
}
