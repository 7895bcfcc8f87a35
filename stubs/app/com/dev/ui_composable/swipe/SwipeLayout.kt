// Replacement for ui_composable's swipe row: dragging the front content sideways reveals backContent,
// which sits at the end behind it; a drag past half its width leaves it open, else the front snaps back.
package com.dev.ui_composable.swipe

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

@Composable
fun SwipeLayout(
    modifier: Modifier = Modifier,
    backContent: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    var offset by remember { mutableFloatStateOf(0f) }
    var backWidth by remember { mutableIntStateOf(0) }
    Box(modifier) {
        Box(Modifier.align(Alignment.CenterEnd).onSizeChanged { backWidth = it.width }) { backContent() }
        Box(
            Modifier
                .offset { IntOffset(offset.roundToInt(), 0) }
                .draggable(
                    state = rememberDraggableState { delta -> offset = (offset + delta).coerceIn(-backWidth.toFloat(), 0f) },
                    orientation = Orientation.Horizontal,
                    onDragStopped = { offset = if (offset < -backWidth / 2f) -backWidth.toFloat() else 0f },
                )
        ) { content() }
    }
}
