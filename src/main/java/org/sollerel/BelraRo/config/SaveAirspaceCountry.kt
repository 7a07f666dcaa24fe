/*
 * Stores the checkbox state of one obstacle country row. A checked box inserts an
 * ObstacleDeselection for the country id, and an unchecked box deletes it.
 */
package org.sollerel.BelraRo.config

import org.sollerel.BelraRo.databinding.AirspaceObstclesItemBinding

import org.sollerel.BelraRo.airspace.webservice.AirwebDatabase
import org.sollerel.BelraRo.airspace.webservice.ObstacleDeselection

suspend fun saveAirspaceCountry(cui: AirspaceObstclesItemBinding, country: ObstacleCountry) {
    if (cui.checkBox.isChecked) {
        AirwebDatabase.instance().obstacleDao().insert(ObstacleDeselection(country.countryId))
    } else {
        AirwebDatabase.instance().obstacleDao().delete(ObstacleDeselection(country.countryId))
    }
}
