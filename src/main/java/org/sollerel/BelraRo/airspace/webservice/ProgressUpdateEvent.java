package org.sollerel.BelraRo.airspace.webservice;

// Posted when the airweb download state (AirspaceDownloader) changes
public final class ProgressUpdateEvent {
}
