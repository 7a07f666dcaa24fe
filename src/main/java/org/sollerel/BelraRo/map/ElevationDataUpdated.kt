/*
 * A type with no members; its instances carry no data beyond their class.
 */
package org.sollerel.BelraRo.map

import org.sollerel.BelraRo.util.DontObfuscate

class ElevationDataUpdated : DontObfuscate
