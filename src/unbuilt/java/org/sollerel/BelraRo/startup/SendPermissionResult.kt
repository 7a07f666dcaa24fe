package org.sollerel.BelraRo.startup

suspend fun StartupActivity.sendPermissionResult(granted: Boolean) {
    permissionChannel.send(granted)
}
