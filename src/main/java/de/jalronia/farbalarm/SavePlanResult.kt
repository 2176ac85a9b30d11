package de.jalronia.farbalarm

data class SavePlanResult(
    val revision: Int,
    val updatedAt: Long,
)
