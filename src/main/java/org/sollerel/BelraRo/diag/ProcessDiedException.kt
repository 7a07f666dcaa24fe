/*
 * Exception subclass that carries only a message and adds no behavior.
 */
package org.sollerel.BelraRo.diag

class ProcessDiedException(message: String) : Exception(message)
