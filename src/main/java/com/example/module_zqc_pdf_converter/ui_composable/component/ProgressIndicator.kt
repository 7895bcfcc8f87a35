/*
 * Draws circular progress rings in Compose, each a black arc starting at 12 o'clock whose sweep is
 * a 0..1 fraction times 360 degrees, with centered text on top. The timer ring draws the progress
 * argument directly and labels it with totalTime as mm:ss, while also holding a once-per-second
 * counter started and reset by timerStatus. The download ring first animates toward its progress
 * value, then draws that animated value and labels it as a whole percentage. The two previews at
 * the end render each ring with fixed sample values.
 */
package com.example.module_zqc_pdf_converter.ui_composable.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Timer Progress
 */
@Composable
fun TimerProgressIndicator(progress: Float, totalTime: Int) {
    val timerStatus = remember { mutableStateOf(false) }
    var elapsedTime: Float by remember { mutableFloatStateOf(0f) }
    // Length of one timer cycle in seconds, used below to wrap the elapsed count back to zero.
    val total = 300f
    var cycleTimes: Float by remember { mutableFloatStateOf(0f) }
    val scope: CoroutineScope = rememberCoroutineScope()
    val cycleDuration = 300
    // Eases toward the cycle fraction over 300 ms with linear easing. For example, 150 seconds
    // into a cycle the target is 150 / 300 = 0.5.
    val timerProgress by animateFloatAsState(
        targetValue = cycleTimes / cycleDuration,
        animationSpec = tween(cycleDuration, easing = LinearEasing),
        label = "timer_Progress"
    )

    // Keyed on timerStatus, so this restarts whenever the flag flips.
    LaunchedEffect(timerStatus.value) {
        if (timerStatus.value) {
            // The loop re-reads timerStatus on each pass, so clearing the flag ends it after the
            // current one-second delay.
            scope.launch {
                // Advance the elapsed time while the timer runs and wrap it into the current cycle
                while (timerStatus.value) {
                    delay(1000)
                    elapsedTime += 1f
                    // Wraps the count into 0..299. For example, 301 elapsed seconds gives 301 %
                    // 300 = 1.
                    cycleTimes = elapsedTime % total
                }
            }
        } else {
            // A false flag, including the initial value, zeroes both counters so the next start
            // begins a fresh cycle.
            elapsedTime = 0f
            cycleTimes = 0f
        }
    }

    //Format as mm:ss
    val display = totalTime.let { sec -> "%02d:%02d".format(sec / 60, sec % 60) }
    BoxWithConstraints(
        modifier = Modifier
            .padding(16.dp)
            .size(220.dp)
            .aspectRatio(1f),
        contentAlignment = Alignment.Center
    ) {
        val density = LocalDensity.current
        // Stroke width is converted to pixels because Stroke takes a width in px.
        val strokePx = with(density) { 20.dp.toPx() }
        // The 40.sp size is converted to px here and back to sp for the Text style, so the result
        // is still 40.sp.
        val textSizePx = with(density) { 40.sp.toPx() }
        // A full circle is 360 degrees, so 0.7 gives 252 degrees, drawn clockwise from -90 (the
        // top).
        val sweep = progress * 360f

        Canvas(
            modifier = Modifier.size(220.dp),
            onDraw = {
                drawArc(
                    color = Color.Black,
                    startAngle = -90f,
                    sweepAngle = sweep,
                    useCenter = false,
                    style = Stroke(width = strokePx)
                )
            }
        )
        // For example, a totalTime of 1833 gives 1833 / 60 = 30 and 1833 % 60 = 33, shown as
        // "30:33".
        Text(
            text = display,
            style = TextStyle(
                color = Color.Black,
                fontSize = with(density) { textSizePx.toSp() }
            )
        )
    }
}


/**
 * Download Progress
 */
@Composable
fun DownloadProgressIndicator(progress: Float) {

    // Each new progress value animates from the current position over 1000 ms, starting fast and
    // easing out.
    val downloadProgress by animateFloatAsState(
        progress,
        animationSpec = tween(1000, easing = FastOutSlowInEasing),
        label = "download_Progress"
    )

    BoxWithConstraints(
        modifier = Modifier
            .padding(15.dp)
            .size(120.dp)
            .aspectRatio(1f),
        contentAlignment = Alignment.Center
    ) {
        val density = LocalDensity.current
        val strokePx = with(density) { 14.dp.toPx() }
        val textSizePx = with(density) { 28.sp.toPx() }
        // The sweep follows the animated value, so the arc grows smoothly instead of jumping.
        val sweep = downloadProgress * 360f
        // The canvas fills the 120 dp box, so the arc scales with the box rather than with a fixed
        // size.
        Canvas(modifier = Modifier.fillMaxSize(), onDraw = {
            drawArc(
                color = Color.Black,
                startAngle = -90f,
                sweepAngle = sweep,
                useCenter = false,
                style = Stroke(width = strokePx)
            )
        })
        // Rounds to a whole percent: 0.5 becomes 50.0, shown as "50%".
        Text(
            text = "%.0f%%".format(downloadProgress * 100),
            style = TextStyle(
                color = Color.Black,
                fontSize = with(density) { textSizePx.toSp() },
            )
        )
    }
}

@Preview
@Composable
fun TimerProgressPreview() {
    // Shows 252 degrees of arc with the label "30:33".
    TimerProgressIndicator(0.7f, 1833)
}

@Preview
@Composable
fun DownloadProgressPreview() {
    // Shows a half ring with the label "50%".
    DownloadProgressIndicator(0.5f)
}
