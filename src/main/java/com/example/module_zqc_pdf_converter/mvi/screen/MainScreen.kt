/*
 * Builds the converter's home screen: a title, a banner image and a scrolling list holding two
 * three-column icon grids, one for PDF-to-other conversions and one for the reverse. MainScreen
 * passes each of its two callbacks down to one grid, and that grid's items call it with the tapped
 * icon's position in the grid's own array. The screen keeps no state of its own.
 */
package com.example.module_zqc_pdf_converter.mvi.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.tooling.preview.Preview

import com.example.module_zqc_pdf_converter.R
import com.example.module_zqc_pdf_converter.ui_composable.theme.ScaffoldBackgroundColor

/*
typealias 指令用于为现有类型创建新名称，而不是创建新类型。
typealias 也可以为函数类型指定名称。
*/
typealias Function = (Int) -> Unit

/**
 * Both callbacks receive 0 to 4, in the order of the five drawables listed in each grid, so
 * reordering those arrays changes which action a tap triggers.
 */
@Composable
fun MainScreen(onPdfToOtherClick: Function, onOtherToPdfClick: Function) {
    // Captured during composition so the 300.dp gradient height can be turned into pixels inside
    // the draw cache block.
    val density = LocalDensity.current
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = ScaffoldBackgroundColor
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .drawWithCache {
                    // 顶部渐变背景，高度按屏幕密度换算
                    val gradientHeight = with(density) { 300.dp.toPx() }
                    // Fades from blue at the top to transparent at endY (900 px on a 3.0 density
                    // screen). The default clamp tiling keeps everything below endY transparent,
                    // so the full-size rectangle only tints the top.
                    val brush = Brush.verticalGradient(
                        colors = listOf(Color(0xFF3D7BFF), Color.Transparent),
                        endY = gradientHeight
                    )
                    // Because drawWithCache comes before both padding modifiers, the gradient
                    // covers the scaffold insets and the 18.dp side margins too. The brush is
                    // rebuilt only when the size or a state it reads changes.
                    onDrawBehind { drawRect(brush = brush) }
                }
                .padding(innerPadding)
                .padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "PDF转换",
                modifier = Modifier.padding(top = 25.dp),
                color = Color.White,
                fontSize = 25.sp
            )
            Image(
                painter = painterResource(R.mipmap.module_pdf_converter_img1),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .padding(top = 18.dp),
                contentScale = ContentScale.FillBounds
            )
            // weight(1f) gives the list all the height the title and banner leave, so SpaceEvenly
            // has no spare space left to spread.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each grid sits inside a vertically scrolling list, so it needs its fixed 250.dp
                // height; an unbounded height would make Compose throw for same-direction nested
                // scrolling.
                item {
                    PdfToOtherContent(onPdfToOtherClick = { index -> onPdfToOtherClick(index) })
                }
                item {
                    OtherToPdfContent { index -> onOtherToPdfClick(index) }
                }
            }
        }
    }
}

/**
 * Five drawables in three fixed columns lay out as two rows, three then two; each item looks up
 * its drawable by its 0 to 4 position.
 */
@Composable
private fun PdfToOtherContent(onPdfToOtherClick: Function) {
    val iconItems = arrayOf(
        R.mipmap.module_pdf_img1,
        R.mipmap.module_pdf_img2,
        R.mipmap.module_pdf_img3,
        R.mipmap.module_pdf_img4,
        R.mipmap.module_pdf_img5
    )
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier
            .fillMaxWidth()
            .height(250.dp),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalArrangement = Arrangement.spacedBy(15.dp)
    ) {
        items(iconItems.size) { index ->
            PdfToOtherItem(index = index, items = iconItems, onPdfToOtherClick = onPdfToOtherClick)
        }
    }
}

/**
 * Indices here also start at 0, so the two grids' taps are told apart only by which callback
 * fires.
 */
@Composable
private fun OtherToPdfContent(onOtherToPdfClick: Function) {
    val iconItems: Array<Int> = arrayOf(
        R.mipmap.module_pdf_img6,
        R.mipmap.module_pdf_img7,
        R.mipmap.module_pdf_img8,
        R.mipmap.module_pdf_img9,
        R.mipmap.module_pdf_img10
    )
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier
            .fillMaxWidth()
            .height(250.dp),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalArrangement = Arrangement.spacedBy(15.dp)
    ) {
        items(iconItems.size) { index ->
            OtherToPdfItem(index = index, items = iconItems, onOtherToPdfClick = onOtherToPdfClick)
        }
    }

}

@Preview
@Composable
private fun MainScreenPreview() {
    MainScreen(onPdfToOtherClick = {}, onOtherToPdfClick = {})
}
