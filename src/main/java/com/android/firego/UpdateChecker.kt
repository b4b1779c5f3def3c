/*
 * Shows an update prompt and supplies the two helpers behind it. check reads this build's
 * versionCode and compares it with the one returned by RetrofitClient.api.checkUpdate, giving back
 * that AppUpdateInfo only when the remote code is higher. A caller can pass the result to
 * UpdateDialog, whose confirm button hands apkUrl to openDownload. When forceUpdate is set, the
 * dialog drops its dismiss button and ignores back presses and outside taps.
 */
package com.android.firego

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun UpdateDialog(info: AppUpdateInfo, onDismiss: () -> Unit) {
    // Read here because the click lambdas run outside composition, where LocalContext cannot be
    // read.
    val context = LocalContext.current
    AlertDialog(
        // A forced update cannot be dismissed
        onDismissRequest = { if (!info.forceUpdate) onDismiss() },
        confirmButton = {
            TextButton(onClick = { UpdateChecker.openDownload(context, info.apkUrl) }) {
                Text("Actualizar ahora", fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = if (!info.forceUpdate) ({
            TextButton(onClick = onDismiss) { Text("Más tarde") }
        }) else null,
        containerColor = Color(0xFF1E1E22),
        title = { Text("Nueva versión disponible", color = Color.White) },
        text = {
            Column {
                Text(
                    "Hay una nueva versión de FireGo (${info.versionName}) disponible.",
                    color = Color.Gray, fontSize = 13.sp
                )
                // Blank or missing text skips both the spacer and the changelog; the null check
                // also lets the next line use changelog as a non-null String.
                if (!info.changelog.isNullOrBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Text(info.changelog, color = Color.LightGray, fontSize = 13.sp)
                }
                if (info.forceUpdate) {
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "Esta actualización es obligatoria para seguir usando la app.",
                        color = Color(0xFFE50914), fontSize = 12.sp, fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    )
}

object UpdateChecker {
    /**
     * Opens the APK address in whatever app handles it.
     */
    fun openDownload(context: Context, apkUrl: String) {
        // NEW_TASK lets this start from a non-Activity context.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * The backend's latest version when it is newer than this build; null otherwise or on failure.
     */
    suspend fun check(context: Context): AppUpdateInfo? = try {
        // For example, installed 12 and remote 13 returns the info, while remote 12 returns null.
        @Suppress("DEPRECATION")
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        RetrofitClient.api.checkUpdate().takeIf { it.versionCode > installed }
    } catch (e: Exception) {
        null
    }
}
