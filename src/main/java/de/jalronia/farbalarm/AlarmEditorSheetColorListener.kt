/*
 * Stores each picked color in the shared selected-color state, so composables reading that state
 * recompose.
 */
package de.jalronia.farbalarm

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class AlarmEditorSheetColorListener(
    private val selectedColor: MutableState<Color>,
) : (Color) -> Unit {
    override fun invoke(color: Color) {
        selectedColor.value = color
    }
}
