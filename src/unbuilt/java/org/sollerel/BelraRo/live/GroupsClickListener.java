package org.sollerel.BelraRo.live;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;

public final class GroupsClickListener implements View.OnClickListener {

    public final LiveGroupsFragment host;
    public final int action;


    @Override
    public final void onClick(View it) {
        LiveGroupsFragment host = this.host;
        switch (action) {
            case 0:
                int initialZero = LiveGroupsFragment.INITIAL_ZERO;
                Intrinsics.checkNotNullParameter(host, "this$0");
                Context context = host.getContext();
                Intrinsics.checkNotNull(context);
                androidx.appcompat.app.j_2 builder = new androidx.appcompat.app.j_2(context);
                builder.J(R.string.liveGroupNewName);
                Context inputContext = host.getContext();
                EditText input = new EditText(inputContext);
                int type = 1;
                input.setInputType(type);
                builder.L(input);
                org.sollerel.BelraRo.activelook.ClickActionListener okListener = new org.sollerel.BelraRo.activelook.ClickActionListener(input, 5, host);
                builder.I("OK", okListener);
                org.sollerel.BelraRo.activelook.DialogClickListener cancelListener = new org.sollerel.BelraRo.activelook.DialogClickListener(18);
                androidx.appcompat.app.g_2 params = (androidx.appcompat.app.g_2) builder.w;
                params.j = "Cancel";
                params.k = (android.content.DialogInterface.OnClickListener) cancelListener;
                androidx.appcompat.app.k_2 dialog = builder.k();
                input.requestFocus();
                androidx.appcompat.widget.o2_2 textWatcher = new androidx.appcompat.widget.o2_2(5, dialog);
                input.addTextChangedListener(textWatcher);
                dialog.show();
                dialog.f(-1).setEnabled(false);
                return;
            default:
                initialZero = LiveGroupsFragment.INITIAL_ZERO;
                Intrinsics.checkNotNullParameter(host, "this$0");
                host.runAction((LiveAction) LiveInitRequest.INSTANCE);
        }
    }

    public GroupsClickListener(LiveGroupsFragment host, int action) {
        super();
        this.action = action;
        this.host = host;
    }
}
