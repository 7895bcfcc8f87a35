/*
 * Builds a Compose screen that lists the user's novels from WritingHomeViewModel and lets the user
 * add or remove one. The page collects vm.myNovels as state, so each new value recomposes the list
 * of cards. The add icon opens a dialog that gathers a name and a picked image URI, and once both
 * are non-empty it emits an AddOneNovel action into vm.writingHomeActionFlow. Each card's delete
 * icon opens a confirmation dialog whose confirm runs vm.removeNovel in viewModelScope, replaces
 * vm.newNovels on success and reports either result in a snackbar. Each dialog's visibility is a
 * remembered flag in the composable that shows it, and only that composable's callbacks reset it.
 */
package com.dev.module_zqc_novel_reader.mvi.ui

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.dev.module_zqc_novel_reader.R
import kotlinx.coroutines.launch

//小说管理首页
@Composable
@Preview(widthDp = 520 , heightDp = 280)
fun WritingHomeSection(hostState: SnackbarHostState){
    // Delegates to the private page and passes the host state through unchanged; the list below
    // uses it only to report delete results.
    WritingHomePage(hostState)
}
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WritingHomePage(hostState: SnackbarHostState){ // MAIN
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so every
    // recomposition sees the same vm and the same flows.
    val vm : WritingHomeViewModel = viewModel()
    // The delegated read ties this composable to the collected flow, so each new list emitted by
    // myNovels triggers recomposition of the page.
    val myNovels by vm.myNovels.collectAsState()
    Scaffold(
        modifier = Modifier,
        topBar = {
                CenterAlignedTopAppBar(
                    title = {},
                    modifier = Modifier.fillMaxWidth(),
                    navigationIcon = {
                                    Text("阅读记录",
                                        fontSize = 23.sp,
                                        fontWeight = FontWeight.Bold,
                                        color = Color(0xFF333333),
                                        modifier = Modifier.padding(start = 25.dp , top = 10.dp)
                                    )
                    },
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                        containerColor = Color.Transparent
                    )
                )
        }
    ) {
        // Applying the Scaffold's inner padding keeps the list below the top bar instead of drawn
        // under it.
        Box(modifier = Modifier.fillMaxSize().padding(it) ,
            contentAlignment = Alignment.Center
        ){
            ExistedNovels(hostState , vm , myNovels)
        }

    }
}

/**
 * Draws the header row with the add button and the scrolling card list, and turns card and dialog
 * callbacks into calls on vm.
 */
@Composable
private fun ExistedNovels(
    snackbarHostState: SnackbarHostState , vm: WritingHomeViewModel , myNovels: List<BookShelfFile> , // 小说名字列表
                        ){
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 38.dp)) {
            Text("现有作品",
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF62736B)
            )
            // The callback runs only after AddNovelButton has checked that both values are
            // non-empty, so the action always carries a name and an image string.
            AddNovelButton { novelName , posterPath  ->
                vm.viewModelScope.launch {
                    // emit is a suspend call, so it is launched in vm.viewModelScope and is tied
                    // to the ViewModel's lifetime, not to this composition.
                    vm.writingHomeActionFlow.emit(
                        WritingHomeAction.AddOneNovel(novelName , posterPath)
                    )
                }

            }
        }
        // 小说列表界面
        Box(Modifier.weight(5f).fillMaxWidth() ,
            ){
            LazyColumn(verticalArrangement = Arrangement.Top, contentPadding = PaddingValues(6.dp)
            ) {
                // Cards come from vm.getNeededItem(myNovels) rather than from myNovels directly,
                // and idx is the position in that returned list, which chooses the cover image in
                // OneNovelCard.
                itemsIndexed(vm.getNeededItem(myNovels)){ idx , shelf->
                    OneNovelCard(
                        index = idx,
                        novelName = shelf.novelName,
                        onFinished = {
                            // 删除作品界面处理
                            vm.viewModelScope.launch {
                                // it is the name handed back by the card's confirm callback, which
                                // is the same shelf.novelName passed in below.
                                val rst=vm.removeNovel(novelName = it)
                                val text=if (rst){
                                    // vm.newNovels is replaced only when removal reports success;
                                    // on failure the list state is left as it was.
                                    vm.newNovels = vm.createNewList()
                                    "删除成功"
                                } else {
                                    "删除失败"
                                }
                                // showSnackbar suspends until the snackbar is dismissed, so it
                                // runs last in the same coroutine, after the result text is chosen
                                // from rst.
                                snackbarHostState.showSnackbar(
                                    text
                                )
                            }
                        }
                    ){

                    }
                }
            }
        }
    }
}

