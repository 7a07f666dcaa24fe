// Stand-in for the EVS SDK's firmware update manager: the update channel chosen for the glasses
// (none without glasses).
package com.zalrafen.evskit.android;

public final class EvsOtaManager {
    public Channel selectedChannel;

    public Channel getSelectedChannel() {
        return selectedChannel;
    }

    /** A firmware release: its revision number. */
    public static final class Channel {
        public final int versionRev;

        public Channel(int versionRev) {
            this.versionRev = versionRev;
        }

        public int getVersionRev() {
            return versionRev;
        }
    }
}
