/*
 * Checks the state the Application leaves once Robolectric has created it, that a setting survives
 * a reload of the preferences, the upgrade from an older stored config version, and the pro check.
 */
package org.sollerel.BelraRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

/** The foundation: the Application, App.initialize, the preference entries, the migration, the pro check. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void applicationStartsAndInitializes() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertTrue(App.initialized);
        // The settings live in the default preferences file, named after the package plus
        // _preferences, and AppConfig hands out that same instance.
        assertSame(app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE), AppConfig.getPrefs());
        assertTrue(Logger.logFile.isDirectory());
        assertNotNull(TrackService.fixProcessor);
        assertEquals(AppConfig.versionCode, (int) AppConfig.configVersion.getValue());
    }

    @Test
    public void settingReadsBackAfterReload() {
        AppConfig.gliderName.setValue("Rush 6");
        // refresh rereads the stored preferences, so the value must have reached the Glider.Name
        // key, as the last line confirms.
        AppConfig.refresh(RuntimeEnvironment.getApplication());
        assertEquals("Rush 6", AppConfig.gliderName.getValue());
        assertEquals("Rush 6", AppConfig.getPrefs().getString("Glider.Name", null));
    }

    @Test
    public void upgradeFromOlderConfigVersionMovesTheAccount() {
        Context ctx = RuntimeEnvironment.getApplication();
        // An old version number and a token under the old key make an earlier install; both
        // initialized flags are cleared before App.initialize is called again, as the assertions
        // below expect the migration to run.
        AppConfig.configVersion.setValue(80100);
        AppConfig.getPrefs().edit().putString("SolleRel.AuthToken", "token-1").commit();
        App.initialized = false;
        AppConfig.initialized = false;
        App.initialize(ctx);
        assertEquals("token-1", AppConfig.sollerelAuthToken.getValue());
        assertFalse(AppConfig.getPrefs().contains("SolleRel.AuthToken"));
        assertEquals(Integer.valueOf(80100), AppConfig.previousConfigVersion);
        assertEquals(AppConfig.versionCode, (int) AppConfig.configVersion.getValue());
    }

    @Test
    public void proCheckRefusesWithoutLicence() {
        assertFalse(AppConfig.checkPro(true));
    }
}
