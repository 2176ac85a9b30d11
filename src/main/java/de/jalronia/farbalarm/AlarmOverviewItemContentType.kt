/*
 * Maps a lazy-list index to its alarm's content type via the supplied function.
 */
package de.jalronia.farbalarm

class AlarmOverviewItemContentType(
    private val contentType: (AlarmData) -> Any?,
    private val items: List<AlarmData>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
