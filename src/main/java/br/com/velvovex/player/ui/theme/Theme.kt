/*
 * Wraps content in the TV Material theme, choosing a dark or light color scheme from the 80 or 40
 * colors and applying the shared Typography. Dark mode follows the system setting unless the
 * caller passes isInDarkTheme. Only the primary, secondary and tertiary roles are set, so the
 * other roles keep the scheme defaults.
 */
package br.com.velvovex.player.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme
import androidx.tv.material3.lightColorScheme

@Composable
fun VelvoVexPlayerTheme(
    isInDarkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = if (isInDarkTheme) {
        darkColorScheme(
            primary = Purple80,
            secondary = PurpleGrey80,
            tertiary = Pink80
        )
    } else {
        lightColorScheme(
            primary = Purple40,
            secondary = PurpleGrey40,
            tertiary = Pink40
        )
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
