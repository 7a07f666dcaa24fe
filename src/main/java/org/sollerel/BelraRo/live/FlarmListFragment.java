/*
 * Fragment that shows a scrollable list backed by a FlarmListAdapter over the tracking service's
 * FixProcessor. onCreateView fetches that processor, builds the adapter, inflates the layout and
 * looks up its three required views by hand. It then attaches the adapter's ItemTouchHelper to the
 * list and launches an AdapterLaunchContinuation coroutine. The add button launches an
 * AdapterRefreshContinuation coroutine. The fragment serves as its own CoroutineScope, delegating
 * to a MainScope created with the instance.
 */
package org.sollerel.BelraRo.live;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.info.FixProcessor;

public final class FlarmListFragment extends Fragment implements CoroutineScope {
    public static final int defaultValue = 0;
    public LivetrackFlarmFragBinding binding;
    public FlarmListAdapter adapter;
    public FixProcessor _info;
    /**
     * Main-dispatcher scope behind getCoroutineContext, so coroutines launched on this fragment
     * run on the main thread.
     */
    public final CoroutineScope scope = CoroutineScopeKt.MainScope();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // checkNotNullExpressionValue throws if TrackService has no info, so view creation fails
        // early rather than building an adapter on null.
        FixProcessor info = TrackService.getInfo();
        Intrinsics.checkNotNullExpressionValue(info, "getInfo()");
        _info = info;
        FragmentActivity activity = requireActivity();
        Context context = requireContext();
        FixProcessor info1 = _info;
        // _info was given a non-null value just above, so this branch is not taken.
        if (info1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_info");
            throw null;
        }
        adapter = new FlarmListAdapter(activity, context, info1);
        View inflate = inflater.inflate(R.layout.livetrack_flarm_frag, container, false);

        // id of the view reported when its lookup fails
        int missingId = R.id.addItem;
        FloatingActionButton addButton = (FloatingActionButton) inflate.findViewById(R.id.addItem);
        if (addButton != null) {
            // missingId moves ahead before each lookup, so on failure it names the first absent
            // view; for example, a missing recycler_view reports R.id.recycler_view.
            missingId = R.id.flarmList;
            CoordinatorLayout flarmList = (CoordinatorLayout) inflate.findViewById(R.id.flarmList);
            if (flarmList != null) {
                missingId = R.id.recycler_view;
                RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);
                if (recyclerView != null) {
                    // The layout root must be a LinearLayout; any other root type throws
                    // ClassCastException.
                    LinearLayout rootView = (LinearLayout) inflate;
                    binding = new LivetrackFlarmFragBinding(rootView, addButton, flarmList, recyclerView);
                    RecyclerView recyclerView1 = ((RecyclerView) binding.recyclerView);
                    // Declares that item changes never resize the RecyclerView, which lets it skip
                    // relayout when contents change.
                    recyclerView1.setHasFixedSize(true);
                    RecyclerView recyclerView2 = ((RecyclerView) binding.recyclerView);
                    // Orientation 1 is vertical, and the list is not reversed.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), 1, false);
                    recyclerView2.setLayoutManager(linearLayoutManager);
                    RecyclerView recyclerView3 = ((RecyclerView) binding.recyclerView);
                    recyclerView3.setAdapter(adapter);
                    ((ItemTouchHelper) adapter.getAdapter()).attachToRecyclerView(((RecyclerView) binding.recyclerView));
                    ((FloatingActionButton) binding.addButton).setOnClickListener(v -> BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new AdapterRefreshContinuation(this)));

                    // Runs once for each view creation, with default start, on the fragment's main
                    // scope.
                    BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new AdapterLaunchContinuation(this));
                    LinearLayout rootBinding = binding.getRoot();
                    Intrinsics.checkNotNullExpressionValue(rootBinding, "binding.root");
                    return rootBinding;
                }
            }
        }
        // Reached only when one of the three lookups returns null; the message gives that view's
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }
}
