/*
 * Wraps SerialPortReader.sendData as a function from a line to its success flag.
 */
package org.sollerel.BelraRo

class SendFunctionReference(private val receiver: SerialPortReader) : (String) -> Boolean {
    override fun invoke(s: String): Boolean {
        return receiver.sendData(s)
    }
}
