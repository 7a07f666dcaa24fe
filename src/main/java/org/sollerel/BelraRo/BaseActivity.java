package org.sollerel.BelraRo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

/** Base of the app's activities: applies the language chosen in the settings to every screen. */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so every resource the activity loads already uses the chosen
        // language. The JVM default locale is left alone here.
        super.attachBaseContext(wrapContext(base, false));
    }

    /** Returns a context whose configuration uses the language setting (Display.Language). */
    public static Context wrapContext(Context ctx, boolean setDefault) {
        return changeLang(ctx, setDefault);
    }

    /**
     * Applies AppConfig's language setting to the configuration of ctx. An empty setting keeps the
     * device language. With setDefault the JVM default locale follows the setting too.
     */
    public static Context changeLang(Context ctx, boolean setDefault) {
        try {
            // Before AppConfig is loaded the setting cannot be read, so the device language stays.
            if (!AppConfig.initialized)
                return ctx;
            String lang = (String) AppConfig.language.getValue();
            if (lang == null || lang.isEmpty())
                return ctx;
            // Underscore tags are turned into BCP 47 form, so "pt_BR" becomes "pt-BR".
            Locale locale = Locale.forLanguageTag(lang.replace('_', '-'));
            if (setDefault)
                Locale.setDefault(locale);
            // Works on a copy, so the configuration of the context passed in is not changed.
            Configuration config = new Configuration(ctx.getResources().getConfiguration());
            config.setLocale(locale);
            config.setLocales(new LocaleList(locale));
            return ctx.createConfigurationContext(config);
        } catch (Exception e) {
            // Any failure leaves the screen in the device language rather than failing the
            // activity.
            Logger.logErrorWithException("changeLang", e);
            return ctx;
        }
    }

    /** Ends the program: with shutdown, stops tracking and restores the device state (App.shutdown). */
    public static void closeApp(Activity activity, boolean shutdown) {
        if (shutdown)
            App.shutdown(activity.getApplicationContext());
        // Also removes the task from the recent apps list.
        activity.finishAndRemoveTask();
    }
}
