/*
 * Rebuilds widget pages from an exported layout and applies them, first the portrait list and then
 * the landscape list. Each orientation is handled the same way: every page config is loaded
 * through WidgetPage.load with its index, the FixProcessor and fake screen metrics of that
 * orientation, and the pages that load are handed to AppConfig.applyWidgetPages with the import
 * mode. Portrait is applied before landscape is looked at.
 */
package org.sollerel.BelraRo.config

import android.content.Context
import org.sollerel.BelraRo.info.FixProcessor
import org.sollerel.BelraRo.ui.ScreenMetrics
import org.sollerel.BelraRo.widget.WidgetPage

class LayoutExportImporter(
    private val export: ExportConfig,
    private val context: Context,
    private val importConfigType: ImportMode,
    private val info: FixProcessor,
) {

    /**
     * Returns null when the export has no layout or the layout has no landscape list, even if
     * portrait pages were applied; otherwise it returns whatever the landscape apply call gives
     * back.
     */
    suspend fun run(): Unit? {

        return export.layout?.let { layout ->

            layout.portrait?.also { pages ->
                val actuals = mutableListOf<WidgetPage>()

                for ((pageNum, pageCfg) in pages.withIndex()) {
                    val page = WidgetPage.load(
                        pageCfg,
                        pageNum,
                        info,
                        ScreenMetrics.fakePortrait(),
                        context
                    )
                    // A page that fails to load comes back null and is left out. pageNum still
                    // counts it, so later pages keep their index from the config.
                    if (page != null) {
                        actuals += page
                    }
                }

                // Called even when the list is empty, for example when every portrait page failed
                // to load.
                AppConfig.applyWidgetPages(context, ScreenMetrics.fakePortrait(), actuals, importConfigType)
            }

            // Same steps as portrait, but against landscape fake metrics, so a layout may carry
            // either orientation alone.
            layout.landscape?.let { pages ->
                val actuals = mutableListOf<WidgetPage>()

                for ((pageNum, pageCfg) in pages.withIndex()) {
                    val page = WidgetPage.load(
                        pageCfg,
                        pageNum,
                        info,
                        ScreenMetrics.fakeLandscape(),
                        context
                    )
                    if (page != null) {
                        actuals += page
                    }
                }

                AppConfig.applyWidgetPages(context, ScreenMetrics.fakeLandscape(), actuals, importConfigType)
            }
        }
    }
}
