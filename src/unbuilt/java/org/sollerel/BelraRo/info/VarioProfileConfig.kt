package org.sollerel.BelraRo.info

import kotlinx.serialization.Serializable

@Serializable
class VarioProfileConfig {
    companion object JsonFactory
}
