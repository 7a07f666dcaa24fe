/*
 * Orders the records that AirwebStorage.loadChannels returns by name, using String.compareTo,
 * which is case-sensitive and throws NullPointerException on a null name.
 */
package org.sollerel.BelraRo.airspace.webservice;

import java.util.Comparator;

public final class AirspaceComparator implements Comparator {
    public final int mode;
    @Override
    public final int compare(Object obj, Object obj2) {
        // Mode 0 compares FileRecord names. Every other mode casts both arguments to Channel, so
        // passing a mix of types raises ClassCastException.
        switch (mode) {
            case 0:
                FileRecord fileRecord = (FileRecord) obj;
                FileRecord fileRecord2 = (FileRecord) obj2;
                return fileRecord.name.compareTo(fileRecord2.name);
            default:
                Channel channel = (Channel) obj;
                Channel channel2 = (Channel) obj2;
                return channel.channelName.compareTo(channel2.channelName);
        }
    }
    public AirspaceComparator(int mode) {
        this.mode = mode;
    }
}
