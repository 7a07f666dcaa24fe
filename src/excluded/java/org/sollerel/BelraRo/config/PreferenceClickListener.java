/*
 * Runs one preference click action chosen by the kind fixed at construction. Values 0 to 11 each
 * run a testing or diagnostic action, and any other value opens SoundCustomizationActivity. Most
 * branches cast the injector to PreferencesScreen and report the outcome in a long Toast on its
 * application context, so those kinds need a PreferencesScreen and the default kind needs an
 * AcousticVarioActivity. Returning true marks the click as handled. Only kind 7 returns false,
 * which lets the preference go on with its own click behaviour.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import j$.time.format.DateTimeFormatter;

import java.util.HashSet;

import org.sollerel.BelraRo.bootstrap.SignatureVerifier;
import events.DebugFlags;
import events.FlightEventType;

import org.sollerel.BelraRo.App;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.rest.ServerTask;
import org.sollerel.BelraRo.util.AppUtils;
import org.sollerel.BelraRo.util.Logger;

public final class PreferenceClickListener
implements Preference.OnPreferenceClickListener {
    /**
     * Selects which branch of onPreferenceClick runs, with no range check, so unknown values reach
     * the default branch.
     */
    public final int kind;
    public final PreferencesActivityAppCompatInjector injector;

    @Override
    public final boolean onPreferenceClick(Preference object) {
        switch (this.kind) {
            default: {
                // This cast throws ClassCastException if the injector is not an
                // AcousticVarioActivity.
                Context context = (AcousticVarioActivity)this.injector;
                context.startActivity(new Intent(context, SoundCustomizationActivity.class));
                return true;
            }
            case 11: {
                // checks a bundled signature over a fixed test message
                byte[] byArray = SignatureVerifier.fromHex("ff56284f9e00237434b9dab1f51fd4da44897b9842f1748d3d958ea93cb4fcb2");
                byte[] byArray2 = Base64.decode((String)"2d9asYT2aIJYSWIGpxPozWMkkuXzSt0OT0DTDHSFGNdO-auo6veKgoVSMg8_KT635J6afhZhdFrGl905XdTEDg", (int)9);
                // Base64 flag 9 combines URL_SAFE and NO_PADDING. The decoded bytes go through hex
                // and back before reaching verify along with the message bytes and the hex-decoded
                // constant, and the result changes only the summary text.
                SignatureVerifier signatureVerifier = App.sharedHelper;
                signatureVerifier.getClass();
                String string = SignatureVerifier.toHex(byArray2);
                byte[] byArray3 = "ahoj".getBytes(signatureVerifier.charset);
                signatureVerifier.engine.getClass();
                byte[] byArray4 = SignatureVerifier.fromHex(string);
                ((Preference)object).setSummary((CharSequence)(signatureVerifier.verify(byArray4, byArray3, byArray3.length, byArray) ? "signature correct" : "signature incorrect"));
                return true;
            }
            case 10: {
                String string = "nic";
                TelephonyManager telephonyManager = (TelephonyManager)((android.content.Context)((PreferencesScreen)((Object)this.injector))).getSystemService("phone");
                if (telephonyManager != null) {
                    try {
                        // API 26 and later use getImei and older releases use getDeviceId. Without
                        // phone-state permission either call throws SecurityException, and the
                        // exception text is shown instead. If there is no TelephonyManager, the
                        // initial placeholder string stays.
                        string = Build.VERSION.SDK_INT >= 26 ? telephonyManager.getImei() : telephonyManager.getDeviceId();
                    }
                    catch (SecurityException securityException) {
                        string = String.format("%s: %s", securityException, securityException.getMessage());
                    }
                }
                try {
                    // Either getter can return null, so it is replaced with the literal "null"
                    // before the Toast is built.
                    if (string == null) {
                        string = "null";
                    }
                    Toast.makeText((android.content.Context)((PreferencesScreen)((Object)this.injector)).getApplicationContext(), (CharSequence)string, (int)1).show();
                }
                catch (Exception exception) {
                }
                return true;
            }
            case 9: {
                // Starts the task with no arguments and returns right away, without waiting for
                // its result.
                new ServerTask((android.content.Context)((PreferencesScreen)((Object)this.injector)).getApplicationContext()).execute(new Void[0]);
                return true;
            }
            case 8: {
                // The exception is thrown on purpose and is not caught here, so it escapes the
                // click handler.
                throw new RuntimeException("Induced crash");
            }
            case 7: {
                ((EditTextPreference)object).getEditText().setText((CharSequence)"");
                return false;
            }
            case 6: {
                // Battery-optimisation exemption needs API 23 or later. On older devices nothing
                // happens, but the click still counts as handled.
                if (Build.VERSION.SDK_INT >= 23) {
                    AppUtils.requestIgnoreBatteryOptimization((android.content.Context)((PreferencesScreen)((Object)this.injector)), 0);
                }
                return true;
            }
            case 5: {
                PreferencesScreen preferenceScreen = (PreferencesScreen)((Object)this.injector);
                DateTimeFormatter dateTimeFormatter = PreferencesScreen.dateTimeFormat;
                preferenceScreen.showSystemInfo();
                return true;
            }
            case 4: {
                Logger.logInfo("Reseting Pro");
                // Overwrites the stored Pro data with 0 and an empty string, then logs the value
                // storePro returns.
                Logger.logInfo(String.format("Pro reseted: %s", AppConfig.storePro((long)0L, (String)"")));
                Toast.makeText((android.content.Context)((PreferencesScreen)((Object)this.injector)).getApplicationContext(), (CharSequence)"Pro information discarded", (int)1).show();
                return true;
            }
            case 3: {
                // Acts as a toggle. When hasPro(false) is true, the cached value is forced to
                // FALSE and "Pro: false" is shown. Otherwise hasPro(true) is asked and its answer
                // is shown.
                boolean bl2 = AppConfig.hasPro(false);
                if (bl2) {
                    AppConfig.cachedPro = Boolean.FALSE;
                    bl2 = false;
                } else {
                    bl2 = AppConfig.hasPro(true);
                }
                Toast.makeText((android.content.Context)((PreferencesScreen)((Object)this.injector)).getApplicationContext(), (CharSequence)String.format("Pro: %s", bl2), (int)1).show();
                return true;
            }
            case 2: {
                PreferencesScreen preferenceScreen = (PreferencesScreen)((Object)this.injector);
                DateTimeFormatter dateTimeFormatter = PreferencesScreen.dateTimeFormat;
                preferenceScreen.getClass();
                AppConfig appSettings = AppConfig.INSTANCE;
                // Setting a fresh empty set forgets every bootstrap previously marked as
                // reprocessed.
                Object object2 = new HashSet();
                AppConfig.reprocessedBootstraps.set((HashSet<String>)object2);
                Toast.makeText((android.content.Context)preferenceScreen.getApplicationContext(), R.string.prefTestingOEMReprocessBootstrapsMarked, (int)1).show();
                return true;
            }
            case 1: {
                DebugFlags.set(FlightEventType.DEBUG, false);
                return true;
            }
            case 0: 
        }
        String string;
        try {
            // Kind 0 falls out of the switch to this point. If describeState throws, the
            // exception's message is shown instead.
            string = AppConfig.describeState();
        }
        catch (Exception exception) {
            string = exception.getMessage();
        }
        Toast.makeText((android.content.Context)((PreferencesScreen)((Object)this.injector)).getApplicationContext(), (CharSequence)string, (int)1).show();
        return true;
    }

    public PreferenceClickListener(PreferencesActivityAppCompatInjector object, int n2) {
        this.kind = n2;
        this.injector = object;
    }
}
