/*
 * Creates a page through the class's no-argument constructor, then loads its gSettings from JSON,
 * keyed by the class name, when JSON is given.
 */
package org.sollerel.BelraRo.activelook

import com.google.gson.JsonObject as n_2

import kotlin.jvm.internal.Lambda

class CreatePageFromJson(private val cls: Class<out GlassPageType>) :
    Lambda<GlassPageType>(1), (n_2?) -> GlassPageType {
    override fun invoke(json: n_2?): GlassPageType {
        val page: GlassPageType = cls.newInstance()
        if (json != null) {
            GlassWidgetRegistry.loadSettings(json, page.gSettings, cls.name)
        }
        return page
    }
}
