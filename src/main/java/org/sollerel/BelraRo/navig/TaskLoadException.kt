package org.sollerel.BelraRo.navig

/**
 * Exception used for reporting a failure to load a navigation task.
 */
class TaskLoadException(s: String) : Exception(s) {

	companion object {
		/**
		 * Fixed id keeps the serialized form stable across builds.
		 */
		private const val serialVersionUID = 2071800192856144208L
	}
	
}
