/*
 * Failure raised by the server client, optionally carrying conflict details.
 */
package de.jalronia.farbalarm

class MedikamentenplanApiException(
    message: String,
    val conflict: Boolean = false,
    val currentRevision: Int? = null
) : Exception(message)
