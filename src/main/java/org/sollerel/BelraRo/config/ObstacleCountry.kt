package org.sollerel.BelraRo.config

/** A country of the obstacles tab: its obstacle files and whether they are in use (not deselected). */
class ObstacleCountry(
    @JvmField val countryId: Int,
    @JvmField val name: String,
    @JvmField val files: MutableList<ObstacleCountryFile>,
    @JvmField var enabled: Boolean
)
