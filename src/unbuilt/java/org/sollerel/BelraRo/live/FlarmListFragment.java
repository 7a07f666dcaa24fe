package org.sollerel.BelraRo.live;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.mlkit_vision_barcode.vd;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.info.FixProcessor;

public final class FlarmListFragment extends androidx.fragment.app.t_2 implements CoroutineScope {
    public static final int defaultValue = 0;
    public FlarmDao binding;
    public FlarmListAdapter adapter;
    public FixProcessor _info;
    public final kotlinx.coroutines.internal.c_2 scope = kotlinx.coroutines.a0_2.a();

    @Override
    public View E(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        FixProcessor info = TrackService.info;
        Intrinsics.checkNotNullExpressionValue(info, "getInfo()");
        _info = info;
        FragmentActivity activity = X();
        Context context = Y();
        FixProcessor info1 = _info;
        if (info1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_info");
            throw null;
        }
        adapter = new FlarmListAdapter(activity, context, info1);
        View inflate = inflater.inflate(R.layout.livetrack_flarm_frag, container, false);

        // id of the view reported when its lookup fails
        int missingId = R.id.addItem;
        FloatingActionButton addButton = (FloatingActionButton) vd.p(inflate, R.id.addItem);
        if (addButton != null) {
            missingId = R.id.flarmList;
            CoordinatorLayout flarmList = (CoordinatorLayout) vd.p(inflate, R.id.flarmList);
            if (flarmList != null) {
                missingId = R.id.recycler_view;
                RecyclerView recyclerView = (RecyclerView) vd.p(inflate, R.id.recycler_view);
                if (recyclerView != null) {
                    LinearLayout rootView = (LinearLayout) inflate;
                    binding = new FlarmDao(rootView, addButton, flarmList, recyclerView, 18);
                    RecyclerView recyclerView1 = ((RecyclerView) binding.recyclerView);
                    recyclerView1.setHasFixedSize(true);
                    RecyclerView recyclerView2 = ((RecyclerView) binding.recyclerView);
                    k();
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(1);
                    recyclerView2.setLayoutManager(linearLayoutManager);
                    RecyclerView recyclerView3 = ((RecyclerView) binding.recyclerView);
                    recyclerView3.setAdapter(adapter);
                    ((androidx.recyclerview.widget.y_2) adapter.touchHelper.getValue()).i(((RecyclerView) binding.recyclerView));
                    ((FloatingActionButton) binding.addButton).setOnClickListener(new com.google.android.material.textfield.b_2(8, this));

                    kotlinx.coroutines.a0_2.n(this, null, new AdapterLaunchContinuation(this, null), 3);
                    LinearLayout rootBinding = binding.getRoot();
                    Intrinsics.checkNotNullExpressionValue(rootBinding, "binding.root");
                    return rootBinding;
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.e;
    }
}
