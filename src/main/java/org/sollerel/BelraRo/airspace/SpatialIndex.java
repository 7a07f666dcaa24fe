/*
 * A read-only R-tree, bulk-built once with sort-tile-recursive packing, that returns the entries
 * whose boxes overlap a query box. Building sorts the items by box centre on x, cuts them into
 * vertical slices, sorts each slice by y, and groups runs of up to 16 into nodes. The nodes of one
 * level become the items of the next until a single root remains. Leaves hold Entry objects and
 * inner nodes hold Node objects, which the leaf flag tells apart during search.
 */
package org.sollerel.BelraRo.airspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import geodesy.BoundingBox;

/**
 * A static R-tree (sort-tile-recursive packed) over bounding boxes of airspaces or obstacles.
 */
public final class SpatialIndex {
    /**
     * The maximum number of children per node.
     */
    private static final int NODE_SIZE = 16;

    /** An indexed value with its bounding box. */
    public static final class Entry {
        public final Object value;
        public final BoundingBox box;

        public Entry(Object value, BoundingBox box) {
            this.value = value;
            this.box = box;
        }
    }

    private static final class Node {
        /**
         * The box starts inverted, from +infinity to −infinity, so the first add sets it exactly
         * to that child's box.
         */
        final BoundingBox box = new BoundingBox(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        final List<Object> children = new ArrayList<>();
        final boolean leaf;

        Node(boolean leaf) {
            this.leaf = leaf;
        }

        void add(Object child, BoundingBox b) {
            children.add(child);
            box.minX = Math.min(box.minX, b.minX);
            box.minY = Math.min(box.minY, b.minY);
            box.maxX = Math.max(box.maxX, b.maxX);
            box.maxY = Math.max(box.maxY, b.maxY);
        }
    }

    private final Node root;
    public final int size;

    /** An index over the outlines of the given polygon areas (airspaces). */
    public SpatialIndex(List<? extends PolygonArea> areas) {
        this(toEntries(areas), true);
    }

    private SpatialIndex(ArrayList<Entry> entries, boolean packed) {
        this.size = entries.size();
        this.root = pack(entries);
    }

    /** An index over the given entries. */
    public static SpatialIndex create(List<Entry> entries) {
        return new SpatialIndex(new ArrayList<>(entries), true);
    }

    private static ArrayList<Entry> toEntries(List<? extends PolygonArea> areas) {
        ArrayList<Entry> entries = new ArrayList<>(areas.size());
        for (PolygonArea a : areas) {
            entries.add(new Entry(a, a.outline));
        }
        return entries;
    }

    /**
     * For example, 300 entries pack into 19 leaves, those 19 into 2 nodes, and those 2 into the
     * root. Only the first pass builds leaves.
     */
    private static Node pack(ArrayList<Entry> entries) {
        List<Node> level = new ArrayList<>();
        List<Object> items = new ArrayList<>(entries);
        boolean leaf = true;
        do {
            level = packLevel(items, leaf);
            items = new ArrayList<>(level);
            leaf = false;
        } while (level.size() > 1);
        // Empty input yields an empty leaf root. search() never visits it, because size is 0.
        return level.isEmpty() ? new Node(true) : level.get(0);
    }

    private static BoundingBox boxOf(Object o) {
        return o instanceof Entry ? ((Entry) o).box : ((Node) o).box;
    }

    private static List<Node> packLevel(List<Object> items, boolean leaf) {
        List<Node> nodes = new ArrayList<>();
        int n = items.size();
        if (n == 0) {
            return nodes;
        }
        // With n = 300: nodeCount = 19, slices = ceil(sqrt 19) = 5, sliceSize = 80. This gives
        // slices of 80, 80, 80 and 60 items, which form 5 + 5 + 5 + 4 = 19 nodes.
        int nodeCount = (n + NODE_SIZE - 1) / NODE_SIZE;
        int slices = (int) Math.ceil(Math.sqrt(nodeCount));
        int sliceSize = slices * NODE_SIZE;
        // minX + maxX is twice the box centre, so it orders the items exactly as the centre would,
        // without dividing.
        Collections.sort(items, Comparator.comparingDouble(o -> boxOf(o).minX + boxOf(o).maxX));
        for (int s = 0; s < n; s += sliceSize) {
            List<Object> slice = new ArrayList<>(items.subList(s, Math.min(n, s + sliceSize)));
            Collections.sort(slice, Comparator.comparingDouble(o -> boxOf(o).minY + boxOf(o).maxY));
            for (int i = 0; i < slice.size(); i += NODE_SIZE) {
                Node node = new Node(leaf);
                for (Object o : slice.subList(i, Math.min(slice.size(), i + NODE_SIZE))) {
                    node.add(o, boxOf(o));
                }
                nodes.add(node);
            }
        }
        return nodes;
    }

    private static boolean intersects(BoundingBox a, double minX, double minY, double maxX, double maxY) {
        // The bounds are inclusive, so boxes that only touch at an edge count as intersecting.
        return a.minX <= maxX && minX <= a.maxX && a.minY <= maxY && minY <= a.maxY;
    }

    /** The entries whose boxes intersect the given box. */
    public List<Entry> search(double minX, double minY, double maxX, double maxY) {
        ArrayList<Entry> out = new ArrayList<>();
        if (size > 0) {
            search(root, minX, minY, maxX, maxY, out);
        }
        return out;
    }

    /** The entries whose boxes intersect bb. */
    public List<Entry> search(BoundingBox bb) {
        return search(bb.minX, bb.minY, bb.maxX, bb.maxY);
    }

    /**
     * Skips a node whose box misses the query. Entries are still checked one by one, because a
     * leaf's box can overlap the query while individual children do not.
     */
    private static void search(Node node, double minX, double minY, double maxX, double maxY, List<Entry> out) {
        if (!intersects(node.box, minX, minY, maxX, maxY)) {
            return;
        }
        for (Object c : node.children) {
            if (node.leaf) {
                Entry e = (Entry) c;
                if (intersects(e.box, minX, minY, maxX, maxY)) {
                    out.add(e);
                }
            } else {
                search((Node) c, minX, minY, maxX, maxY, out);
            }
        }
    }
}
