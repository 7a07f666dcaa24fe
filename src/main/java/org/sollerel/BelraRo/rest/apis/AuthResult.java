package org.sollerel.BelraRo.rest.apis;

/**
 * loginUser wipes stored credentials on FORBIDDEN. ERROR leaves them as they are.
 */
public enum AuthResult {
    OK,
    ERROR,
    FORBIDDEN; // the app was refused for some reason

    AuthResult() {
    }
}
