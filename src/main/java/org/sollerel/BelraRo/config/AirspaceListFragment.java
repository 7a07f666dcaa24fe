/*
 * Shows the airspaces held by the shared AirspaceRepository in a searchable list. It switches
 * between a loading panel, an empty panel and the list. The fragment registers with the default
 * EventBus when its view is created and unregisters when the view is destroyed. In between, load
 * events refill the adapter from the repository and update events only redraw it. Tapping a row
 * opens that airspace's details, and each pause saves the repository's states.
 */
package org.sollerel.BelraRo.config;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.AirspaceLoadedEvent;
import org.sollerel.BelraRo.airspace.AirspaceUpdatedEvent;
import org.sollerel.BelraRo.airspace.AirspaceRepository;

public class AirspaceListFragment
extends Fragment {
    public AirspaceRepository airspaceManager;
    public LayoutInflater layoutInflater;
    public MixedListAdapter adapter;
    public static final int DEFAULT_LOAD_STATE;
    public ViewGroup rootView;

    /**
     * n2 is a string resource id for the disabled label, and 0 hides the label. n3 is that label's
     * text colour. n4 is an alpha from 0 to 255 applied to the name and filename colours; for
     * example, 128 dims them to about half opacity.
     */
    public static void styleRow(View view, int n2, int n3, int n4) {
        TextView disabledLabel = (TextView)view.findViewById(R.id.disabled);
        TextView nameLabel = (TextView)view.findViewById(R.id.name);
        TextView filenameLabel = (TextView)view.findViewById(R.id.filename);
        if (n2 == 0) {
            disabledLabel.setVisibility(View.GONE);
        } else {
            disabledLabel.setVisibility(View.VISIBLE);
            disabledLabel.setText(n2);
            disabledLabel.setTextColor(n3);
        }
        ColorStateList nameColor = nameLabel.getTextColors();
        // withAlpha keeps each state colour from the layout and replaces only its alpha.
        nameLabel.setTextColor(nameColor.withAlpha(n4));
        ColorStateList filenameColor = filenameLabel.getTextColors();
        filenameLabel.setTextColor(filenameColor.withAlpha(n4));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Registration here pairs with the unregister in onDestroyView, because EventBus throws if
        // the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        this.airspaceManager = AirspaceRepository.getInstance();
        this.rootView =
                (ViewGroup)layoutInflater.inflate(R.layout.airspace_activate, viewGroup, false);
        this.layoutInflater = layoutInflater;
        this.adapter = new MixedListAdapter(this, this.getActivity());
        ListView airspaceListView = (ListView)this.rootView.findViewById(R.id.listAirspaces);
        airspaceListView.setAdapter(this.adapter);
        EditText searchBox = (EditText)this.rootView.findViewById(R.id.searchBox);
        searchBox.addTextChangedListener(new FilterTextWatcher(this.adapter));
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // The row click handler needs a host activity to show the details dialog, so it is
            // attached only when one is present.
            airspaceListView.setOnItemClickListener(new ListItemClickListener(this, 0, activity));
        }
        // The view starts in the loading state. The handler is then called directly with a new
        // event, so data the repository already holds appears without waiting for a posted event.
        this.rootView.findViewById(R.id.panelLoading).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.panelEmpty).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.listLayout).setVisibility(View.GONE);
        this.onEventAirspaceLoaded(new AirspaceLoadedEvent());
        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onPause() {
        // Persists the repository's states on every pause, before the superclass runs.
        this.airspaceManager.saveStates();
        super.onPause();
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onEventAirspaceLoaded(AirspaceLoadedEvent event) {
        List snapshot;
        AirspaceRepository airspaceRepository = this.airspaceManager;
        // Only the list reference is read under the repository's lock.
        synchronized (airspaceRepository) {
            snapshot = airspaceRepository.airspaces;
        }
        // While the repository is still loading, only the loading panel is shown, and the empty
        // and list panels keep their previous visibility.
        if (this.airspaceManager.loading) {
            this.rootView.findViewById(R.id.panelLoading).setVisibility(View.VISIBLE);
        } else {
            this.rootView.findViewById(R.id.panelLoading).setVisibility(View.GONE);
            if (snapshot.size() == 0) {
                this.rootView.findViewById(R.id.panelEmpty).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.listLayout).setVisibility(View.GONE);
            } else {
                this.rootView.findViewById(R.id.panelEmpty).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.listLayout).setVisibility(View.VISIBLE);
                this.adapter.clear();
                // Change notifications are switched off after clear, so the adds below trigger one
                // redraw at notifyDataSetChanged instead of one per item.
                this.adapter.setNotifyOnChange(false);
                for (Airspace airspace : (List<Airspace>)snapshot) {
                    this.adapter.add(airspace);
                }
                this.adapter.notifyDataSetChanged();
                EditText searchBox = (EditText)this.rootView.findViewById(R.id.searchBox);
                // Reapplies the current search text, so a reload keeps the list filtered to what
                // is typed in the box.
                this.adapter.getFilter().filter(searchBox.getText().toString());
            }
        }
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onEventAirspaceUpdated(AirspaceUpdatedEvent event) {
        // Redraws rows from the adapter's current items without reading the repository again.
        this.adapter.notifyDataSetChanged();
    }

    static {
        DEFAULT_LOAD_STATE = 0;
    }
}
