/*
 * Declares an open class whose only member is a nested message-only exception.
 */
package org.sollerel.BelraRo

open class KeyAttestationHelper {
    
    class AttestException(message: String) : Exception(message)
    
}
