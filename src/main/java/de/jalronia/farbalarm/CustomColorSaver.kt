/*
 * Adds a picked color to the custom color list and persists the whole list, skipping colors
 * already present.
 */
package de.jalronia.farbalarm

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

internal class CustomColorSaver(
    private val customColorArgbValues: SnapshotStateList<Int>,
    private val context: Context,
) : (Color) -> Unit {
    override fun invoke(color: Color) {
        // Colors are compared as ARGB ints, so two Color values that convert to the same int count
        // as duplicates.
        val argb = color.toArgb()
        // Only new colors are added and persisted.
        if (!customColorArgbValues.contains(argb)) {
            customColorArgbValues.add(argb)
            AlarmStorage.saveCustomColors(context, customColorArgbValues)
        }
    }
}
