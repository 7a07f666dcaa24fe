/*
 * BlackTheme variant that changes only the default text colour, to -1 (Color.WHITE).
 */
package org.sollerel.BelraRo.theme;

public class BlackHCTheme extends BlackTheme {
    @Override
    public final int getDefaultTextColor() {
        return -1;
    }
}
