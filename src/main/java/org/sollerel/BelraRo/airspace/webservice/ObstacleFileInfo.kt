/*
 * Holds one obstacle file's identifiers, country, description and last-modified text.
 */
package org.sollerel.BelraRo.airspace.webservice

data class ObstacleFileInfo(
	val fileId: Int,
	val countryId: Int,
	val countryName: String,
	val fileName: String,
	val fileDescription: String,
	val lastModified: String)
