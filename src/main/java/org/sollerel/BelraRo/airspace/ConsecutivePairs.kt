/*
 * Turns an obstacle's points into segments between neighbouring points and wraps them in a segment
 * tree node that spans index 0 to size - 1.
 */
package org.sollerel.BelraRo.airspace

import kotlin.jvm.internal.Lambda

internal class ConsecutivePairs(
    private val area: Obstacle,
) : Lambda<SegmentTreeNode>(0), () -> SegmentTreeNode {
    override fun invoke(): SegmentTreeNode {
        // one segment between each pair of neighbouring points
        val segments = area.points.zipWithNext { a, b -> Segment(a, b) }.toTypedArray()
        // With n points there are n - 1 segments; zero or one point gives none, and an empty list
        // passes an end index of -1.
        return SegmentTreeNode(segments, 0, area.points.size - 1)
    }
}
