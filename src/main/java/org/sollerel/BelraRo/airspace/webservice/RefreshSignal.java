/*
 * A RefreshCommand with no members, exposed as two shared instances that are equal only to
 * themselves.
 */
package org.sollerel.BelraRo.airspace.webservice;

public final class RefreshSignal extends RefreshCommand {

    public static final RefreshSignal primary = new RefreshSignal();
    public static final RefreshSignal secondary = new RefreshSignal();
}
