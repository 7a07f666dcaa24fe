/*
 * Supplies the tab count, titles and fragments for five host screens, chosen by kind: airspaces,
 * maps, live, waypoints and, for any other kind, tracklog detail. For each kind, getCount,
 * getPageTitle and getItem must agree on the number and order of tabs. Titles cast host to the
 * activity class that kind expects, so a host of another class throws ClassCastException.
 * Positions past the last tab fall into each switch's default branch.
 */
package org.sollerel.BelraRo.config;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.maps.MapsActivity;
import org.sollerel.BelraRo.live.LiveUiActivity;
import org.sollerel.BelraRo.navig.WaypointsActivity;
import org.sollerel.BelraRo.tracklog.TracklogDetailActivity;

public final class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Tabs of the given host: kind 0 airspaces, 1 maps, 2 live, 3 waypoints, any other tracklog detail
     */
    public TabPagerAdapter(final BaseActivity host, FragmentManager fm, final int kind) {
        // With this behaviour only the visible tab's fragment is resumed; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.host = host;
        this.kind = kind;
    }

    /**
     * AirspacesActivity tabs
     */
    public TabPagerAdapter(final AirspacesActivity host, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.host = host;
        // Kind 0 always means the airspace tabs.
        this.kind = 0;
    }

    /**
     * WaypointsActivity tabs
     */
    public TabPagerAdapter(final WaypointsActivity host, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.host = host;
        // Kind 3 always means the waypoint tabs.
        this.kind = 3;
    }

    @Override
    public final int getCount() {
        // Five airspace tabs, four live tabs, two each for maps and waypoints, and three for
        // tracklog detail.
        switch (kind) {
            case 0 -> {
                return 5;
            }
            case 2 -> {
                return 4;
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
    public final String getPageTitle(final int position) {
        final String value;
        switch (kind) {
            case 0 -> {
                // Any position from 4 upward gets the settings title.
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
                // Maps order is terrain at position 0 and OpenStreet at position 1;
                // MapsActivity.tabFragment must follow the same order.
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
                // Any position from 2 upward gets the last tracklog title.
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

    /** The fragment of each tab, in the order of the titles. */
    @Override
    public final Fragment getItem(final int position) {
        // A new fragment is built on each call; FragmentPagerAdapter calls this only when the
        // FragmentManager holds no fragment for that position.
        switch (kind) {
            case 0 -> {
                switch (position) {
                    case 0 -> { return new AirspaceWebFragment(); }
                    case 1 -> { return new AirspaceListFragment(); }
                    case 2 -> { return new AirspaceFilesFragment(); }
                    case 3 -> { return new AirspaceObstaclesFragment(); }
                    default -> { return new AirspaceBehaviorFragment(); }
                }
            }
            case 1 -> {
                return MapsActivity.tabFragment(position);
            }
            case 2 -> {
                switch (position) {
                    case 0 -> { return new org.sollerel.BelraRo.live.FlightSearchOwner(); }
                    case 1 -> { return new org.sollerel.BelraRo.live.LiveUiMessagesFragment(); }
                    case 2 -> { return new org.sollerel.BelraRo.live.FlarmListFragment(); }
                    default -> { return new org.sollerel.BelraRo.live.LiveGroupsFragment(); }
                }
            }
            case 3 -> {
                // Position 0 gives the waypoint list, and any other position gives the files tab.
                return position == 0 ? new org.sollerel.BelraRo.navig.WaypointsFragment() : new org.sollerel.BelraRo.navig.WaypointFilesFragment();
            }
            default -> {
                switch (position) {
                    case 0 -> { return new org.sollerel.BelraRo.tracklog.TracklogStatsFragment(); }
                    case 1 -> { return new org.sollerel.BelraRo.tracklog.TracklogRoutesFragment(); }
                    default -> { return new org.sollerel.BelraRo.tracklog.TracklogSolleRelFragment(); }
                }
            }
        }
    }

    /**
     * Selects which tab set every method serves.
     */
    public final int kind;
    /**
     * The host is cast per kind only when titles are looked up.
     */
    public final BaseActivity host;
}
