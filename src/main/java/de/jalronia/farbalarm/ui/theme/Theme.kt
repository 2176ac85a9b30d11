package de.jalronia.farbalarm.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val FarbalarmColors = lightColorScheme(
    primary = Color(0xFF3F51B5),
    secondary = Color(0xFF00897B),
)

@Composable
fun FarbalarmTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = FarbalarmColors, content = content)
}
