/*
 * Fills an ExportConfig and serializes it to pretty-printed JSON. Portrait and landscape layouts
 * are always computed from fake screen metrics, so the output does not depend on the device's
 * current orientation. A backup also copies every preference entry, the ids of the selected
 * airspace channels and, when it has entries, the manual Flarm id-to-user table. The passed export
 * object is modified in place before it is serialized.
 */
package org.sollerel.BelraRo.config

import android.content.Context

import com.google.gson.GsonBuilder

import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.airspace.webservice.AirwebStorage
import org.sollerel.BelraRo.live.FlarmIds
import org.sollerel.BelraRo.ui.ScreenMetrics

suspend fun buildExportJson(context: Context, export: ExportConfig, exportConfigType: ExportConfigType): String {
    val exportLayout = ExportConfigLayout()
    exportLayout.portrait = AppConfig.exportLayout(context, ScreenMetrics.fakePortrait())
    exportLayout.landscape = AppConfig.exportLayout(context, ScreenMetrics.fakeLandscape())
    export.layout = exportLayout

    if (exportConfigType == ExportConfigType.backup) {
        export.preferences = AppConfig.preferenceEntries.values.associate { it.key to it.toJson() }

        // airspaces
        val airspaceSelectedChannels = arrayListOf<Int>()
        AirwebStorage(context).run {
            val cursor =
                AirwebStorage.database.query("channelselection", arrayOf("chanid"), "chanselected = 1", null, null, null, null)
            while (cursor.moveToNext()) {
                airspaceSelectedChannels.add(cursor.getInt(0))
            }
            cursor.close()
        }

        export.airspaceSelectedChannels = airspaceSelectedChannels

        // Manual flarm name table
        TrackService.fixProcessor.liveUpdater.getDb().getFlarmDao().getEntryForSource(FlarmIds.Source.SrcManual).associateBy({ it.flarmid }, { it.user })
            .takeIf { it.isNotEmpty() }
            ?.also { export.flarmUserTable = it }
    }

    val gson = GsonBuilder().setPrettyPrinting().create()
    return gson.toJson(export, ExportConfig::class.java)

}
