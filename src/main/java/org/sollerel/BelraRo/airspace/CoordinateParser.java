/*
 * Parses one latitude or longitude string into signed decimal degrees, using text and pos as a
 * cursor that parseCoordinate resets. It accepts D.ddd, D:M, D:M.mmm, D:M:S and D:M:S.sss, then
 * optional spaces and a required hemisphere letter in either case; S and W make the result
 * negative. For "12:30:36 N" the result is 12 + 30/60 + 36/3600 = 12.51.
 */
package org.sollerel.BelraRo.airspace;

public final class CoordinateParser {
    public int pos;
    public String text;

    /**
     * Throws at the end of the text; the loops below catch that to mean the digits ran out.
     */
    public char peekChar() throws ParseException {
        if (pos >= text.length()) {
            throw new ParseException("Unexpected empty string.");
        }
        return text.charAt(pos);
    }

    public char nextChar() throws ParseException {
        char c = peekChar();
        pos += 1;
        return c;
    }

    /**
     * Needs at least one digit and consumes the rest of the digit run.
     */
    public int parseInteger() throws ParseException {
        char c = nextChar();
        if(c < '0' || c > '9') {
            throw new ParseException("Expected number.");
        }
        int result = c - '0';
        while(true) {
            try {
                c = peekChar();
            } catch (ParseException e) {
                return result;
            }
            if (c < '0' || c > '9') {
                return result;
            }
            nextChar();
            result = 10 * result + (c - '0');
        }
    }

    /**
     * The k-th digit adds digit / 10^k, so "25" gives 0.2 + 0.05 = 0.25; no digits gives 0.
     */
    public double parseFraction() throws ParseException {
        double q = 1.0;
        double result = 0.0;
        char c;
        while (true) {
            try {
                c = peekChar();
            } catch (ParseException e) {
                return result;
            }
            if (c < '0' || c > '9') {
                return result;
            }
            nextChar();
            q *= 10;
            result += (c - '0') / q;
        }
    }

    public double parseCoordinate(String coordStr) throws ParseException {
        text = coordStr;
        pos = 0;

        double r = (double)parseInteger();
        if (peekChar() == '.') {
            nextChar();
            r += parseFraction();
        } else if (nextChar() == ':') {
            r += ((double)parseInteger()) / 60.0;
            if (peekChar() == '.') {
                nextChar();
                r += parseFraction() / 60.0;
            } else if (peekChar() == ':') {
                nextChar();
                r += ((double)parseInteger()) / 3600.0;
                if (peekChar() == '.') {
                    nextChar();
                    r += parseFraction() / 3600.0;
                }
            }
        } else {
            throw new ParseException("Expected: :");
        }

        // Skip spaces before the hemisphere letter.
        try {
            while (true) {
                if (peekChar() != ' ') {
                    break;
                }
                nextChar();
            }
        } catch (ParseException e) {
        }

        int sign;
        switch (nextChar()) {
        case 'N':
        case 'E':
            sign = 1; break;
        case 'S':
        case 'W':
            sign = -1; break;
        case 'n':
        case 'e':
            sign = 1; break;
        case 's':
        case 'w':
            sign = -1; break;
        default:
            throw new ParseException("Unexpected hemisphere letter.");
        }

        return r * sign;
    }
}
