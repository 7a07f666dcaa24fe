/*
 * Reacts to a check box change by kind: kind 0 passes the file row and its new state to the host
 * fragment, and any other kind marks the channel selected in memory and in AirwebStorage, then
 * refreshes the host adapter.
 */
package org.sollerel.BelraRo.config;

import android.widget.CompoundButton;

import org.sollerel.BelraRo.airspace.webservice.AirwebStorage;
import org.sollerel.BelraRo.airspace.webservice.Channel;

/**
 * Check boxes of the airspace lists: kind 0 enables an airspace file (AirspaceFilesFragment),
 * kind 1 selects an Airweb channel for download (MixedListAdapter rows).
 */
public final class CompoundCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Object host;
    public final int kind;
    public final Object item;

    public CompoundCheckListener(Object host, int kind, Object item) {
        this.host = host;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Any kind other than 0 is handled as a channel row, so the host must then be a
        // MixedListAdapter and the item a Channel.
        if (kind == 0) {
            ((AirspaceFilesFragment) host).setFileChecked((ConfigFileEntry) item, isChecked);
            return;
        }
        Channel channel = (Channel) item;
        channel.selected = isChecked;
        AirwebStorage.setChannelSelected(channel.chanId, isChecked);
        ((MixedListAdapter) host).notifyDataSetChanged();
    }
}
