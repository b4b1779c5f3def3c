/*
 * Renders an item's description inside a lazy-list item as a collapsible block whose text is
 * clipped to three lines until the label below it is tapped. The expanded flag is a caller-owned
 * MutableState, so flipping it recomposes both texts.
 */
package com.android.firego

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.material3.Text
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ContentDescription(private val item: ContentItem, private val isExpanded: MutableState<Boolean>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // animateContentSize with a 300 ms tween animates the height change when the line limit
        // switches.
        Column(
            modifier = Modifier
                .padding(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 24.dp)
                .animateContentSize(animationSpec = tween(300)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When expanded, Int.MAX_VALUE lifts the line limit; when collapsed, text past line
            // three ends in an ellipsis.
            Text(
                text = item.description,
                color = Color.LightGray,
                fontSize = 15.sp,
                lineHeight = 22.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (isExpanded.value) Int.MAX_VALUE else 3
            )
            // The label names the action the next tap performs, and clicking inverts the shared
            // flag.
            Text(
                text = if (isExpanded.value) "MENOS" else "MÁS",
                modifier = Modifier
                    .padding(top = 8.dp)
                    .clickable { isExpanded.value = !isExpanded.value },
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
