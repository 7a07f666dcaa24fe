/*
 * Pairs a line number, -1 for file-level failures, with a message, and toString renders them as
 * "line: message".
 */
package org.sollerel.BelraRo.airspace;

public final class ParseError {
    public final int line;
    public final String message;

    public ParseError(int line, String message) {
        this.line = line;
        this.message = message;
    }

    @Override
    public final String toString() {
        return String.format("%d: %s", this.line, this.message);
    }
}
