/*
 * Exception subclass that carries only a message and adds no behavior.
 */
package org.sollerel.BelraRo.diag

class DirtyShutdownException(message: String) : Exception(message)
