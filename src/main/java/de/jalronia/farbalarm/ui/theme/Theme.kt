/*
 * Wraps content in MaterialTheme with its default colours, typography and shapes.
 */
package de.jalronia.farbalarm.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun FarbalarmTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
