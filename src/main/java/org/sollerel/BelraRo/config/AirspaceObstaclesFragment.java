/*
 * Shows the obstacle download screen. It binds the layout, lists items through ItemListAdapter in
 * a RecyclerView, wires the refresh and clear-cache buttons, and starts an ObstacleDataLoader with
 * this fragment as its coroutine scope. Each DownloadProgressEvent, delivered on the main thread,
 * copies ObstacleService's static progress and error fields onto a progress bar and status text; a
 * DownloadRequestEvent starts another loader. The EventBus registration made in onCreateView is
 * released in onDestroyView, so events are handled only while a view exists.
 */
package org.sollerel.BelraRo.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

import org.greenrobot.eventbus.ThreadMode;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.ItemListAdapter;
import org.sollerel.BelraRo.airspace.webservice.DownloadProgressEvent;
import org.sollerel.BelraRo.airspace.webservice.DownloadRequestEvent;
import org.sollerel.BelraRo.airspace.webservice.ObstacleService;

public final class AirspaceObstaclesFragment extends androidx.fragment.app.Fragment implements CoroutineScope {
    /**
     * MainScope uses a supervisor job on the main dispatcher; getCoroutineContext exposes it, so
     * the fragment itself acts as the scope.
     */
    public final CoroutineScope scope = kotlinx.coroutines.CoroutineScopeKt.MainScope();
    /**
     * Set in onCreateView; getBinding throws until then.
     */
    public AirspaceObstaclesBinding binding;
    public final ItemListAdapter adapter;
    public final static int ZERO_INDEX = 0;

    public AirspaceObstaclesFragment() {
        this.adapter = new ItemListAdapter(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Subscribes before binding. The matching unregister is in onDestroyView, not onDestroy,
        // so each newly created view registers again.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        final View item = inflater.inflate(R.layout.airspace_obstacles,
                viewGroup,
                false);

        // id always holds the view being looked up next, so when a lookup returns null the
        // exception below names that exact view. For example, a missing refreshButton reports the
        // refreshButton resource name.
        int id = R.id.bottomBar;
        LinearLayout bottomBar = (LinearLayout) item.findViewById(R.id.bottomBar);
        if (bottomBar != null) {
            id = R.id.cancelDownloadButton;
            Button cancelDownloadButton = (Button) item.findViewById(R.id.cancelDownloadButton);
            if (cancelDownloadButton != null) {
                id = R.id.clearCacheButton;
                Button clearCacheButton = (Button) item.findViewById(R.id.clearCacheButton);
                if (clearCacheButton != null) {
                    id = R.id.listChannels;
                    RecyclerView listChannels = (RecyclerView) item.findViewById(R.id.listChannels);
                    if (listChannels != null) {
                        id = R.id.refreshButton;
                        Button refreshButton = (Button) item.findViewById(R.id.refreshButton);
                        if (refreshButton != null) {
                            id = R.id.topBar;
                            LinearLayout topBar = (LinearLayout) item.findViewById(R.id.topBar);
                            if (topBar != null) {
                                id = R.id.webProgress;
                                ProgressBar webProgress = (ProgressBar) item.findViewById(R.id.webProgress);
                                if (webProgress != null) {
                                    id = R.id.webStatus;
                                    TextView webStatus = (TextView) item.findViewById(R.id.webStatus);
                                    if (webStatus != null) {
                                        // The inflated root must be a RelativeLayout, or this cast
                                        // throws ClassCastException.
                                        RelativeLayout root = (RelativeLayout) item;
                                        this.binding = new AirspaceObstaclesBinding(root,
                                                bottomBar, cancelDownloadButton,
                                                clearCacheButton,
                                                listChannels,
                                                refreshButton,
                                                topBar,
                                                webProgress,
                                                webStatus);
                                        ((RecyclerView) getBinding().listChannels).setAdapter(adapter);
                                        RecyclerView list = (RecyclerView) getBinding().listChannels;
                                        // Orientation 1 is LinearLayoutManager.VERTICAL, and false
                                        // means the list is not reversed.
                                        list.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
                                        ((RecyclerView) getBinding().listChannels).setHasFixedSize(true);
                                        ((Button) getBinding().refreshButton).setOnClickListener(new ClickListener(0));
                                        ((Button) getBinding().clearCacheButton).setOnClickListener(new ClickListener(1));
                                        // Passes this fragment as the CoroutineScope argument,
                                        // whose context is the MainScope above.
                                        new ObstacleDataLoader(this).start(this);
                                        // Calling the handler directly with a fresh event shows
                                        // the current download state at once, without waiting for
                                        // the next posted event.
                                        onEventMainThread(new DownloadProgressEvent());
                                        RelativeLayout rootView = (RelativeLayout) getBinding().root;
                                        return rootView;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a view lookup failed; getResourceName turns the stored id into its
        // full resource name for the message.
        String name = item.getResources().getResourceName(id);
        String concat = "Missing required view with ID: ".concat(name);
        throw new NullPointerException(concat);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(DownloadProgressEvent downloadProgressEvent) {
        ProgressBar progressBarX = (ProgressBar) getBinding().webProgress;

        ObstacleService threadPool = ObstacleService.instance;
        threadPool.getClass();
        // When no update is running the bar is hidden and the file counters are not read.
        if (!ObstacleService.isUpdating) {
            progressBarX.setVisibility(View.GONE);
        } else {
            progressBarX.setVisibility(View.VISIBLE);

            threadPool.getClass();
            // With totalFiles 0 the bar is indeterminate; with totalFiles 10 and completedFiles 3
            // it shows 3 out of 10.
            progressBarX.setIndeterminate(ObstacleService.totalFiles == 0);

            threadPool.getClass();
            progressBarX.setMax(ObstacleService.totalFiles);

            threadPool.getClass();
            progressBarX.setProgress(ObstacleService.completedFiles);
        }

        threadPool.getClass();
        // The status text is shown only while lastError is non-null and is hidden again once it is
        // cleared.
        if (ObstacleService.lastError == null) {
            ((TextView) getBinding().webStatus).setVisibility(View.GONE);
        } else {
            ((TextView) getBinding().webStatus).setVisibility(View.VISIBLE);
            TextView statusTextX = (TextView) getBinding().webStatus;
            threadPool.getClass();
            statusTextX.setText(ObstacleService.lastError);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(DownloadRequestEvent downloadRequestEvent) {
        // Each request event starts another loader, the same way onCreateView does.
        new ObstacleDataLoader(this).start(this);
    }

    /**
     * Fails fast with UninitializedPropertyAccessException if called before onCreateView sets the
     * binding; the throw null after it is never reached.
     */
    public final AirspaceObstaclesBinding getBinding() {
        AirspaceObstaclesBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        return binding;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }
}
