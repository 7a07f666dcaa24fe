/*
 * Maps a fixed integer id to a supplier of one configuration object, which invoke builds or looks
 * up on each call. The prefs getter chooses which AppConfig SharedPreferences the preference ids
 * return. The companion exposes one shared named instance for each id from 0 to 9, so callers use
 * constants rather than raw ids.
 */
package org.sollerel.BelraRo.config

import android.content.SharedPreferences
import org.sollerel.BelraRo.util.UnitPreference

class ConfigFactory(val id: Int) : () -> Any? {
    /**
     * Ids 2 and 4 both resolve to mainPrefs() and id 3 to _sensPrefs. Every other id, including 5,
     * gets cachePrefs.
     */
    val prefs: SharedPreferences?
        get() {
            return when (id) {
                2 -> AppConfig.mainPrefs()
                3 -> AppConfig._sensPrefs
                4 -> AppConfig.mainPrefs()
                else -> AppConfig.cachePrefs
            }
        }

    /**
     * Ids 6 and 8 give a new MutableLiveData on every call. Id 9 and any unlisted id return Unit,
     * not null.
     */
    override fun invoke(): Any? {
        return when (id) {
            0 -> arrayOf(UnitPreference.unitKmh)
            1 -> WaypointFiles()
            2 -> prefs
            3 -> prefs
            4 -> prefs
            5 -> prefs
            6 -> androidx.lifecycle.MutableLiveData<Any?>()
            7 -> null
            8 -> androidx.lifecycle.MutableLiveData<Any?>()
            else -> Unit
        }
    }

    companion object {
        @JvmField
        val UNITS: ConfigFactory = ConfigFactory(0)
        @JvmField
        val WAYPOINT_FILES: ConfigFactory = ConfigFactory(1)
        @JvmField
        val PREFS_MAIN: ConfigFactory = ConfigFactory(2)
        @JvmField
        val PREFS_SENSORS: ConfigFactory = ConfigFactory(3)
        @JvmField
        val PREFS_OTHER: ConfigFactory = ConfigFactory(4)
        @JvmField
        val PREFS_CACHE: ConfigFactory = ConfigFactory(5)
        @JvmField
        val VIEW_MODEL: ConfigFactory = ConfigFactory(6)
        @JvmField
        val NULL_VALUE: ConfigFactory = ConfigFactory(7)
        @JvmField
        val VIEW_MODEL_ALT: ConfigFactory = ConfigFactory(8)
        @JvmField
        val DEFAULT_RESULT: ConfigFactory = ConfigFactory(9)
    }
}
