/*
 * Maps a lazy-list index to the key the supplied function gives its alarm.
 */
package de.jalronia.farbalarm

class AlarmOverviewItemKey(
    private val key: (AlarmData) -> Any,
    private val items: List<AlarmData>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
