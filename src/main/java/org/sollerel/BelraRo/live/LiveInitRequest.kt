package org.sollerel.BelraRo.live

/** Loads the list of the pilot's live groups. */
object LiveInitRequest : LiveAction() {
    /**
     * The object carries no parameters, so its name alone describes it.
     */
    override fun toString() = "LiveInitRequest"
}
