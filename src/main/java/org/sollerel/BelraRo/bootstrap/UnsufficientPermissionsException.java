/*
 * Exception carrying the permissions that were missing; the constructor leaves bootstrapFilename
 * null, and the field may be set afterwards.
 */
package org.sollerel.BelraRo.bootstrap;

import java.util.Arrays;

public class UnsufficientPermissionsException extends Exception {
    public final String[] missingPermissions;
    public String bootstrapFilename;

    public UnsufficientPermissionsException(String[] missingPermissions) {
        this.missingPermissions = missingPermissions;
    }

    @Override
    public final String toString() {
        // A null filename prints as null inside the quotes, and the array is printed element by
        // element.
        return "UnsufficientPermissionsException{missingPermissions=" +
                Arrays.toString(this.missingPermissions) +
                ", bootstrapFilename='" +
                this.bootstrapFilename +
                '\'' +
                '}';
    }
}
