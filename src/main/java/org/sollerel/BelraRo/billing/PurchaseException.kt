/*
 * Defines an exception type that carries only a message string.
 */
package org.sollerel.BelraRo.billing

class PurchaseException(message: String) : Exception(message)
