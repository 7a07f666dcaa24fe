/*
 * A FlarmKey whose key string is the flarmid of the FlarmEntry it keeps.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

public final class TrackedFlarmKey extends FlarmKey {

    public final FlarmEntry entry;


    public TrackedFlarmKey(FlarmEntry entry) {
        super(entry.flarmid);
        Intrinsics.checkNotNullParameter(entry, "entry");
        this.entry = entry;
    }
}
