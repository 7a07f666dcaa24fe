package org.sollerel.BelraRo.rest;

/** EventBus event: the server refused the stored login; the pilot must log in again. */
public final class XCUserAuthError {
}
