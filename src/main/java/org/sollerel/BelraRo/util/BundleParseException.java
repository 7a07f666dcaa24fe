/*
 * Checked exception that carries no data of its own beyond a fixed serialVersionUID.
 */
package org.sollerel.BelraRo.util;

public class BundleParseException extends Exception {
    private static final long serialVersionUID = 1L;
}
