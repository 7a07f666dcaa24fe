/*
 * A field-less command subtype with two instances that can be told apart only by reference.
 */
package org.sollerel.BelraRo.activelook;

public final class TypeMarkerK
        extends ActivelookCommand {
    public static final TypeMarkerK FIRST_INSTANCE = new TypeMarkerK();
    public static final TypeMarkerK SECOND_INSTANCE = new TypeMarkerK();
}
