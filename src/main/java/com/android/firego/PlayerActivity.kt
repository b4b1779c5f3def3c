package com.android.firego

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Which list the player's side menu shows. */
enum class LateralMenuState { MAIN, AUDIO, SUBS, QUALITY, SPEED, SERVERS }

/** One row of the side menu; a selected row carries a check mark. */
@Composable
fun MenuRowItem(text: String, isSelected: Boolean = false, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text, color = if (isSelected) Color.White else Color.LightGray, fontSize = 15.sp, modifier = Modifier.weight(1f))
        if (isSelected) Icon(Icons.Default.Check, contentDescription = null, tint = Color(0xFFE50914))
    }
}

/**
 * Hosts the player: the "URL" extra titled "TITLE" when given, else PlaybackManager's current item.
 */
class PlayerActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra("TITLE") ?: PlaybackManager.currentTitle
        setContent { FireGoTheme { Text(title, color = Color.White) } }
    }
}
