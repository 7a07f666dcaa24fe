/*
 * Parses a line-based airspace text format into Airspace objects and ParseError entries. parseFile
 * opens the file and passes it to parseReader. parseReader strips comments, splits each line into
 * a command and an argument, and routes the argument to a builder setter or to a parse helper. The
 * arc center and direction set by V lines stay in fields and are used by later DB, DA and DC
 * lines. An AC or AN line that follows added points closes the current airspace through
 * finishAirspace and starts a fresh builder. Errors on a line are recorded with its line number,
 * and parsing goes on with the next line.
 */
package org.sollerel.BelraRo.airspace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import geodesy.Geodesy;
import geodesy.LonLat;
import geodesy.PlanarPoint;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

/**
 * Airspace file parser.
 */
public final class AirspaceParser {

    /**
     * Matches the three DA fields: radius, start angle and end angle. Only digits and dots are
     * accepted, so a signed value fails the match.
     */
    public static final Pattern daParamsPattern = Pattern.compile("([\\.\\d]+)\\s*,\\s*([\\.\\d]+)\\s*,\\s*([\\.\\d]+)");
    /**
     * Each thread gets its own CoordinateParser, so the static parseCoordinate never shares one
     * parser instance between threads.
     */
    public static final ThreadLocal<CoordinateParser> coordFactory = ThreadLocal.withInitial(CoordinateParser::new);

    /**
     * Replaced by a new list at the start of every parseReader call.
     */
    public ArrayList errors = new ArrayList<>();
    public ArrayList airspaces = new ArrayList<>();

    /**
     * finishAirspace sets this to null only when it accepts the airspace.
     */
    public AirspaceBuilder currentBuilder;
    public boolean clockwise;
    public PlanarPoint arcCenter;
    public int startLine; // line of the first AC or AN command of the current airspace, 0 if none yet

