package de.jalronia.farbalarm

// Default content type for list items: every item gets none.
object AlarmOverviewNullContentType : (AlarmData) -> Nothing? {
    /**
     * Returning null for every alarm gives all items one shared content type.
     */
    override fun invoke(alarm: AlarmData): Nothing? = null
}
