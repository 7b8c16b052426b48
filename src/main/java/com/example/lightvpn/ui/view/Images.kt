/*
 * Two image composables: one draws a drawable resource by its id, and the other draws a bitmap
 * that is clipped and bordered by one shared rounded shape.
 */
package com.example.lightvpn.ui.view

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

/**
 * Shows an image resource; the callers pass mipmap ids.
 */
@Composable
fun CoilImage(modifier: Modifier = Modifier, imageModel: Any) {
    // imageModel must hold an Int resource id, since it is cast before painterResource loads it;
    // the image gets no content description.
    Image(painter = painterResource(id = imageModel as Int), contentDescription = null, modifier = modifier)
}

/**
 * A bitmap (a flag) clipped to rounded corners inside a border of the same corners.
 */
@Composable
fun BorderImage(
    modifier: Modifier = Modifier,
    flagBitmap: Bitmap,
    borderWidth: Dp,
    borderColor: Color,
    cornerSize: Dp,
    contentScale: ContentScale = ContentScale.Fit
) {
    // One shape serves both clip and border, so the border's corners match the clipped bitmap;
    // because clip comes first, the border is drawn inside the clipped area.
    val shape = RoundedCornerShape(cornerSize)
    Image(
        bitmap = flagBitmap.asImageBitmap(),
        contentDescription = null,
        modifier = modifier.clip(shape).border(borderWidth, borderColor, shape),
        contentScale = contentScale
    )
}