/**
 * Owns the add dialog's visibility and hands onFinished only input that has passed the empty
 * check.
 */
@Composable
private fun AddNovelButton(onFinished : (novelName : String , posterPath : String) -> Unit ){
    // The flag survives recomposition but is lost when this button leaves composition, so the
    // dialog starts hidden.
    var dialogShow by remember { mutableStateOf(false) }
    val context = LocalContext.current
    Image(
        painterResource(R.drawable.a_add_icon),
        contentDescription = null,
        modifier = Modifier
            .padding(10.dp)
            .size(40.dp)
            .clip(CircleShape)
            .clickable {
                dialogShow = true
            }
    )
    if (dialogShow){
        AddNewNovelDialog(
            onDismissRequestWhenCancel = { dialogShow = false }) { novelName, posterPath ->
            if (novelName.isEmpty() || posterPath.isEmpty()){
                // If either field is empty a toast is shown and the return skips both the close
                // and onFinished, so the dialog stays open with its input kept.
                Toast.makeText(context, "作品名称或历程图未填写" , Toast.LENGTH_SHORT).show()
                return@AddNewNovelDialog
            }
            // Hiding the dialog removes AddNewNovelDialog from composition and drops its
            // remembered name and image, so the next opening starts empty.
            dialogShow = false
            onFinished(novelName , posterPath )
        }
    }
}

/**
 * Draws one novel card with a rotating cover, the name and a delete icon, and owns the flag that
 * shows its confirmation dialog.
 */
