/*
 * Checked parse error. The message goes into the public cause field, so getMessage stays null.
 */
package org.sollerel.BelraRo.airspace;

public class ParseException extends Exception
{
    private static final long serialVersionUID = -6238470297424505751L;
    public String cause;

    public ParseException(String c)
    {
        cause = c;
    }
}
