package de.jalronia.farbalarm

import java.io.IOException

/**
 * The server's own message, or a short sentence when it can't be reached.
 */
internal fun userFriendlyError(error: Exception): String = when (error) {
    is MedikamentenplanApiException -> error.message.orEmpty()
    is IOException -> "Der Server ist nicht erreichbar. Bitte die Internetverbindung prüfen."
    else -> error.message ?: error.javaClass.simpleName
}
