/*
 * Data for an available app update, with an optional sha256 checksum.
 */
package de.jalronia.farbalarm

data class AppUpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val apkUrl: String,
    val notes: String,
    val sha256: String? = null
)
