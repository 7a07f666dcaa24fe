/*
 * A field-less command subtype used through one shared instance.
 */
package org.sollerel.BelraRo.activelook;

public final class TypeMarkerI
        extends ActivelookCommand {
    public static final TypeMarkerI INSTANCE = new TypeMarkerI();
}
