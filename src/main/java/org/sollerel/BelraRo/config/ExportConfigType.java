/*
 * Lists the two export kinds, backup and pages, recorded in ExportConfigInfo.
 */
package org.sollerel.BelraRo.config;

import org.sollerel.BelraRo.util.DontObfuscate;

public enum ExportConfigType implements DontObfuscate {
    backup, pages;
}
