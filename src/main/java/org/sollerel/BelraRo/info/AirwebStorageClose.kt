package org.sollerel.BelraRo.info

import org.sollerel.BelraRo.airspace.webservice.AirwebStorage

// AirwebStorage.close() is static; FixProcessor releases its reference through the instance it holds
internal fun AirwebStorage.close() = AirwebStorage.close()
