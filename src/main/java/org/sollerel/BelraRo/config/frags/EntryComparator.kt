package org.sollerel.BelraRo.config.frags

/** Orders (name, count) entries: 23 = by count, largest first, then by name. */
class EntryComparator(private val kind: Int) : Comparator<Pair<String, Int>> {
    override fun compare(a: Pair<String, Int>, b: Pair<String, Int>): Int {
        // Kinds other than 23 sort by count in ascending order. Ties fall back to
        // String.compareTo, which is case-sensitive ("B" before "a").
        val byCount = if (kind == 23) b.second.compareTo(a.second) else a.second.compareTo(b.second)
        return if (byCount != 0) byCount else a.first.compareTo(b.first)
    }
}
