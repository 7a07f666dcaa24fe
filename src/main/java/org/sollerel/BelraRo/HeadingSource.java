package org.sollerel.BelraRo;

/** Where the flight model takes the heading from: the GPS track or the compass sensor. */
public enum HeadingSource {
    GPS,
    SENSOR
}
