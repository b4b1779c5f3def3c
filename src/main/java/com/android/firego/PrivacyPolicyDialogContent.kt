/*
 * Builds a full-screen privacy policy view in Jetpack Compose. A fixed header row holds a title
 * and a close button, and a thin divider separates it from a scrolling column of policy text that
 * ends in an acknowledge button. The class keeps only the dismissal callback, and both the close
 * icon and the bottom button call it, so the host decides what dismissing does. The private
 * PolicySection helper draws each numbered section as a bold title over lighter body text so every
 * section gets the same spacing.
 */
package com.android.firego

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state besides onDismiss. The scroll position lives in the composition through
 * rememberScrollState, not in the instance, so recreating the object does not reset it while the
 * composable stays in place.
 */
class PrivacyPolicyDialogContent(private val onDismiss: () -> Unit) {
    /**
     * Declared as an operator so an instance is called like a function, for example content().
     * Being composable, that call must come from inside another composable.
     */
    @Composable
    operator fun invoke() {
        // The header and divider sit outside the scrolling column, so they stay pinned at the top
        // while only the policy text moves.
        Column(modifier = Modifier.fillMaxSize()) {
            // Header del Modal
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Política de Privacidad", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // The background modifier paints a circle behind the button, and size fixes it at
                // 36dp. Tapping it calls the same onDismiss as the button at the bottom.
                IconButton(onClick = onDismiss, modifier = Modifier.background(Color(0xFF24242A), CircleShape).size(36.dp)) {
                    Icon(Icons.Default.Close, null, tint = Color.White)
                }
            }
            // At 10% alpha the white line reads as a faint separator against the dark surface.
            HorizontalDivider(thickness = 1.dp, color = Color.White.copy(alpha = 0.1f))

            // Área de Scroll del Texto Extenso
            val scrollState = rememberScrollState()
            // A Column measures its children one after another with the space that is left, so
            // fillMaxSize here only takes the height remaining below the header and divider.
            // verticalScroll comes before padding, so the 24dp inset scrolls with the text instead
            // of staying fixed around it.
            Column(modifier = Modifier.fillMaxSize().verticalScroll(scrollState).padding(24.dp)) {

                // The date line is smaller and gray, and its 16dp bottom padding keeps it closer
                // to the intro than the sections are to each other.
                Text("Última actualización: Agosto de 2026", color = Color.Gray, fontSize = 13.sp, modifier = Modifier.padding(bottom = 16.dp))
                // The intro uses the same color, size, line height and bottom padding as a
                // PolicySection body. It is written inline because it has no title.
                Text("Bienvenido a FireGo. Al descargar, instalar y utilizar nuestra aplicación, aceptas las prácticas descritas en esta Política de Privacidad y nuestros Términos de Servicio. Si no estás de acuerdo con estos términos, te solicitamos que no utilices nuestra aplicación.", color = Color.LightGray, fontSize = 14.sp, lineHeight = 20.sp, modifier = Modifier.padding(bottom = 24.dp))

                // 1. DMCA
                PolicySection("1. Naturaleza de la Aplicación y Exención de Responsabilidad (DMCA)", "FireGo funciona exclusivamente como un reproductor multimedia y un navegador web especializado.\n\nQueremos dejar absolutamente claro que FireGo NO aloja, almacena, sube ni distribuye ningún tipo de contenido multimedia (películas, series, eventos deportivos, transmisiones de TV en vivo, archivos .m3u8, .mp4, .mkv, etc.) en nuestros propios servidores.\n\nTodo el contenido audiovisual que se visualiza a través de FireGo es extraído, indexado y enlazado en tiempo real desde servidores de terceros de acceso público en internet. FireGo actúa únicamente como un motor de búsqueda y un intermediario (conduit) que facilita una interfaz amigable para reproducir medios que ya existen en la web.\n\nCualquier reclamo relacionado con derechos de autor (Copyright) o solicitudes de eliminación de contenido (DMCA) debe dirigirse directamente a los servidores web e infraestructuras de terceros que realmente alojan dicho contenido.")

                // 2. Recopilación
                PolicySection("2. Información que recopilamos", "Para ofrecerte una experiencia personalizada, FireGo recopila los siguientes datos mínimos necesarios:\n\n• Información de Cuenta: Al registrarte, recopilamos tu dirección de correo electrónico, nombre de usuario y contraseña (la cual es almacenada de forma cifrada).\n• Datos de Uso y Preferencias: Guardamos localmente y en la nube tu \"Lista de favoritos\", tu historial de visualización y el progreso exacto de reproducción (minuto/segundo) para que puedas continuar viendo tu contenido desde donde lo dejaste.\n• Datos de Dispositivos (FireGo TV): Si utilizas la función de vinculación de TV, registramos el nombre y el identificador de los dispositivos conectados a tu cuenta (hasta el límite permitido de pantallas) y la fecha de su última conexión.")

                // 3. Uso
                PolicySection("3. Cómo utilizamos tu información", "La información recopilada se utiliza estrictamente para:\n• Autenticar tu acceso a la aplicación.\n• Sincronizar tu contenido guardado (\"Mi Lista\") y progreso de reproducción entre tus distintos dispositivos.\n• Gestionar y administrar tus conexiones a \"FireGo TV\".\n• Mejorar el rendimiento de la aplicación mediante el análisis de errores técnicos.\n\nEn ningún caso vendemos, alquilamos ni compartimos tus datos personales con terceros para fines publicitarios o comerciales.")

                // 4. WebView y Terceros
                PolicySection("4. Navegador Interno (WebView) y Enlaces de Terceros", "Algunas secciones de FireGo (como los eventos deportivos o ciertos canales de TV) utilizan un navegador interno (WebView) para cargar páginas web externas.\n\n• Bloqueo de Anuncios: FireGo implementa filtros básicos para bloquear ventanas emergentes (pop-ups) y anuncios intrusivos de estos sitios de terceros para mejorar tu experiencia y seguridad.\n• Responsabilidad Limitada: No tenemos control sobre el contenido de estas páginas de terceros ni sobre sus propias políticas de privacidad o el uso de cookies.")

                // 5. Integraciones de Transmisión
                PolicySection("5. Integración con Aplicaciones Externas", "FireGo permite la transmisión de contenido a pantallas inteligentes (Smart TVs) a través de aplicaciones de terceros, como Web Video Caster.\n\nAl utilizar esta función, FireGo envía la URL del video a dicha aplicación. FireGo no se hace responsable del manejo de datos que realicen estas aplicaciones de terceros. Te recomendamos revisar la política de privacidad de Web Video Caster o de cualquier otra herramienta de transmisión que utilices.")

                // 6. Seguridad
                PolicySection("6. Seguridad de los Datos", "Implementamos medidas de seguridad estándar (como conexiones HTTPS/SSL mediante nuestro cliente de red seguro y cifrado de tokens) para proteger tu información personal contra accesos no autorizados. Sin embargo, debes tener en cuenta que ningún método de transmisión por internet o almacenamiento electrónico es 100% seguro.")

                // 7. Cambios
                PolicySection("7. Cambios en esta Política", "Nos reservamos el derecho de actualizar o modificar esta Política de Privacidad en cualquier momento. Te notificaremos sobre cambios significativos a través de un aviso en la aplicación o en nuestro grupo oficial de la comunidad.")

                // 8. Contacto
                PolicySection("8. Contacto y Comunidad", "Si tienes alguna pregunta, inquietud o sugerencia sobre esta Política de Privacidad, o si deseas solicitar soporte técnico, puedes contactarnos directamente a través de nuestro grupo oficial de Telegram, cuyo acceso se encuentra disponible en la sección \"Mi Cuenta\" dentro de la aplicación.")

                // The last section already ends with 24dp of bottom padding, so together with this
                // spacer the button sits 44dp below the final paragraph.
                Spacer(modifier = Modifier.height(20.dp))
                // This is the second way to close the view and calls the same onDismiss as the
                // header icon. It is the only element here that takes the accent container color.
                Button(onClick = onDismiss, modifier = Modifier.fillMaxWidth().height(50.dp), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE50914))) {
                    Text("He leído y comprendo la Política de Privacidad", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                }
                // This spacer adds to the column's 24dp padding, leaving 48dp under the button
                // when the view is scrolled to its end.
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}

/**
 * The helper emits two Text calls with no wrapping layout, so they join the caller's Column
 * directly and stack vertically. Inside a Row they would sit side by side instead.
 */
@Composable
private fun PolicySection(title: String, body: String) {
    // The 8dp bottom padding keeps the title close to its own body.
    Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
    // The 24dp bottom padding is the gap between one section and the next title. For the last
    // section it also becomes part of the space above the button.
    Text(body, color = Color.LightGray, fontSize = 14.sp, lineHeight = 20.sp, modifier = Modifier.padding(bottom = 24.dp))
}
