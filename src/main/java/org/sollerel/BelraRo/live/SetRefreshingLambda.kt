/*
 * Shows or hides the activity's refresh spinner; refreshLayout must already be set.
 */
package org.sollerel.BelraRo.live

class SetRefreshingLambda(private val outer: LiveUiGroupsMembersActivity) : (Boolean) -> Unit {
    override operator fun invoke(v: Boolean) {
        outer.refreshLayout!!.setRefreshing(v)
    }
}
