/*
 * Holds one exported configuration. The info header is required, while the preferences, layout,
 * selected airspace channels and a string-to-string table are optional and filled in through
 * setters. equals, hashCode and toString use info alone, so two exports with the same header but
 * different contents compare equal.
 */
package org.sollerel.BelraRo.config;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.sollerel.BelraRo.util.DontObfuscate;

public final class ExportConfig implements DontObfuscate {

    /**
     * Only this field is set at construction; the other fields stay null until their setters run.
     */
    private final ExportConfigInfo info;

    private Map<String, ? extends JsonElement> preferences;
    private ExportConfigLayout layout;
    private ArrayList<Integer> airspaceSelectedChannels;
    private Map<String, String> flarmUserTable;

    public ExportConfig(ExportConfigInfo info) {
        this.info = info;
    }

    public final ExportConfigInfo getInfo() {
        return info;
    }

    public final Map<String, String> getFlarmUserTable() {
        return flarmUserTable;
    }

    public final Map<String, ? extends JsonElement> getPreferences() {
        return preferences;
    }

    public final ArrayList<Integer> getAirspaceSelectedChannels() {
        return airspaceSelectedChannels;
    }

    public final ExportConfigLayout getLayout() {
        return layout;
    }

    public final void setFlarmUserTable(Map<String, String> map) {
        this.flarmUserTable = map;
    }

    public final void setPreferences(Map<String, ? extends JsonElement> map) {
        this.preferences = map;
    }

    public final void setAirspaceSelectedChannels(ArrayList<Integer> array) {
        this.airspaceSelectedChannels = array;
    }

    public final void setLayout(ExportConfigLayout layout) {
        this.layout = layout;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ExportConfig)) return false;

        // Intrinsics.areEqual is a null-tolerant equals, so two null infos count as equal.
        if (!Intrinsics.areEqual(this.info, ((ExportConfig) other).info)) return false;
        return true;
    }

    public final int hashCode() {
        // Needs a non-null info. Because equals and hashCode both derive from info alone, the two
        // stay consistent.
        return this.info.hashCode();
    }

    public final String toString() {
        return "ExportConfig(info=" + this.info + ")";
    }
}
