/*
 * Compares two objects in the way chosen by kind, which is fixed when the comparator is made;
 * every object passed must match that kind's class, or the cast throws ClassCastException.
 */
package org.sollerel.BelraRo.util;

import java.io.File;
import java.util.Comparator;

import org.sollerel.BelraRo.config.ConfigFileEntry;

/** Orders files: kind 21 = java.io.File, newest first; 22 = ConfigFileEntry by file name, case-insensitive. */
public final class FileComparator implements Comparator<Object> {
    public final int kind;

    public FileComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        if (kind == 21) {
            // Comparing b to a reverses the order.
            return Long.compare(((File) b).lastModified(), ((File) a).lastModified());
        }
        // Any kind other than 21 falls through to here.
        return ((ConfigFileEntry) a).file.getName().compareToIgnoreCase(((ConfigFileEntry) b).file.getName());
    }
}
