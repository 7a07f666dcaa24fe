/*
 * Holds the portrait and landscape entries of an export as raw JSON arrays.
 */
package org.sollerel.BelraRo.config;

import com.google.gson.JsonElement;

import org.sollerel.BelraRo.util.DontObfuscate;

public class ExportConfigLayout implements DontObfuscate {
    JsonElement[] portrait;
    JsonElement[] landscape;
}
