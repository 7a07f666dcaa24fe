package app.widget.settings;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import com.google.gson.j_2;
import com.google.gson.l_2;
import com.google.gson.o_2;

import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class ScrollSettings extends WidgetItem {

    public ScrollSettings() {
        super("scrollSettings", 0);
        this.first = 0;
        this.second = 0;
    }

    @Override
    public final void loadSettings(l_2 e) {
        try {
            j_2 arr = e.j();
            if (arr.size() != 2)
                throw new RuntimeException("Invalid data from WSScrollSettings");
            this.first = arr.p(0).i();
            this.second = arr.p(1).i();
        } catch (Throwable th) {
            Logger.logErrorWithException("WSScrollSettings(): Cannot load widget settings", th);
            this.first = 0;
            this.second = 0;
        }
    }

    @Override
    public final l_2 saveSettings() {
        j_2 arr = new j_2();
        ArrayList elements = arr.e;
        elements.add(new o_2(Integer.valueOf(this.first)));
        elements.add(new o_2(Integer.valueOf(this.second)));
        return arr;
    }

    @Override
    public final View createView(final WidgetSettingsFragment frag) {
        return new LinearLayout(frag.X());
    }

    public int first;
    public int second;
}
