/*
 * Three ways an import can be applied, passed with a parsed configuration to
 * ConfigViewModel.importConfig.
 */
package org.sollerel.BelraRo.config;

public enum ImportMode {
    OVERWRITE_ALL,
    OVERWRITE_PAGES,
    ADD_PAGES
}
