/*
 * Draws a horizontally scrolling row of text tabs whose selection lives in a caller-owned
 * MutableIntState: tapping a tab writes its index there, and reading it drives both the row's
 * selected tab and a short rounded indicator bar. The caller must keep the index within the bounds
 * of tabs, since the indicator looks up tabPositions with it.
 */
package com.example.module_zqc_pdf_converter.ui_composable.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.module_zqc_pdf_converter.ui_composable.theme.CategoryIndicatorColor

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomTabLayout(
    tabs: Array<String>,
    modifier: Modifier = Modifier,
    textColor: Color = CategoryIndicatorColor,
    selectedTabIndex: MutableIntState,
    containerColor: Color = Color.White
) {
    // Row height; the indicator is pushed down by this minus the indicator height, so both values
    // must change together to keep the bar at the bottom of the row.
    val tabHeight: Dp = 50.dp
    val tabIndicatorHeight: Dp = 5.dp

    ScrollableTabRow(
        selectedTabIndex = selectedTabIndex.intValue,
        modifier = modifier.height(tabHeight),
        containerColor = containerColor,
        edgePadding = 15.dp,
        indicator = { tabPositions ->
            val currentTabPosition = tabPositions[selectedTabIndex.intValue]
            val indicatorWidth = 30.dp
            val indicatorColor = CategoryIndicatorColor

            // Short rounded bar centred under the selected tab, drawn at the bottom of the row
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(tabIndicatorHeight)
                    .padding(top = tabHeight - tabIndicatorHeight)
            ) {
                // Centres the 30dp bar under the tab: for a tab with left 15dp and width 100dp, x
                // is 15 + (100 - 30) / 2 = 50dp, then converted to pixels, and a corner radius of
                // half the height makes both ends fully round.
                drawRoundRect(
                    color = indicatorColor,
                    topLeft = Offset(
                        x = (currentTabPosition.left + (currentTabPosition.width - indicatorWidth) / 2).toPx(),
                        y = 0f
                    ),
                    size = Size(indicatorWidth.toPx(), tabIndicatorHeight.toPx()),
                    cornerRadius = CornerRadius(tabIndicatorHeight.toPx() / 2)
                )
            }
        },
        tabs = {
            tabs.forEachIndexed { tabIndex, tabName ->
                val isSelected = tabIndex == selectedTabIndex.intValue
                // The text gets an explicit textColor, so selected and unselected tabs look the
                // same apart from the indicator bar.
                Tab(
                    selected = isSelected,
                    onClick = { selectedTabIndex.intValue = tabIndex },
                    text = {
                        Text(text = tabName, color = textColor)
                    },
                    selectedContentColor = Color.Transparent,
                    unselectedContentColor = Color.Transparent
                )
            }
        }
    )
}
