package org.sollerel.BelraRo.config

import java.io.File

/**
 * One file row of a file list (airspace files): [isBuiltIn] = the file exists and is read,
 * [isChecked] = it has a problem (parse errors, or enabled but missing), [isEnabled] = in use.
 */
class ConfigFileEntry(
    @JvmField val file: File,
    @JvmField val isBuiltIn: Boolean,
    @JvmField var isChecked: Boolean
) {
    /**
     * Starts false and is not set by the constructor, so whoever builds an entry must assign it.
     */
    @JvmField
    var isEnabled = false
}
