/*
 * A FlarmKey built straight from a flarmid string, which must not be null.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

public final class FlarmIdValue extends FlarmKey {

    public FlarmIdValue(String flarmid) {
        super(flarmid);
        Intrinsics.checkNotNullParameter(flarmid, "flarmid");
    }
}
