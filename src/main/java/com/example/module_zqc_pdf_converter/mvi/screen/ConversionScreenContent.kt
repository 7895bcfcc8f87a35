/*
 * Builds the conversion page's visuals. drawConversionCanvas paints a two-colour backdrop.
 * ConversionScreenContent stacks the title, a card showing the chosen file and the start button.
 * FileInfoRow renders one file as an icon beside its name, time and size. FileInfoRow is also used
 * for the rows of FileSelectContent, so changes to it show in those lists too. The screen holds no
 * state of its own, and the button only runs the lambda it is given.
 */
package com.example.module_zqc_pdf_converter.mvi.screen

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.module_zqc_pdf_converter.entity.FileInfo
import com.example.module_zqc_pdf_converter.ui_composable.theme.ScaffoldBackgroundColor
import com.example.module_zqc_pdf_converter.ui_composable.theme.primary
import com.example.module_zqc_pdf_converter.utils.ImageSky
import java.io.File

/**
 * The band behind the page's card: the background colour above the diagonal, primary below it.
 */
fun drawConversionCanvas(scope: DrawScope) = with(scope) {
    // Fills the whole area first, so only the triangle drawn next appears in primary.
    drawRect(ScaffoldBackgroundColor)
    drawPath(Path().apply {
        // The corners bottom-left, bottom-right and top-right make the triangle under the
        // diagonal. On a 300 by 200 area it spans (0,200), (300,200) and (300,0), which is half
        // the area.
        moveTo(0f, size.height)
        lineTo(size.width, size.height)
        lineTo(size.width, 0f)
        close()
    }, color = primary)
}

/**
 * The file to convert and the 开始转换 button, which runs [startTransform].
 */
@Composable
fun ConversionScreenContent(fileInfo: FileInfo, title: String, startTransform: () -> Unit, context: Context) {
    // Uses 20.dp of outer padding and 20.dp gaps between the title, the card and the button, all
    // centred horizontally.
    Column(
        modifier = Modifier.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = title, fontSize = 20.sp)
        Surface(shape = RoundedCornerShape(12.dp), color = ScaffoldBackgroundColor, modifier = Modifier.fillMaxWidth()) {
            FileInfoRow(fileInfo)
        }
        // Each tap calls startTransform, and repeated taps call it again.
        Button(onClick = startTransform, modifier = Modifier.fillMaxWidth().height(48.dp)) {
            Text(text = "开始转换", fontSize = 16.sp)
        }
    }
}

/** A file's type icon, name, time and size. */
@Composable
fun FileInfoRow(fileInfo: FileInfo) {
    Row(Modifier.padding(15.dp), verticalAlignment = Alignment.CenterVertically) {
        // The icon is picked from the text after the last dot of the file name, with case kept.
        // For example, "report.final.PDF" gives "PDF", and a name with no dot gives an empty
        // string.
        Image(
            painter = painterResource(ImageSky.getShowImage(File(fileInfo.filePath).extension)),
            contentDescription = null,
            modifier = Modifier.size(48.dp),
        )
        Column(Modifier.padding(start = 12.dp)) {
            // Long names wrap to two lines and then end in an ellipsis.
            Text(text = fileInfo.fileName, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Shows time and fileSize exactly as stored, separated by two spaces.
            Text(text = "${fileInfo.time}  ${fileInfo.fileSize}", fontSize = 14.sp, color = Color.Gray)
        }
    }
}
