/*
 * Three possible outcomes of an import: OK, ALREADY_EXISTS or ERROR.
 */
package org.sollerel.BelraRo.config;

public enum ImportResult {
    OK,
    ALREADY_EXISTS,
    ERROR
}
