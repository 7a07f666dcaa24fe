/*
 * Public fields for a user's full name, login number, username and radio id.
 */
package org.sollerel.BelraRo.live;

import org.sollerel.BelraRo.util.DontObfuscate;

public class LiveFlightUser implements DontObfuscate {
    public String fullname;
    public int login;
    public String username;
    public String flarmRadioId;
}
