/*
 * Forwards to the fragment's loadAdapterRecipients with the same adapter and hint.
 */
package org.sollerel.BelraRo.live

suspend fun LiveUiMessagesFragment.loadHint(adapter: FlightUserAdapter, hint: String) {
    this.loadAdapterRecipients(adapter, hint)
}
