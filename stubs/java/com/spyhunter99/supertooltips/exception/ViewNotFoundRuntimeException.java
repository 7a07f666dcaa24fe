// Stand-in for the supertooltips library (com.spyhunter99:supertooltips, not served here):
// thrown when a tooltip's anchor view is missing.
package com.spyhunter99.supertooltips.exception;

public class ViewNotFoundRuntimeException extends RuntimeException {
    public ViewNotFoundRuntimeException() {
        super("The anchor view of the tooltip was not found");
    }
}
