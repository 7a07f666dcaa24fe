package org.sollerel.BelraRo.config;

import androidx.fragment.app.m0_2;
import androidx.fragment.app.q0_2;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.maps.MapsActivity;
import org.sollerel.BelraRo.live.LiveUiActivity;
import org.sollerel.BelraRo.navig.WaypointsActivity;
import org.sollerel.BelraRo.tracklog.TracklogDetailActivity;

public final class TabPagerAdapter extends q0_2 {

    /**
     * Tabs of the given host: kind 0 airspaces, 1 maps, 2 live, 3 waypoints, any other tracklog detail
     */
    public TabPagerAdapter(final BaseActivity host, m0_2 fm, final int kind) {
        super(fm);
        this.host = host;
        this.kind = kind;
    }

    /**
     * AirspacesActivity tabs
     */
    public TabPagerAdapter(final AirspacesActivity host, m0_2 fm) {
        super(fm);
        this.host = host;
        this.kind = 0;
    }

    /**
     * WaypointsActivity tabs
     */
    public TabPagerAdapter(final WaypointsActivity host, m0_2 fm) {
        super(fm);
        this.host = host;
        this.kind = 3;
    }

    @Override
    public final int c() {
        switch (kind) {
            case 0 -> {
                return 5;
            }
            case 1, 3 -> {
                return 2;
            }
            default -> {
                return 3;
            }
        }
    }

    @Override
    public final String d(final int position) {
        final String value;
        switch (kind) {
            case 0 -> {
                switch (position) {
                    case 0 -> {
                        value = ((AirspacesActivity) host).getString(R.string.airspaceTabWeb);
                    }
                    case 1 -> {
                        value = ((AirspacesActivity) host).getString(R.string.airspaceTabActivate);
                    }
                    case 2 -> {
                        value = ((AirspacesActivity) host).getString(R.string.airspaceTabFiles);
                    }
                    case 3 -> {
                        value = ((AirspacesActivity) host).getString(R.string.airspaceTabObstacles);
                    }
                    default -> {
                        value = ((AirspacesActivity) host).getString(R.string.airspaceTabSettings);
                    }
                }
            }
            case 1 -> {
                if (position == 1) {
                    value = ((MapsActivity) host).getString(R.string.mapsTabOpenStreet);
                } else {
                    value = ((MapsActivity) host).getString(R.string.mapsTabTerrain);
                }
            }
            case 2 -> {
                switch (position) {
                    case 0 -> {
                        value = ((LiveUiActivity) host).getString(R.string.liveMainFlightsTitle);
                    }
                    case 1 -> {
                        value = ((LiveUiActivity) host).getString(R.string.liveMainMessagesTitle);
                    }
                    case 2 -> {
                        value = ((LiveUiActivity) host).getString(R.string.liveMainFlarmTitle);
                    }
                    default -> {
                        value = ((LiveUiActivity) host).getString(R.string.liveMainGroupsTitle);
                    }
                }
            }
            case 3 -> {
                if (position == 0) {
                    value = ((WaypointsActivity) host).getString(R.string.wptTabWaypoints);
                } else {
                    value = ((WaypointsActivity) host).getString(R.string.wptTabFiles);
                }
            }
            default -> {
                switch (position) {
                    case 0 -> {
                        value = ((TracklogDetailActivity) host).getString(R.string.tracklogDetailTabStats);
                    }
                    case 1 -> {
                        value = ((TracklogDetailActivity) host).getString(R.string.tracklogDetailTabRoutes);
                    }
                    default -> {
                        value = ((TracklogDetailActivity) host).getString(R.string.tracklogDetailTabSolleRel);
                    }
                }
            }
        }
        return value;
    }

    public final int kind;
    public final BaseActivity host;
}
