/*
 * Preference screen base class that runs its context through BaseActivity.wrapContext, with false
 * as the flag, before attaching it.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.View;

import org.sollerel.BelraRo.BaseActivity;

public class PreferencesActivityAppCompatInjector extends PreferenceActivity {

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(BaseActivity.wrapContext(base, false));
    }

    @Override
    public final View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);

        // Returns whatever the superclass created, including null.
        return view != null ? view : null;
    }
}
