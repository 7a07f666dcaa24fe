/*
 * Checked exception carrying only a message; MenuItem2.restoreFromJson declares it.
 */
package org.sollerel.BelraRo.navig;

public final class NavigationException extends Exception {
    private static final long serialVersionUID = 2071800192856144208L;

    public NavigationException(String msg) {
        super(msg);
    }
}
