/*
 * Ignores the given group info and always returns the shared NoDataEvent instance.
 */
package org.sollerel.BelraRo.live

import org.sollerel.BelraRo.rest.apis.LivetrackApi

object GroupInfoHandler : (LivetrackApi.GroupInfo) -> NoDataEvent {
    override operator fun invoke(dto: LivetrackApi.GroupInfo) = NoDataEvent.INSTANCE
}
