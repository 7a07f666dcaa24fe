package org.sollerel.BelraRo.live;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.DialogClickListener;
import org.sollerel.BelraRo.config.AppConfig;

public final class FlarmTabListener implements l2.i_2 {
    public final LiveUiActivity activity;

    public FlarmTabListener(LiveUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(int position) { }

    @Override
    public final void c(int position) {
        if (position == 2 && !((Boolean) AppConfig.flarmIntroShown.getValue())) {
            androidx.appcompat.app.j_2 builder = new androidx.appcompat.app.j_2(this.activity);
            builder.J(R.string.liveMainFlarmTitle);
            builder.C(R.string.liveMainFlarmIntro);
            builder.F(R.string.dlgOk, new DialogClickListener(17));
            builder.M();
        }

    }

    @Override
    public final void d(int position, float offset) {}
}
