/*
 * A field-less command subtype used through one shared instance.
 */
package org.sollerel.BelraRo.activelook;

public final class TypeMarkerJ
        extends ActivelookCommand {
    public static final TypeMarkerJ INSTANCE = new TypeMarkerJ();
}
