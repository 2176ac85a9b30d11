/*
 * Creates a pairing code from credentials obtained through ensureCredentials and stores the code
 * and its expiry, or on failure an error message, in the given Compose state holders.
 */
package de.jalronia.farbalarm

import android.content.Context

import androidx.compose.runtime.MutableState

internal suspend fun requestPairingCode(
    context: Context,
    credentials: MutableState<DeviceCredentials?>,
    pairingCode: MutableState<String?>,
    pairingCodeExpiresAt: MutableState<Long?>,
    showCodeDialog: MutableState<Boolean>,
    infoMessage: MutableState<String?>,
    pairingCodeLoading: MutableState<Boolean>,
) {
    try {
        val stored = context.ensureCredentials(credentials)
        val result = MedikamentenplanApi.createCode(stored)
        pairingCode.value = result.code
        pairingCodeExpiresAt.value = result.expiresAt
    } catch (e: Exception) {
        // A failed request closes the code dialog and reports the reason through infoMessage.
        showCodeDialog.value = false
        infoMessage.value = "Verbindungscode konnte nicht erstellt werden: ${userFriendlyError(e)}"
    } finally {
        // Runs after success and after any caught exception, so the loading flag is always
        // cleared.
        pairingCodeLoading.value = false
    }
}