@Stable
@Composable
private fun OneNovelCard(
    index: Int,
    novelName: String,
    onFinished: (String) -> Unit,
    onCardClicked: () -> Unit
) {
    // Per-card flag; while true the confirmation dialog for this card is shown.
    var warningHint by remember {
        mutableStateOf(false)
    }
    // The whole card is clickable, while the delete IconButton inside it handles its own taps, so
    // pressing delete opens the dialog rather than calling onCardClicked.
    Card(
        shape = RoundedCornerShape(13.dp),
        modifier = Modifier
            .padding(horizontal = 30.dp, vertical = 14.dp)
            .fillMaxWidth()
            .height(200.dp)
            .clip(RoundedCornerShape(13.dp))
            .clickable { onCardClicked.invoke() },
        content = {
            Column(Modifier
                .fillMaxSize()
                .background(Color.Transparent),
                verticalArrangement = Arrangement.Bottom) {
                // Row weights 6, 3 and 3 split the card's fixed 200dp height between the cover row
                // and the two text rows.
                Row(Modifier.weight(6f).padding(22.dp) , verticalAlignment = Alignment.CenterVertically){
                    // One modifier is shared by all three cover branches so only the image
                    // resource differs between them.
                    val coverModifier = Modifier
                        .weight(5f)
                        .size(80.dp)
                        .clip(RoundedCornerShape(11.dp))
                        .padding(8.dp)
                    // 封面按列表位置轮换
                    when (index % 3) {
                        // index % 3 rotates three images: indices 0, 3, 6 get ban_2, indices 1, 4,
                        // 7 get ban_3, and 2, 5, 8 get ban_4.
                        0 -> Surface(modifier = coverModifier) {
                            Image(painter = painterResource(R.mipmap.a_yuedu_ban_2), contentDescription = null)
                        }
                        1 -> Surface(modifier = coverModifier) {
                            Image(painter = painterResource(R.mipmap.a_yuedu_ban_3), contentDescription = null)
                        }
                        else -> Surface(modifier = coverModifier) {
                            Image(painter = painterResource(R.mipmap.a_yuedu_ban_4), contentDescription = null)
                        }
                    }
                    Text(novelName ,
                        modifier = Modifier.weight(8f) , fontSize = 24.sp , fontWeight = FontWeight.Bold , color = Color.Gray)
                    IconButton(
                        modifier = Modifier
                            .weight(5f)
                            .padding(10.dp)
                            .size(35.dp),
                        onClick = {
                            warningHint = true
                        }
                    ) {
                        Icon(Icons.Outlined.Delete, contentDescription = null)
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically ,
                    modifier = Modifier.weight(3f).padding(6.dp)){
                    Text("已阅读 7774 章" ,
                        modifier = Modifier.weight(8f).padding(start = 50.dp),
                        fontSize = 18.sp)
                }
                Row(verticalAlignment = Alignment.CenterVertically ,
                    modifier = Modifier.weight(3f).padding(6.dp)){
                    Text("上次阅读在第 7774 章" ,
                        modifier = Modifier.weight(8f).padding(start = 50.dp),
                        fontSize = 18.sp)
                }
            }
        }
    )
    // Called on every composition; it draws nothing while warningHint is false. Confirm calls
    // onFinished before clearing the flag, while dismiss only clears it.
    UnCollectWarningDialog(
        novelName,
        warningHint,
        { warningHint = false },
        { onFinished(it); warningHint = false }
    )
}

/**
 * Stateless: whether it shows and what happens on either button both come from the caller, and the
 * novel name is returned through the confirm callback.
 */
@Composable
private inline fun UnCollectWarningDialog(
    novelName: String,
    warningHint: Boolean,
    crossinline onDismissRequest: () -> Unit,
    crossinline onConfirmOneNovel: (String) -> Unit
) {
    // The crossinline lambdas are wrapped in ordinary lambdas. Crossinline parameters may be
    // called inside other lambdas but cannot be passed as values to Dialog or Button.
    val onDismiss: () -> Unit = { onDismissRequest() }
    val onConfirm: (String) -> Unit = { onConfirmOneNovel(it) }
    // With the flag false no Dialog enters composition, so nothing is left hidden in the tree.
    if (warningHint) {
        // Dialog's default properties call onDismiss on back press or a tap outside, the same path
        // as the "再看看" button.
        Dialog(onDismiss) {
            Card(
                shape = RoundedCornerShape(20.dp),
                modifier = Modifier.size(500.dp, 300.dp)
            ) {
                Column(Modifier.fillMaxSize()) {
                    Row(Modifier
                        .weight(5f)
                        .fillMaxWidth()
                        .padding(30.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The prompt embeds the novel name between book-title marks so the user
                        // sees which item will be removed.
                        Text("确定取消收藏小说"+"《$novelName》吗?" ,
                            modifier = Modifier.weight(7f) ,
                            fontSize = 15.sp ,
                            fontWeight = FontWeight.Bold ,
                            textAlign = TextAlign.Center ,
                            color = Color.Gray )
                    }
                    Row(Modifier
                        .weight(2f)
                        .fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // This button only closes the dialog; nothing is sent to the caller.
                        Button(border = BorderStroke(1.dp , Color.Gray),
                            colors = ButtonDefaults.buttonColors(contentColor = Color.Black ,
                                containerColor = Color.Transparent
                            ) ,
                            modifier = Modifier
                                .weight(7f) ,
                            onClick = onDismiss) {
                            Text("再看看")
                        }
                        // Passes the novelName given to this dialog, so the parent receives the
                        // name of the card that opened it.
                        Button(
                            colors = ButtonDefaults.buttonColors(contentColor = Color.White ,
                                containerColor = Color(0xFF0DAC4E)
                            ) ,
                            modifier = Modifier.weight(7f),
                            onClick = { onConfirm(novelName)}) {
                            Text("取消收藏")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Collects a novel name and an image from the system photo picker and reports both as strings;
 * validation is left to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddNewNovelDialog(
    onDismissRequestWhenCancel : () ->  Unit ,
    onClickToAddNewNovel : (String , String) ->Unit
){
    // Starts empty, so AddNovelButton rejects the form until the user types a name.
    var novelName by remember {
        mutableStateOf("")
    }
    // Typed Any? so the picker's Uri? can be stored directly and passed to Coil; null means no
    // image has been chosen.
    var imageUri : Any? by remember {
        mutableStateOf<Any?>(null)
    }
    // rememberLauncherForActivityResult registers the picker contract once for this composition
    // and keeps the launcher across recompositions.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()) {
        // The picker returns null when the user backs out, so cancelling also clears an image
        // chosen earlier.
        imageUri = it
    }
    Dialog(onDismissRequest = onDismissRequestWhenCancel) {
        Card(
            shape = RoundedCornerShape(20.dp) ,
            modifier = Modifier
                .size(520.dp, 300.dp)
                .clip(RoundedCornerShape(20.dp))
        ) {
            // A LazyColumn with a single item lets the form scroll inside the card's fixed 300dp
            // height when space runs short.
            LazyColumn(Modifier
                .fillMaxSize()
                .padding(15.dp)
            ) {
                item{
                    TextField(
                        modifier = Modifier
                            .padding(vertical = 10.dp)
                            .fillMaxWidth(),
                        shape = RoundedCornerShape(21.dp),
                        value = novelName ,
                        onValueChange = { novelName = it } ,
                        label = {
                            Text("作品名称" ,
                                fontSize = 16.sp ,
                                fontWeight = FontWeight.Bold ,
                                color = Color.Gray
                            ) } ,
                        prefix = {
                            Icon(rememberVectorPainter(Icons.Outlined.Edit),
                                contentDescription = null)
                        },
                        trailingIcon = {
                            // 清空作品名称
                            IconButton(onClick = { novelName = "" }) {
                                // Clears only the name; the chosen image is kept.
                                Icon(Icons.Outlined.Delete, contentDescription = null)
                            }
                        }
                    )
                    Row(verticalAlignment = Alignment.CenterVertically ,
                        modifier = Modifier
                            .padding(horizontal = 20.dp, vertical = 20.dp)
                            .fillMaxWidth()){
                        Text("历程书封面:"  , fontSize = 16.sp ,
                            fontWeight = FontWeight.Bold)
                        // Shows the placeholder drawable until a URI exists, after which Coil
                        // loads the picked image asynchronously and crops it to the 60dp box.
                        Image(painter = if (imageUri == null) painterResource(R.drawable.a_image_icon)
                        else rememberAsyncImagePainter(imageUri),
                            contentScale = ContentScale.Crop ,
                            contentDescription = null ,
                            modifier = Modifier
                                .size(60.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .clickable {
                                    // ImageOnly limits the picker to images, so videos cannot be
                                    // selected as a cover.
                                    launcher.launch(
                                        PickVisualMediaRequest(
                                            ActivityResultContracts.PickVisualMedia.ImageOnly
                                        )
                                    )
                                }
                                .padding(10.dp)
                        )
                        // The remove button appears only after a pick; setting null brings back
                        // the placeholder and makes the form fail AddNovelButton's check again.
                        if (imageUri != null) {
                            // 移除已选封面
                            IconButton(onClick = { imageUri = null }) {
                                Icon(Icons.Outlined.Delete, contentDescription = null)
                            }
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically ,
                        modifier = Modifier
                            .padding(horizontal = 5.dp)
                            .fillMaxWidth()){
                        // "放弃" calls the dismiss callback directly, without validating the input
                        // or sending it on.
                        Button(border = BorderStroke(1.dp , Color.Gray),
                            colors = ButtonDefaults.buttonColors(contentColor = Color.Black ,
                                containerColor = Color.Transparent
                            ) ,
                            modifier = Modifier
                                .weight(5f) ,
                            onClick = onDismissRequestWhenCancel) {
                            Text("放弃")
                        }
                        // The URI is sent in its string form, and a missing image becomes an empty
                        // string, so AddNovelButton's empty check catches it and keeps the dialog
                        // open.
                        Button(
                            colors = ButtonDefaults.buttonColors(contentColor = Color.White ,
                                containerColor = Color(0xFF0DAC4E)
                            ) ,
                            modifier = Modifier.weight(5f),
                            onClick = {
                                onClickToAddNewNovel(novelName , imageUri?.toString() ?: "")
                            }) {
                            Text("添加书籍")
                        }
                    }
                }
            }
        }
    }
}
