package org.sollerel.BelraRo.airspace

import kotlin.jvm.internal.Lambda

internal class ConsecutivePairs(
    private val area: AirspaceArea,
) : Lambda<SegmentIndex>(0), () -> SegmentIndex {
    override fun invoke(): SegmentIndex {
        // one segment between each pair of neighbouring points
        val segments = area.points.zipWithNext { a, b -> Segment(a, b) }.toTypedArray()
        return SegmentIndex(segments, 0, area.points.size - 1)
    }
}
