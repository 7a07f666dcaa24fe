/*
 * Holds the same file metadata as AirwebFile, without the airspace list and isocode, in plain
 * public fields.
 */
package org.sollerel.BelraRo.airspace.webservice;

import java.time.Instant;

import org.sollerel.BelraRo.airspace.xcgson.DateRanges;
import org.sollerel.BelraRo.util.DontObfuscate;

@SuppressWarnings("unused")
public class AirwebFileInfo implements DontObfuscate {
    public String name;
    public String description;
    public String channame;
    public int chanid;
    public int oaid;
    public Instant oalast_update;
    public boolean showallifinvalid;
    public DateRanges valid;
}
