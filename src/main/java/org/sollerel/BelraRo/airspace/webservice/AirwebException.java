/*
 * Carries an HTTP status code with a message. toString turns code 404 with message "Not found"
 * into "(404) Not found", and leaves out the code part when the code is 0.
 */
package org.sollerel.BelraRo.airspace.webservice;

public class AirwebException extends Exception {
	private static final long serialVersionUID = 314061707985003184L;
	public Integer httpcode;

    public AirwebException(int httpcode, String s) {
        super(s);
        this.httpcode = httpcode;
    }

    @Override
    public final String toString() {
        String out = "";
        if (httpcode != 0) out += "(" + httpcode.toString() + ")";
        if (getMessage() != null) out += " " + getMessage();
        return out;
    }
}
