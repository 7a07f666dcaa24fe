/*
 * Shows the airspace channel screen backed by AirwebStorage and AirspaceDownloader. Creating the
 * view starts a channel fetch when the local channels table is empty, binds the auto-update
 * checkbox to AppConfig, lists the stored channels in a MixedListAdapter, and wires the refresh,
 * clear-cache and cancel buttons. Main-thread EventBus events then keep the progress bar, buttons
 * and status text in step with the downloader's static state, and reload the list when channels
 * change. Storage opened in onCreate is closed in onDestroy.
 */
package org.sollerel.BelraRo.config;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.airspace.webservice.AirspaceDownloader;
import org.sollerel.BelraRo.airspace.webservice.AirwebStorage;
import org.sollerel.BelraRo.airspace.webservice.Channel;
import org.sollerel.BelraRo.airspace.webservice.ChannelsChangedEvent;
import org.sollerel.BelraRo.airspace.webservice.ProgressUpdateEvent;

public class AirspaceWebFragment extends androidx.fragment.app.Fragment {
    public MixedListAdapter channelAdapter;
    public LayoutInflater inflater;
    public TextView statusText;
    public ProgressBar progressBar;
    public Button cancelButton;
    public Button refreshButton;
    public AirwebStorage airspaceRepository;
    public final static int ZERO_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists; the view code below uses AirwebStorage's static database
        // and loaders.
        this.airspaceRepository = new AirwebStorage(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        final View item = inflater.inflate(R.layout.airspace_web,
                viewGroup,
                false);
        this.inflater = inflater;
        statusText = item.findViewById(R.id.webStatus);
        progressBar = item.findViewById(R.id.webProgress);
        FragmentActivity activity = getActivity();
        // All list and button wiring happens only while the fragment is attached to an activity.
        if (activity != null) {
            airspaceRepository.getClass();
            Cursor cursor = AirwebStorage.database.rawQuery("select count(*) from channels", null);
            // count(*) returns one row; an empty cursor is treated as zero channels.
            int k = cursor.moveToNext() ? cursor.getInt(0) : 0;
            cursor.close();
            // No channels stored locally yet
            if (k == 0) {
                // An empty table starts a channel fetch, while the list below still starts from
                // whatever is stored now.
                AirspaceDownloader.fetchChannels();
            }
            CheckBox autoUpdateCheckBox = (CheckBox) item.findViewById(R.id.autoUpdateCheckBox);
            autoUpdateCheckBox.setChecked((Boolean) AppConfig.airspaceAutoUpdate.getValue());
            // Each toggle writes the new state straight to airspaceAutoUpdate.
            autoUpdateCheckBox.setOnCheckedChangeListener((b, checked) -> AppConfig.airspaceAutoUpdate.setValue(checked));
            ((TextView) item.findViewById(R.id.airspaceEngineType))
                    .setText(AppConfig.isPoweredFlight() ? R.string.airspacePoweredFlight
                            : R.string.airspaceFreeFlight);

            ListView listChannels = item.findViewById(R.id.listChannels);
            FragmentActivity adapterActivity = getActivity();
            airspaceRepository.getClass();
            MixedListAdapter adapter2 = new MixedListAdapter(this,
                    adapterActivity,
                    AirwebStorage.loadChannels());
            this.channelAdapter = adapter2;
            listChannels.setAdapter(adapter2);
            listChannels.setOnItemClickListener(new ListItemClickListener(this, 1, activity));
            this.refreshButton = item.findViewById(R.id.refreshButton);
            this.refreshButton.setOnClickListener(new ClickListener(2));
            Button clearCacheButton = item.findViewById(R.id.clearCacheButton);
            clearCacheButton.setOnClickListener(v -> AirspaceDownloader.clearCache());
            this.cancelButton = item.findViewById(R.id.cancelDownloadButton);
            this.cancelButton.setOnClickListener(new ClickListener(3));
        }
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Called directly with a fresh event so the progress widgets match the downloader state
        // before any event is posted.
        this.onEventMainThread(new ProgressUpdateEvent());

        return item;
    }

    @Override
    public final void onDestroy() {
        airspaceRepository.getClass();
        // Closes the static storage when this fragment is destroyed, after onDestroyView has
        // already torn down its view.
        AirwebStorage.close();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressUpdateEvent progressUpdateEvent) {
        if (AirspaceDownloader.isDownloading) {
            this.progressBar.setVisibility(View.VISIBLE);
            // Progress is determinate only when the total is positive: totalCount 8 with
            // downloadedCount 5 shows 5 of 8, while a total of 0 shows a spinner.
            if (AirspaceDownloader.totalCount > 0) {
                this.progressBar.setIndeterminate(false);
                this.progressBar.setMax(AirspaceDownloader.totalCount);
                this.progressBar.setProgress(AirspaceDownloader.downloadedCount.get());
            } else {
                this.progressBar.setIndeterminate(true);
            }
        } else {
            this.progressBar.setVisibility(View.GONE);
        }
        // Refresh is disabled while a download runs, so this button cannot start a second one.
        this.refreshButton.setClickable(!AirspaceDownloader.isDownloading);
        // 0 is View.VISIBLE and 4 is View.INVISIBLE, so a hidden cancel button still keeps its
        // space in the layout.
        this.cancelButton.setVisibility(AirspaceDownloader.isDownloading ? 0 : 4);

        // statusMessage must be non-null here; an empty string hides the status line.
        if (AirspaceDownloader.statusMessage.isEmpty()) {
            this.statusText.setVisibility(View.GONE);
        } else {
            this.statusText.setVisibility(View.VISIBLE);
            this.statusText.setText(AirspaceDownloader.statusMessage);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelsChangedEvent channelsChangedEvent) {
        // Rebuilds the list from storage on every change event, replacing the entries rather than
        // merging them.
        this.channelAdapter.clear();
        this.airspaceRepository.getClass();
        for (Channel channel : (ArrayList<Channel>) AirwebStorage.loadChannels()) {
            this.channelAdapter.add(channel);
        }
    }
}