    /**
     * Splits the text at the first N or S: latitude is everything up to and including that letter,
     * and longitude is the rest. Commas count as spaces, so "50:00:00 N, 014:00:00 E" splits into
     * "50:00:00 N" and "014:00:00 E".
     */
    public static PlanarPoint parseCoordinate(String s) throws ParseException {
        int i;
        s = s.replace(',', ' ');
        for (i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == 'n' || ch == 'N' || ch == 's' || ch == 'S') {
                break;
            }
        }
        if (i == s.length()) {
            throw new ParseException("Cannot decode: " + s);
        }
        final CoordinateParser p = (CoordinateParser) coordFactory.get();
        double lat = p.parseCoordinate(s.substring(0, i + 1).trim());
        return PlanarPoint.fromLonLat(p.parseCoordinate(s.substring(i + 1).trim()), lat);
    }

    /**
     * Needs a non-null currentBuilder. Missing name or limits are replaced with defaults and
     * logged as errors at startLine. Class code Q maps to 3, W maps to 2, and any other or missing
     * code maps to 1.
     */
    public final void finishAirspace() {
        AirspaceBuilder b = currentBuilder;
        ArrayList errors = this.errors;
        int startLine = this.startLine;
        Airspace a;
        // Drops a last point that lies near the first, so a ring written closed does not repeat
        // its start vertex.
        if (b.points.size() >= 2 && b.points.get(0).isNear(b.points.get(b.points.size() - 1))) {
            b.points.remove(b.points.size() - 1);
        }
        if (b.points.size() < 2) {
            errors.add(new ParseError(startLine, "Too few points, at least 2 required."));
            a = null;
        } else {
            if (b.name == null) {
                errors.add(new ParseError(startLine, "Missing name of airpsace."));
                b.name = "unspecified name";
            }
            if (b.upperLimit == null) {
                errors.add(new ParseError(startLine, "Missing upper limit."));
                b.upperLimit = new Height(0.0, HeightType.MAX);
            }
            if (b.lowerLimit == null) {
                errors.add(new ParseError(startLine, "Missing lower limit."));
                b.lowerLimit = new Height(0.0, HeightType.AGL);
            }
            // When the limits are inverted, both are reset to the full 0 AGL to MAX range rather
            // than swapped.
            if (b.upperLimit.limitMeters() < b.lowerLimit.limitMeters()) {
                errors.add(new ParseError(startLine, "Lower limit is higher than upper limit."));
                b.lowerLimit = new Height(0.0, HeightType.AGL);
                b.upperLimit = new Height(0.0, HeightType.MAX);
            }
            int airClass = 1;
            if (b.classCode == null) {
                b.classCode = "MISSING";
                airClass = 1;
            } else if (b.classCode.equals("Q")) {
                airClass = 3;
            } else if (b.classCode.equals("W")) {
                airClass = 2;
            } else {
                airClass = 1;
            }
            a = new Airspace(b.points, b.lowerLimit, b.upperLimit, b.classCode, b.name, airClass, null, null, true, true);
            a.source = b.source;
        }
        // a is null only when there are too few points, so that builder stays in place.
        if (a != null) {
            airspaces.add(a);
            currentBuilder = null;
        }
    }

    /**
     * Handles V arguments. X= sets the center used by DB, DA and DC, and D=+ or D=- sets the arc
     * direction. T= and Z= are accepted and have no effect.
     */
    public final void parseParameter(String s) throws ParseException {
        if (s.startsWith("X=")) {
            arcCenter = parseCoordinate(s.substring(2));
        } else if (s.startsWith("D=+")) {
            clockwise = true;
        } else if (s.startsWith("D=-")) {
            clockwise = false;
        } else if (s.startsWith("T=") || s.startsWith("Z=")) {
            /* ignored */
        } else {
            throw new ParseException("Unknown parameter: " + s);
        }
    }

    public final void parseReader(String source, FileReader fr) throws IOException {
        errors = new ArrayList();
        airspaces = new ArrayList();
        final BufferedReader reader = new BufferedReader(fr);
        // Reads one char after mark, and rewinds unless it was U+FEFF, so a byte order mark never
        // reaches the first command.
        reader.mark(1);
        // skip a byte order mark
        if (reader.read() != 0xFEFF) {
            reader.reset();
        }
        // Gives commands that come before the first AC or AN a builder to write into.
        currentBuilder = new AirspaceBuilder(source);
        arcCenter = null;
        clockwise = true;
        int lineNumber = 0;
        String line;
        startLine = 0;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            int idx = line.indexOf('*');
            if (idx != -1) {
                line = line.substring(0, idx);
            }
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            // The command ends at the first space, so a bare command word with no argument is
            // reported as a syntax error.
            idx = line.indexOf(' ');
            if (idx == -1) {
                errors.add(new ParseError(lineNumber, "Syntax error."));
                continue;
            }
            String p1 = line.substring(0, idx), p2 = line.substring(idx + 1).trim();
            // Closing only when points exist keeps an AC followed by an AN in one airspace.
            // startLine then keeps whichever of the two came first.
            if (p1.equals("AC") || p1.equals("AN")) {
                if (currentBuilder.points.size() > 0) {
                    finishAirspace();
                    currentBuilder = new AirspaceBuilder(source);
                    arcCenter = null;
                    clockwise = true;
                    startLine = 0;
                }
                if (startLine == 0) {
                    startLine = lineNumber;
                }
            }
            try {
                switch (p1) {
                    case "AC":
                        currentBuilder.setClassCode(p2);
                        break;
                    case "AN":
                        currentBuilder.setName(p2);
                        break;
                    case "AL":
                        currentBuilder.setLowerLimit(p2);
                        break;
                    case "AH":
                        currentBuilder.setUpperLimit(p2);
                        break;
                    case "DP":
                        PlanarPoint pt = parseCoordinate(p2);
                        currentBuilder.addPoint(pt);
                        break;
                    case "V":
                        parseParameter(p2);
                        break;
                    case "DB":
                        parseArc(p2);
                        break;
                    case "DC":
                        parseCircle(p2);
                        break;
                    case "DA":
                        parseDaArc(p2);
                        break;
                    // ignored commands
                    case "SP":
                        break;
                    case "SB":
                        break;
                    case "AT":
                        break;
                    case "AY":
                        break;
                    case "AF":
                        break;
                    default:
                        errors.add(new ParseError(lineNumber, "Unsupported command: " + p1));
                        break;
                }
            } catch (ParseException e) {
                errors.add(new ParseError(lineNumber, e.cause));
            } catch (NumberFormatException e) {
                errors.add(new ParseError(lineNumber, e.getMessage()));
            }
        }
        // These errors are logged before the final finishAirspace runs, so errors for the last
        // airspace are not logged here.
        for (int i = 0; i < errors.size(); i++) {
            Logger.logInfo("Airspace parse error: " + errors.get(i).toString());
        }
        if (currentBuilder != null) {
            finishAirspace();
        }
    }

    /**
     * The first comma separates the start and end points, so neither coordinate may contain a
     * comma of its own. Needs a center set earlier by V X=.
     */
    public final void parseArc(String s) throws ParseException {
        int idx = s.indexOf(',');
        if (idx == -1) {
            throw new ParseException("Cannot parse: " + s);
        }
        if (arcCenter == null) {
            throw new ParseException("Missing arc center.");
        }
        PlanarPoint start = parseCoordinate(s.substring(0, idx));
        PlanarPoint end = parseCoordinate(s.substring(idx + 1));
        currentBuilder.addArc(arcCenter, clockwise, start, end);
    }


    public final void parseDaArc(String s) throws ParseException {
        Matcher m = daParamsPattern.matcher(s);
        if (!m.matches()) {
            throw new ParseException("Failed parsing DA params:" + s);
        }
        // Converts the radius from nautical miles to meters at 1852 m each. For example,
        // "2,90,180" gives 3704 m.
        double r = Double.parseDouble(m.group(1)) * 1852;
        double angstart = Double.parseDouble(m.group(2));
        double angend = Double.parseDouble(m.group(3));
        if (r <= 0) {
            throw new ParseException("Incorrect radius: " + m.group(1));
        }
        if (angstart == angend) {
            throw new ParseException("DA - Anglestart == angleend: " + s);
        }
        if (arcCenter == null) {
            throw new ParseException("Missing circle center.");
        }
        // Both endpoints are found by moving from the center along the start and end bearings by
        // the radius. The result is then fed to the same addArc call that DB uses.
        PlanarPoint start = Geodesy.destination(arcCenter.toLonLat(), angstart, r).toPlanar();
        PlanarPoint end = Geodesy.destination(arcCenter.toLonLat(), angend, r).toPlanar();
        currentBuilder.addArc(arcCenter, clockwise, start, end);
    }

    /**
     * Appends a closed ring of points on a circle of radius r + 20 m around arcCenter to the
     * current builder's points.
     */
    public final void parseCircle(String s) throws ParseException {
        if (arcCenter == null) {
            throw new ParseException("Missing circle center.");
        }
        final double r = Double.parseDouble(s) * 1852;
        if (r <= 0) {
            throw new ParseException("Zero circle radius.");
        }
        AirspaceBuilder b = currentBuilder;
        PlanarPoint c = arcCenter;
        final double C_GC_DEBUG_RESOLUTION = 20;
        // a is the central angle at which each chord of the radius r + 20 circle just touches
        // radius r, so the polygon encloses the true circle. For r = 1852, a is about 0.292 rad,
        // and 2π/a is about 21.5, which gives 22 points.
        double a = 2 * Math.acos(r / (r + C_GC_DEBUG_RESOLUTION));
        // At least 8 points are used, however large the radius.
        int e = Math.max((int) Math.ceil(2 * Math.PI / a), 8);
        LonLat cll = c.toLonLat();
        for (int i = 0; i < e; i++) {
            b.addPoint(Geodesy.vincentyDestination(cll, i * 360. / e, r + C_GC_DEBUG_RESOLUTION).toPlanar());
        }
    }

    /**
     * An IOException is recorded at line -1 with a localized message. The reader is always closed,
     * and any failure to close it is only logged.
     */
    public final void parseFile(File file) {
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            parseReader(file.getName(), fr);
        } catch (IOException e) {
            errors.add(new ParseError(-1, AppConfig.getString(R.string.airspaceErrorReadingFile)));
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e2) {
                    Logger.logVerboseException(e2);
                }
            }
        }
    }


}
