/*
 * Value object for one map file: the file, its size in bytes and whether it is selected. Equality
 * and hashCode use all three fields, but ordering uses only the file. So two items for the same
 * file with different sizes compare as 0 yet are not equal.
 */
package org.sollerel.BelraRo.ui;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class MapFileItem implements Comparable {
    public final File file;
    public final long size;
    public final boolean selected;

    public MapFileItem(File file, long j, boolean z) {
        super();
        this.file = file;
        this.size = j;
        this.selected = z;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination; the long size is folded to an int by XORing
        // its high and low 32 bits.
        int hashCode = ((this.file.hashCode() * 31) + (int) (this.size ^ (this.size >>> 32))) * 31;
        return hashCode + (this.selected ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof MapFileItem)) {
                return false;
            }
            MapFileItem mapFileItem = (MapFileItem) obj;
            if (!Intrinsics.areEqual(this.file, mapFileItem.file)) {
                return false;
            }
            return this.size == mapFileItem.size && this.selected == mapFileItem.selected;
        }
        return true;
    }

    @Override
    public String toString() {
        return "MapItem(mapFile=" + this.file + ", size=" + this.size + ", mapSelected=" + this.selected + ")";
    }

    @Override
    public int compareTo(Object obj) {
        MapFileItem o = (MapFileItem) obj;
        Intrinsics.checkNotNullParameter(o, "other");
        // File.compareTo compares abstract pathnames lexicographically, so the list order follows
        // the full path, not only the name.
        return this.file.compareTo(o.file);
    }
}
