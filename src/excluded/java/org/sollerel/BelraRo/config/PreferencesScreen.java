/*
 * Builds and drives the app's settings screen on the platform's preference framework: it loads the
 * preference XML, binds the preferences it needs into fields and attaches click and change
 * listeners to them. updateSummaries is the single place that rewrites summaries and enabled
 * states from the values held in AppConfig. It runs on every resume and after every
 * shared-preference change, so each listener only has to store a value. The change listener is
 * registered in onResume and removed in onPause, so it is only active while the screen is in
 * front. Some steps continue through other activities, such as the Bluetooth sensor chooser
 * (request code 3) and the config file picker (request code 5), and their results come back
 * through onActivityResult.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.internal.mlkit_vision_barcode.za_2;
import kotlin.jvm.internal.Intrinsics;

import j$.time.Instant;
import j$.time.format.DateTimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import strings.StringUtils;
import androidx.appcompat.app.AlertDialog;
import keymapping.ConfigDialogHolder;
import power.DndHelper;
import kotlin.text.o_2;
import dialogs.ConfirmClickListener;
import labels.SensorLabels;
import location.LocationManagerHelper;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ChangeLog;
import org.sollerel.BelraRo.SensorType;
import org.sollerel.BelraRo.CompassSensorListener;
import org.sollerel.BelraRo.TracklogWriter;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.activelook.DialogClickListener;
import org.sollerel.BelraRo.bootstrap.BootstrapLoader;
import org.sollerel.BelraRo.bootstrap.UnsufficientPermissionsException;
import org.sollerel.BelraRo.config.maps.MapsActivity;
import org.sollerel.BelraRo.config.sensors.BluetoothSensorChooseActivity;
import org.sollerel.BelraRo.event.EventMappingActivity;
import org.sollerel.BelraRo.ui.DonateActivity;
import org.sollerel.BelraRo.ui.KeyInputView;
import org.sollerel.BelraRo.ui.ProActivity;
import org.sollerel.BelraRo.ui.pageedit.PageSetActivity;
import org.sollerel.BelraRo.util.KeyMaps;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;
import org.sollerel.BelraRo.util.UnitFormatter2;

public class PreferencesScreen extends PreferencesActivityAppCompatInjector
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Pattern used in updateSummaries for the time of the last network pressure reading, e.g. day
     * 5, month 3 at 14:07 gives "05.03.<year> 14:07" in AppConfig.timeZone.
     */
    public static final DateTimeFormatter dateTimeFormat = DateTimeFormatter
            .ofPattern("dd.MM.yyyy HH:mm");

    /**
     * Both counters are set back to zero on every onResume, so a count started before the screen
     * was paused does not carry over.
     */
    public int clickCount = 0;
    public long lastClickTime = 0;

    /**
     * Unit label appended to the three speed coefficient summaries; it is read once in onCreate,
     * before the first updateSummaries call in onResume needs it.
     */
    public String pointsPerKmUnit;

    public EditTextPreference xcPasswordPref;

    public EditTextPreference xcUserPref;

    public EditTextPreference liveUserPref;

    public ListPreference languagePref;
    public ListPreference orientationPref;
    public ListPreference themePref;
    public ListPreference repaintIntervalPref;
    public ListPreference widgetTitleSizePref;
    public ListPreference widgetTitleFontPref;

    public MultiSelectListPreference sensorsPref;

    public TriangleClosingPreference triangleClosingPref;
    public Preference speedCoeff1Pref;
    public Preference speedCoeff2Pref;
    public Preference speedCoeff3Pref;

    public CheckBoxPreference ignorePowerCheckPref;

    public Preference ignorePowerOptiPref;

    public CheckBoxPreference quickMsgsCheckPref;

    public Preference tempSensorPref;

    public CheckBoxPreference networkPasswordCheckPref;

    public Preference faiCivlCheckPref;

    public PreferenceCategory faiComplianceCategory;

    public PreferenceCategory flarmCategory;

    public Preference flarmLicencePref;

    public Preference usbSensorPref;

    public Preference networkSensorPref;

    public Preference networkTcpPref;

    public CheckBoxPreference btDisabledCheckPref;

    public CheckBoxPreference btEnabledCheckPref;

    public CheckBoxPreference gpsCheckPref;

    public CheckBoxPreference compassCheckPref;

    public CheckBoxPreference usbCheckPref;

    /**
     * Despite its name, onCreate binds this field to the AppConfig.mapPanStep preference, and
     * updateSummaries shows and enables it as the map pan step.
     */
    public FloatPreference qnhValuePref;

    public LongSummaryCheckboxPreference qnhNetworkPref;

    public CheckBoxPreference qnhNetworkCheckPref;

    public FloatPreference qnhManualPref;

    public ListPreference qnhNetTypePref;

    public Preference qnhDisplayPref;

    public VolumePreference acousticVolumePref;

    public LongSummaryCheckboxPreference compassCalibPref;

    public Preference loginPref;

    /**
     * Fetched in onCreate and passed to DndHelper to ask whether the app is exempt from battery
     * optimizations.
     */
    public PowerManager powerManager;

    public ColorPickerPreferencePro colorPickerPref;

    public ColorPickerPreferencePro colorPickerPref2;

    public Preference activeLookDevicePref;
    public Preference activeLookDesignerPref;
    public Preference activeLookInfoPref;
    public Preference activeLookBatteryPref;
    public Preference activeLookOldFwPref;

    /**
     * Root of the inflated preference tree; every lookup by key goes through it after onCreate has
     * loaded the XML resources.
     */
    public PreferenceScreen prefScreen;

    /**
     * Offers a whole-config export or a pages-only export; both buttons share
     * PreferencesScreenClickListener, and the integer picks the branch (0 whole, 1 pages only).
     */
    public final void showExportDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.prefExportConfig);
        dialogBuilder.setMessage(getString(R.string.prefExportConfigMessage));
        dialogBuilder.setPositiveButton(R.string.prefExportConfigWhole,
                new PreferencesScreenClickListener(this, 0));
        dialogBuilder.setNegativeButton(R.string.prefExportConfigPagesOnly,
                new PreferencesScreenClickListener(this, 1));
        dialogBuilder.setNeutralButton(R.string.dlgCancel, new DialogClickListener(7));
        dialogBuilder.show();
    }

    /**
     * Lists the "Config" directory and shows one of three dialogs: missing directory, empty
     * directory, or a chooser of file names.
     */
    public final void showImportDialog() {
        File dir = AppConfig.getDirectory("Config");
        String[] fileList = dir.list();
        // File.list returns null when the path is not a readable directory, which is different
        // from an empty array for a directory with no files.
        if (fileList == null) {
            // directory does not exist
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.dlgErrorTitle);
            dialogBuilder.setMessage(
                    getString(R.string.prefImportConfigDirectoryDoesNotExist, dir.getAbsolutePath()));
            dialogBuilder.setNeutralButton(R.string.dlgOther, new PreferencesScreenClickListener(this, 2));
            dialogBuilder.show();
        }
        else if (fileList.length == 0) {
            // directory is empty
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.dlgErrorTitle);
            dialogBuilder.setMessage(getString(R.string.prefImportConfigDirectoryEmpty,
                    dir.getAbsolutePath()));
            dialogBuilder.setNeutralButton(R.string.dlgOther, new PreferencesScreenClickListener(this, 3));
            dialogBuilder.show();
        }
        else {
            // Arrays.asList is backed by fileList, so sorting also reorders the array; names end
            // up in descending order, e.g. "b.cfg", "c.cfg", "a.cfg" become "c.cfg", "b.cfg",
            // "a.cfg".
            List<String> exists = Arrays.asList(fileList);
            Collections.sort(exists, Collections.reverseOrder());
            fileList = exists.toArray(new String[0]);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.prefImportConfigChooseFile);
            // The listener receives the same sorted array it is shown, so a clicked index maps to
            // the right name; mode 1 is the import path, while showLogShareDialog uses mode 0.
            dialogBuilder.setItems(fileList,
                    new ConfigExportDialogListener(this, dir, fileList, 1));
            dialogBuilder.setNeutralButton(R.string.dlgOther, new PreferencesScreenClickListener(this, 4));
            dialogBuilder.show();
        }
    }

    /**
     * Default-locale formatting with one decimal, half-up rounding: 1013.25 becomes "1013.3" plus
     * a space and the hPa unit text, and some locales show a decimal comma.
     */
    public final String formatQnhHpa(float qnh) {
        return String.format("%.1f %s", qnh, getString(R.string.unitHPa));
    }

    /**
     * Builds the label, a colon and the bold formatted value as HTML, then parses it into a
     * Spanned so that it can be set as a preference title.
     */
    public final Spanned formatQnhHtml(float qnh) {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.prefSensorsQnhValue));
        sb.append(": <b>");
        sb.append(formatQnhHpa(qnh));
        sb.append("</b>");
        return Html.fromHtml(sb.toString());
    }

    /**
     * Removes SENSOR_BT from the stored sensor set and makes the multi-select widget match, e.g.
     * {GPS-like sensor, BT} becomes the set without BT; it is used when no Bluetooth device was
     * chosen or location is off.
     */
    public final void refreshSensorSelection() {
        EnumSet<SensorType> newSensors = EnumSet.noneOf(AppConfig.sensors.enumClass);
        newSensors.addAll(AppConfig.sensors.getValue());
        newSensors.remove(SensorType.SENSOR_BT);
        AppConfig.sensors.setValue(newSensors);

        // The list is rebuilt from the value just stored, so the widget shows exactly what
        // AppConfig now holds, written as enum names, which is how the multi-select stores its
        // values.
        Iterable<SensorType> selected = AppConfig.sensors.getValue();
        ArrayList<String> newSensors_ = new ArrayList<>(kotlin.collections.m_2.H(selected, 10));
        for (SensorType s : selected) {
            newSensors_.add(s.name());
        }
        sensorsPref.setValues(new HashSet<>(newSensors_));
    }

    /**
     * Enables or disables the activeLook setting rows as one group; findPreference would return
     * null for a key missing from the XML and the call would then throw.
     */
    public final void setActiveLookControlsEnabled(boolean on) {
        prefScreen.findPreference(AppConfig.activeLookBrightness.name).setEnabled(on);
        prefScreen.findPreference(AppConfig.activeLookAutoConnect.name).setEnabled(on);
        prefScreen.findPreference(AppConfig.activeLookGestures.name).setEnabled(on);
        prefScreen.findPreference(AppConfig.activeLookSensor.name).setEnabled(on);
        // The designer row also needs the pro state, so with on true and no pro it stays disabled.
        prefScreen.findPreference("_activelook.designer").setEnabled(on && AppConfig.isPro(false));
        prefScreen.findPreference("_activelook.reset").setEnabled(on);
    }

    /**
     * Same three-case flow as showImportDialog, but for the "Log" directory, with plain OK/Cancel
     * listeners on the error dialogs.
     */
    public final void showLogShareDialog() {
        File dir = AppConfig.getDirectory("Log");
        String[] fileList = dir.list();
        if (fileList == null) {
            // directory does not exist
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.dlgErrorTitle);
            dialogBuilder.setMessage(
                    getString(R.string.prefLogDirectoryDoesNotExist, dir.getAbsolutePath()));
            dialogBuilder.setNeutralButton(R.string.dlgOk, new DialogClickListener(8));
            dialogBuilder.show();
        }
        else if (fileList.length == 0) {
            // directory is empty
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.dlgErrorTitle);
            dialogBuilder
                    .D(getString(R.string.prefLogDirectoryEmpty, dir.getAbsolutePath()));
            dialogBuilder.setNeutralButton(R.string.dlgOk, new DialogClickListener(9));
            dialogBuilder.show();
        }
        else {
            List<String> exists = Arrays.asList(fileList);
            Collections.sort(exists, Collections.reverseOrder());
            fileList = exists.toArray(new String[0]);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.prefLogChooseFile);
            // Mode 0 makes the shared listener treat the chosen file as a log to share, not a
            // config to import.
            dialogBuilder.setItems(fileList,
                    new ConfigExportDialogListener(this, dir, fileList, 0));
            dialogBuilder.setNegativeButton(R.string.dlgCancel, new DialogClickListener(10));
            dialogBuilder.show();
        }
    }

    /**
     * Shows a dialog with a code bitmap made from the Android ID and a text block of build
     * identifiers, the Android ID and the IMEI.
     */
    public final void showDeviceInfoDialog() {
        String imei;
        try {
            imei = BootstrapLoader.getImei(this);
        }
        catch (UnsufficientPermissionsException e) {
            // Without the required permission the dialog still opens, with the literal "error" in
            // place of the IMEI.
            imei = "error";
        }
        // Inflated with a null parent because the dialog supplies the container; the bitmap is
        // sized to the shorter screen side, e.g. 1080x2340 gives 1080.
        final View layout = getLayoutInflater().inflate(R.layout.image_dialog, null);
        ((ImageView) layout.findViewById(R.id.selectedImage)).setImageBitmap(
                PlacesPaymentsDb.createCodeBitmap(
                        Math.min(AppConfig.screenSize.widthPx, AppConfig.screenSize.heightPx),
                        AppConfig.androidId));
        ((TextView) layout.findViewById(R.id.textBottom)).setText(
                String.format("Device: %s\nProduct: %s\nHW: %s\nANDROID_ID: %s\nIMEI: %s",
                        Build.DEVICE, Build.PRODUCT, Build.HARDWARE, AppConfig.androidId, imei));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(layout);
        dialogBuilder.setNeutralButton(R.string.dlgClose, new DialogClickListener(14));
        dialogBuilder.show();
    }

    /**
     * Recomputes every summary and enabled flag from AppConfig; it only reads settings, apart from
     * checkbox states it sets directly, and it assumes onCreate has bound all fields and the
     * nested preference screens exist.
     */
    public final void updateSummaries() {
        liveUserPref.setSummary(AppConfig.liveUser.getValue());

        xcUserPref.setSummary(AppConfig.xcUser.getValue());
        String pass = AppConfig.xcPassword.getValue();
        // The password is never shown: any non-empty value gives eight asterisks whatever its
        // length, and null or empty gives an empty summary.
        xcPasswordPref
                .setSummary((pass != null && pass.length() != 0) ? "********" : "");

        // An empty login token means no session, so the summary reads as logged out.
        if (AppConfig.loginToken.getValue().equals(""))
            loginPref.setSummary(R.string.liveLoggedNot);
        else
            loginPref.setSummary(R.string.liveLogged);

        quickMsgsCheckPref.setEnabled(AppConfig.liveEnabled.getValue());
        // The exemption request exists only from API 23; once the app is exempt, the row is
        // disabled because there is nothing left to ask for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DndHelper.isIgnoringBatteryOptimizations(powerManager)) {
                ignorePowerOptiPref.setEnabled(false);
                ignorePowerOptiPref.setSummary(R.string.prefTweakIgnorePowerExempt);
            }
            else {
                ignorePowerOptiPref.setEnabled(true);
                ignorePowerOptiPref.setSummary(R.string.prefTweakIgnorePowerActive);
            }
        }
        else {
            ignorePowerOptiPref.setEnabled(false);
        }

        // This check is only offered on API 28 and above; below that the row stays disabled.
        ignorePowerCheckPref.setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);

        languagePref
                .setSummary(AppConfig.getListEntry(AppConfig.language.getValue(),
                        R.array.prefLanguageValues, R.array.prefLanguage));
        themePref.setSummary(AppConfig.getListEntry(AppConfig.theme.getValue(),
                R.array.prefThemeValues, R.array.prefTheme));
        orientationPref.setSummary(
                AppConfig.getListEntry(AppConfig.orientation.getValue().name(),
                        R.array.prefOrientationValues, R.array.prefOrientation));
        repaintIntervalPref.setSummary(
                AppConfig.getListEntry(AppConfig.repaintInterval.getValue(),
                        R.array.prefDisplayRepaintIntervalValues,
                        R.array.prefDisplayRepaintIntervalTexts));
        String ttsize = AppConfig.getListEntry(AppConfig.widgetTitleSize.getValue(),
                R.array.prefDisplayWidgetTitleSizeValues,
                R.array.prefDisplayWidgetTitleSizeTexts);
        if (o_2.D(ttsize, "%"))
            ttsize += "%";   // double the percent sign
        widgetTitleSizePref.setSummary(ttsize);
        widgetTitleFontPref.setSummary(
                AppConfig.getListEntry(AppConfig.widgetTitleFont.getValue(),
                        R.array.prefDisplayWidgetTitleFontValues,
                        R.array.prefDisplayWidgetTitleFontTexts));

        // Re-adding first undoes a removal made by an earlier call, so the row's presence is
        // decided fresh each time.
        faiComplianceCategory.addPreference(faiCivlCheckPref); // force to appear
        if (TracklogWriter.isRecordingAllowed()) {
            faiCivlCheckPref.setSummary("\u2714 " +
                    getResources().getString(R.string.prefFAIComplianceCheckBoxPositive));
        }
        else {
            faiCivlCheckPref.setSummary("\u2718 " +
                    getResources().getString(R.string.prefFAIComplianceCheckBoxNegative));
            // When recording is not allowed and the selected Bluetooth device name starts with
            // this prefix, the compliance row is hidden instead of showing the negative mark.
            if (AppConfig.btDeviceName.getValue().startsWith("Digifly")){
                faiComplianceCategory.removePreference(faiCivlCheckPref);
            }
        }

        // The licence row is only in the category when the flag is set; adding and removing each
        // call keeps it in step with the flag.
        if (AppConfig.flarmAvailable.getValue()) {
            flarmCategory.addPreference(flarmLicencePref);
            flarmLicencePref.setSummary(AppConfig.flarmLicence.getValue());
        }
        else {
            flarmCategory.removePreference(flarmLicencePref);
        }

        usbSensorPref.setSummary(Integer.toString(AppConfig.usbBaudRate.getValue()));
        networkSensorPref.setSummary(Integer.toString(AppConfig.networkPort.getValue()));
        networkTcpPref.setSummary(AppConfig.networkTcpHost.getValue());

        // Shows the closing limit either as a percentage, e.g. 20.0 gives "20.0%", or as a
        // distance in the current unit through distanceFormat.
        triangleClosingPref.setSummary(
                AppConfig.isTriangleClosingPercent() ? String.format("%.1f%%",
                        AppConfig.getTriangleClosing())
                        :
                        UnitFormatter2.distanceFormat
                                .format(AppConfig.getTriangleClosing(), false));
        // Two decimals plus the unit, e.g. 1.5 gives "1.50" followed by pointsPerKmUnit.
        speedCoeff1Pref.setSummary(
                String.format("%.2f %s", AppConfig.speedCoeff1.getValue(), pointsPerKmUnit));
        speedCoeff2Pref.setSummary(
                String.format("%.2f %s", AppConfig.speedCoeff2.getValue(), pointsPerKmUnit));
        speedCoeff3Pref.setSummary(
                String.format("%.2f %s", AppConfig.speedCoeff3.getValue(), pointsPerKmUnit));

        // The doubled percent sign prints a literal "%": 5.0 gives "5.0 %".
        qnhValuePref.setSummary(String.format("%.1f %%", AppConfig.mapPanStep.getValue()));

        // enabled only when at least one map pan key is assigned
        boolean anyPanKey = false;
        // The pan step only matters if some pan direction has a key, so the row is enabled as soon
        // as one of the four actions has a key code.
        Iterable<MapKeyAction> panActions = (Iterable<MapKeyAction>)
                com.google.android.gms.internal.mlkit_vision_barcode.e2_2.y(new MapKeyAction[]{
                        MapKeyAction.MAP_PAN_LEFT, MapKeyAction.MAP_PAN_RIGHT,
                        MapKeyAction.MAP_PAN_UP, MapKeyAction.MAP_PAN_DOWN});
        for (MapKeyAction panAction : panActions) {
            if (AppConfig.getKeyCode(panAction) != null) {
                anyPanKey = true;
                break;
            }
        }
        qnhValuePref.setEnabled(anyPanKey);

        // Writes each key-action row's summary: "none" text if unassigned, otherwise a key name,
        // prefixed with the long-press text when bit 0x1000000 is set.
        for (MapKeyAction a : MapKeyAction.values()) {
            Integer keyCode = AppConfig.getKeyCode(a);
            Preference keyPref = findPreference(a.getSetting().name);
            String layoutName;
            // Positive codes carry the long-press flag in bit 0x1000000 and are masked with
            // 0xfeffffff; e.g. 16777240 gives code 24 with long press, while non-positive codes
            // are used unchanged.
            if (keyCode == null) {
                layoutName = AppConfig.getResourceString(R.string.keyNone);
            }
            else {
                // strip the long-press flag
                int code = keyCode > 0 ? keyCode & 0xfeffffff : keyCode;
                // The name lookup order is the literal name map, then a string resource, then the
                // bare number, so an unknown code 999 is shown as "999".
                String keyName = KeyMaps.keyNames.get(code);
                if (keyName == null) {
                    Integer nameRes = KeyMaps.keyNameResIds.get(code);
                    keyName = nameRes != null ? AppConfig.getResourceString(nameRes) : null;
                    if (keyName == null) {
                        keyName = String.valueOf(code);
                    }
                }
                // The flag test uses the unmasked keyCode, because code has already lost that bit.
                layoutName = keyCode > 0 && (keyCode & 0x1000000) != 0
                        ? StringUtils.concat(AppConfig.getResourceString(R.string.keyLongPress), " ", keyName)
                        : keyName;
            }
            keyPref.setSummary(layoutName);
        }

        // With Bluetooth selected, the summary also names the device, as "<sensor list>: <name>
        // (<address>)".
        EnumSet<SensorType> newSensors = AppConfig.sensors.getValue();
        if (newSensors.contains(SensorType.SENSOR_BT)) {
            String s = String.format("%s: %s (%s)",
                    kotlin.collections.q_2
                            .T(AppConfig.sensors.getValue(), ", ",
                                    null, null, SensorLabels.INSTANCE, 30),
                    AppConfig.btDeviceName.getValue(),
                    AppConfig.btDeviceAddress.getValue());

            sensorsPref.setSummary(s);
        }
        else {
            sensorsPref.setSummary(
                    kotlin.collections.q_2
                            .T(AppConfig.sensors.getValue(), ", ", null, null,
                                    SensorLabels.INSTANCE, 30));
        }

        // With no sensor selected, the dependent checks are disabled, and GPS and USB are also
        // unchecked so they are not left on.
        if (newSensors.isEmpty()) {
            btEnabledCheckPref.setEnabled(false);
            networkPasswordCheckPref.setEnabled(false);
            gpsCheckPref.setEnabled(false);
            gpsCheckPref.setChecked(false);
            usbCheckPref.setEnabled(false);
            usbCheckPref.setChecked(false);
        }
        else {
            btEnabledCheckPref.setEnabled(true);
            networkPasswordCheckPref.setEnabled(true);
            gpsCheckPref.setEnabled(true);
            usbCheckPref.setEnabled(true);
        }

        // The compass check depends on the GPS check being both enabled and stored as on.
        compassCheckPref.setEnabled(gpsCheckPref.isEnabled() && AppConfig.gpsCheck.getValue());
        usbSensorPref.setEnabled(newSensors.contains(SensorType.SENSOR_USB));
        networkSensorPref.setEnabled(
                newSensors.contains(SensorType.SENSOR_NETWORK)
                        || newSensors.contains(SensorType.SENSOR_NETWORK_TCP));
        networkTcpPref.setEnabled(newSensors.contains(SensorType.SENSOR_NETWORK_TCP));

        // The network pressure source and the manual value exclude each other: manual entry is
        // only enabled when neither network source nor network check is on.
        qnhNetworkCheckPref.setEnabled(!AppConfig.qnhNetwork.getValue());
        qnhManualPref
                .setEnabled(!AppConfig.qnhNetwork.getValue() && !AppConfig.qnhNetworkCheck.getValue());

        qnhNetworkPref.setTitle(za_2.c(getApplicationContext(),
                R.string.prefSensorsQnhNetworkSource, false));
        qnhNetworkPref.setEnabled(AppConfig.isPro(false));
        // With the network source on, a time above zero means a reading exists, shown as value,
        // station and local time; zero or less shows the unavailable text.
        if (AppConfig.qnhNetwork.getValue()) {
            if (AppConfig.qnhNetworkTime.getValue() > 0) {
                qnhNetworkPref.setSummary(String.format("%s - %s (%s)",
                        formatQnhHpa(AppConfig.qnhNetworkValue.getValue()),
                        AppConfig.qnhNetworkStation.getValue(),
                        Instant.ofEpochMilli(AppConfig.qnhNetworkTime.getValue())
                                .atZone(AppConfig.timeZone)
                                .F()
                                .format(dateTimeFormat)));
            }
            else {
                qnhNetworkPref.setSummary(getString(R.string.prefSensorsQnhNetworkUnavailable));
            }
        }
        else {
            qnhNetworkPref.setSummary("");
        }

        qnhNetTypePref.setEnabled(AppConfig.qnhNetwork.getValue());

        // The display row shows the pressure in use: the network value when that source is on,
        // otherwise the manual one.
        if (AppConfig.qnhNetwork.getValue()) {
            qnhDisplayPref.setTitle(formatQnhHtml(AppConfig.qnhNetworkValue.getValue()));
        }
        else {
            qnhDisplayPref.setTitle(formatQnhHtml(AppConfig.qnhManual.getValue()));
        }
        qnhManualPref.setSummary(formatQnhHpa(AppConfig.qnhManual.getValue()));
        qnhNetTypePref.setSummary(AppConfig.getListEntry(AppConfig.qnhNetType.getValue().name(),
                R.array.prefQnhNetTypesValues, R.array.prefQnhNetTypes));

        ((CheckBoxPreference) prefScreen.findPreference(AppConfig.syncedCheck.name))
                .setChecked(AppConfig.syncedCheck.getValue());

        // Maps stored compass accuracy levels 1, 2 and 3 to 30, 60 and 100, and any other value to
        // 0; only 100 counts as calibrated.
        int need;
        switch (AppConfig.compassAccuracy.getValue()) {
            case 1:
                need = 30;
                break;
            case 2:
                need = 60;
                break;
            case 3:
                need = 100;
                break;
            default:
                need = 0;
        }

        // E.g. accuracy 2 passes 60 into the calib-need text; with the internal compass off the
        // summary is cleared.
        if (AppConfig.compassInternal.getValue()) {
            if (need == 100) {
                compassCalibPref.setSummary(R.string.prefSensorsCompassInternalCalibrated);
            }
            else {
                compassCalibPref.setSummary(
                        getString(R.string.prefSensorsCompassInternalCalibNeed, need));
            }
        }
        else {
            compassCalibPref.setSummary("");
        }

        // acoustic vario enabled?
        acousticVolumePref.setEnabled(AppConfig.acousticVario.getValue());

        // colors
        colorPickerPref2.setEnabled(AppConfig.secondaryColorEnabled.getValue() && AppConfig.isPro(false));
        // Both color pickers need pro; the secondary one also needs its enable flag, and without
        // pro it is reset to the default color.
        colorPickerPref.setEnabled(AppConfig.isPro(false));
        if(!AppConfig.isPro(false))
            colorPickerPref2.setColor(AppConfig.getDefaultColor());
        if(!AppConfig.isPro(false))
            this.colorPickerPref
                    .setColor(AppConfig.isPro(false) ? AppConfig.mainColor.getValue() :
                            Color.rgb(127, 127, 127));

        // The temperature row is only clickable when live tracking is on and the temperature is
        // disabled; a click re-enables it in onPreferenceTreeClick.
        tempSensorPref.setEnabled(AppConfig.liveEnabled.getValue()
                && AppConfig.liveTempDisabled.getValue());

        if (AppConfig.liveTempDisabled.getValue()) {
            tempSensorPref.setTitle(R.string.livePrefTempDisabled);
            tempSensorPref.setSummary(R.string.livePrefTempDisabledSummary);
        }
        else {
            tempSensorPref.setTitle(R.string.livePrefTempEnabled);
            tempSensorPref.setSummary("");
        }

        // Overlay mode and style only apply while the overlay is enabled.
        prefScreen.findPreference(AppConfig.overlayMode.name).setEnabled(AppConfig.overlayEnabled.getValue());
        prefScreen.findPreference(AppConfig.overlayStyle.name).setEnabled(AppConfig.overlayEnabled.getValue());

        // activeLook
        if (AppConfig.activeLookAddress.getValue().equals("")) {
            // An empty stored address means no activeLook device is set, so device and firmware
            // rows are cleared and the dependent controls are disabled.
            activeLookDevicePref.setSummary("");
            activeLookOldFwPref.setSummary("");
            activeLookOldFwPref.setEnabled(false);
            setActiveLookControlsEnabled(false);
        }
        else {
            setActiveLookControlsEnabled(true);
            if (AppConfig.activeLookOldFw.getValue()) {
                activeLookOldFwPref.setSummary(R.string.prefActiveLookOldFwDescription);
                activeLookOldFwPref.setEnabled(true);
            }
            else {
                activeLookOldFwPref.setSummary(R.string.dlgOk);
                activeLookOldFwPref.setEnabled(false);
            }
            activeLookDevicePref.setSummary(String
                    .format("%s (%s)", AppConfig.activeLookName.getValue(),
                            AppConfig.activeLookAddress.getValue()));
        }
        // Empty info means not connected; otherwise the battery level is read from the live
        // glasses object held by TrackService.
        String activeLookInfo = AppConfig.activeLookInfo.getValue();
        if (activeLookInfo.equals("")) {
            activeLookInfoPref.setSummary(R.string.prefActiveLookDisconnected);
            activeLookBatteryPref.setSummary("");
        }
        else {
            activeLookInfoPref.setSummary(activeLookInfo);
            activeLookBatteryPref.setSummary(String.format("%d%%",
                    TrackService.activeLook.glasses.batteryLevel));
        }

        // The speed row lives in the extra preferences XML, so it can be absent and is
        // null-checked.
        if (AppConfig.showExtraPreferences()) {
            Preference pref = prefScreen.findPreference(AppConfig.develSpeed.name);
            if (pref != null)
                pref.setSummary(String.format("%s m/s",
                        AppConfig.develSpeed.getValue()));
        }

        if (AppConfig.showDevelPreferences()) {
            // The devel rows are only present when the devel XML was loaded in onCreate, and the
            // first key is tested as a sign that the rest exist.
            if (prefScreen.findPreference(AppConfig.develEnabled.name) != null) {
                ((CheckBoxPreference) prefScreen.findPreference(AppConfig.develEnabled.name))
                        .setChecked(AppConfig.develEnabled.getValue());
                ((CheckBoxPreference) prefScreen.findPreference(AppConfig.develVerbose.name))
                        .setChecked(AppConfig.develVerbose.getValue());
                prefScreen.findPreference(AppConfig.develInfo.name)
                        .setSummary(String.format("%s", AppConfig.develInfo.getValue()));
                ((CheckBoxPreference) prefScreen.findPreference(AppConfig.develVerbose.name))
                        .setChecked(AppConfig.develVerbose.getValue());
                ((CheckBoxPreference) prefScreen.findPreference(AppConfig.develLogging.name))
                        .setChecked(AppConfig.develLogging.getValue());
                ((CheckBoxPreference) prefScreen.findPreference(AppConfig.develSimulation.name))
                        .setChecked(AppConfig.develSimulation.getValue());
            }
        }
    }

    /**
     * Handles results of activities started from this screen: 3 is the Bluetooth sensor chooser, 4
     * only refreshes summaries, and 5 is the file picker whose result starts the config import.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Bluetooth sensor chosen
        if (requestCode == 3) {
            Logger.logInfo(String.format("BT: %d", resultCode));
            // RESULT_OK means a device was chosen; any other code, including cancel, undoes the
            // Bluetooth selection.
            switch (resultCode) {
                case RESULT_OK:
                    btEnabledCheckPref.setChecked(true);
                    btDisabledCheckPref.setChecked(false);

                    // restart the location source
                    TrackService service = TrackService.getInstance();
                    // Stop before start so the running location source picks up the newly chosen
                    // device; this needs TrackService's static source to exist.
                    TrackService.locationSource.stop();
                    TrackService.locationSource.start(service);

                    break;

                default:
                    // Removes BT from the sensor set and resets the checks, then redraws, since
                    // the listener may not see these widget changes.
                    refreshSensorSelection();
                    btEnabledCheckPref.setChecked(false);
                    btDisabledCheckPref.setChecked(true);
                    networkPasswordCheckPref.setChecked(false);
                    updateSummaries();
            }
        }
        else if (requestCode == 4) {
            // No action but a refresh, so values changed elsewhere show up here.
            updateSummaries();
        }
        // import config
        else if (requestCode == 5) {
            // The picked document's URI is handed to ImportConfigActivity, which performs the
            // import.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                Intent importConfigIntent = new Intent(this, ImportConfigActivity.class);
                importConfigIntent.setData(uri);
                startActivity(importConfigIntent);
            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Order matters: the theme is applied before content exists, the XML is added before any
        // lookup, and every field must be bound here because onResume calls updateSummaries.
        super.onCreate(savedInstanceState);

        AppConfig.applyTheme(this);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        TrackService service = TrackService.getInstance();
        // Every later findPreference call depends on keys declared in this resource, and each cast
        // fails if the XML declares a different preference type.
        addPreferencesFromResource(R.xml.preferences);

        prefScreen = getPreferenceScreen();

        // Fields are bound by the AppConfig setting name, so the XML keys must match those names.
        liveUserPref = (EditTextPreference) prefScreen
                .findPreference(AppConfig.liveUser.name);

        xcUserPref = (EditTextPreference) prefScreen
                .findPreference(AppConfig.xcUser.name);
        // PreferenceChangeListener and the Screen/Preference listener classes are shared, and
        // their integer argument selects which behavior runs for this row.
        xcUserPref
                .setOnPreferenceChangeListener(new PreferenceChangeListener(0));

        xcPasswordPref = (EditTextPreference) prefScreen
                .findPreference(AppConfig.xcPassword.name);
        xcPasswordPref
                .setOnPreferenceChangeListener(new PreferenceChangeListener(1));

        languagePref = (ListPreference) prefScreen
                .findPreference(AppConfig.language.name);
        orientationPref = (ListPreference) prefScreen
                .findPreference(AppConfig.orientation.name);
        themePref = (ListPreference) prefScreen
                .findPreference(AppConfig.theme.name);
        repaintIntervalPref = (ListPreference) prefScreen
                .findPreference(AppConfig.repaintInterval.name);
        widgetTitleSizePref = (ListPreference) prefScreen
                .findPreference(AppConfig.widgetTitleSize.name);
        widgetTitleFontPref = (ListPreference) prefScreen
                .findPreference(AppConfig.widgetTitleFont.name);

        sensorsPref = (MultiSelectListPreference) prefScreen
                .findPreference(AppConfig.sensors.name);

        triangleClosingPref = (TriangleClosingPreference) prefScreen
                .findPreference(AppConfig.triangleClosing.name);

        speedCoeff1Pref = prefScreen.findPreference(AppConfig.speedCoeff1.name);
        speedCoeff2Pref = prefScreen.findPreference(AppConfig.speedCoeff2.name);
        speedCoeff3Pref = prefScreen.findPreference(AppConfig.speedCoeff3.name);

        Preference pref = prefScreen.findPreference(AppConfig.keepScreenOn.name);
        ((CheckBoxPreference) pref)
                .setOnPreferenceClickListener(new ScreenClickListener(this, 0));

        ignorePowerCheckPref = (CheckBoxPreference) prefScreen
                .findPreference(AppConfig.ignorePowerCheck.name);
        ignorePowerCheckPref
                .setOnPreferenceChangeListener(new ScreenChangeListener(this, 0));

        // Looked up by literal key because this row is an action, not an AppConfig setting.
        ignorePowerOptiPref = prefScreen
                .findPreference("Tweak.IgnorePowerOpti");
        ignorePowerOptiPref
                .setOnPreferenceClickListener(new PreferenceClickListener(this, 6));

        CheckBoxPreference livePref = (CheckBoxPreference) prefScreen
                .findPreference(AppConfig.liveEnabled.name);

        quickMsgsCheckPref = (CheckBoxPreference) prefScreen.findPreference(
                AppConfig.liveQuickMsgs.name);
        Preference quickMsgsEditPref = prefScreen
                .findPreference("_livetrack.quick_msgs");

        tempSensorPref = prefScreen.findPreference(AppConfig.liveTempDisabled.name);

        networkPasswordCheckPref = (CheckBoxPreference) prefScreen
                .findPreference(AppConfig.networkPasswordCheck.name);

        faiCivlCheckPref = prefScreen.findPreference("_faicivlcheck");
        faiComplianceCategory = (PreferenceCategory) prefScreen.findPreference(
                "_sensorsFAICompliance");

        flarmCategory = (PreferenceCategory) prefScreen.findPreference("_sensorsFanetFlarm");
        flarmLicencePref = prefScreen.findPreference("_flarmLicence");

        usbSensorPref = prefScreen.findPreference(AppConfig.usbBaudRate.name);
        networkSensorPref = prefScreen.findPreference(AppConfig.networkPort.name);
        networkTcpPref = prefScreen.findPreference(AppConfig.networkTcpHost.name);

        btDisabledCheckPref = (CheckBoxPreference) prefScreen
                .findPreference(AppConfig.btDisabledCheck.name);
        btEnabledCheckPref = (CheckBoxPreference) prefScreen
                .findPreference(AppConfig.btEnabledCheck.name);
        gpsCheckPref = (CheckBoxPreference) prefScreen
                .findPreference(AppConfig.gpsCheck.name);
        compassCheckPref = (CheckBoxPreference) prefScreen
                .findPreference(AppConfig.compassCheck.name);
        usbCheckPref = (CheckBoxPreference) prefScreen
                .findPreference(AppConfig.usbCheck.name);

        // Bound through the map pan step setting name, as noted on the field.
        qnhValuePref = (FloatPreference) prefScreen
                .findPreference(AppConfig.mapPanStep.name);

        qnhNetworkPref = (LongSummaryCheckboxPreference) prefScreen
                .findPreference(AppConfig.qnhNetwork.name);
        qnhManualPref = (FloatPreference) prefScreen
                .findPreference(AppConfig.qnhManual.name);
        qnhNetworkCheckPref = (CheckBoxPreference) prefScreen
                .findPreference(AppConfig.qnhNetworkCheck.name);
        qnhNetTypePref = (ListPreference) prefScreen
                .findPreference(AppConfig.qnhNetType.name);
        qnhDisplayPref = prefScreen.findPreference("_sensorsQnhValue");

        compassCalibPref = (LongSummaryCheckboxPreference) prefScreen
                .findPreference(AppConfig.compassInternal.name);

        colorPickerPref = (ColorPickerPreferencePro) prefScreen.findPreference(AppConfig.mainColor.name);
        colorPickerPref2 = (ColorPickerPreferencePro) prefScreen.findPreference(AppConfig.secondaryColor.name);


        acousticVolumePref = (VolumePreference) prefScreen
                .findPreference(AppConfig.acousticVolume.name);
        acousticVolumePref
                .setOnPreferenceChangeListener(new ScreenChangeListener(this, 1));

        // Read before onResume runs updateSummaries, which formats the speed coefficient rows with
        // it.
        pointsPerKmUnit = getResources().getString(R.string.generalPointsPerKm);

        xcPasswordPref
                .setOnPreferenceClickListener(new PreferenceClickListener(this, 7));

        loginPref = prefScreen
                .findPreference("SolleRel.Login");
        loginPref
                .setOnPreferenceClickListener(new LoginPreferenceClickListener(this, false));

        // The same live-tracking row is fetched again by literal key, here to attach the
        // auto-login click handler.
        livePref = (CheckBoxPreference) prefScreen
                .findPreference("Livetrack.Enabled");
        livePref.setOnPreferenceClickListener(
                new AutoLoginPreferenceClickListener(this));

        // Both checks need a running TrackService; with no service the Bluetooth and compass rows
        // keep their XML defaults.
        if ((service != null) && (!TrackService.isBluetoothSupported())) {
            btDisabledCheckPref.setEnabled(false);
            btDisabledCheckPref.setChecked(false);
        }

        if (service != null) {
            // the internal compass needs a rotation sensor or both accelerometer and magnetometer
            CompassSensorListener compass = TrackService.compassListener;
            // The internal compass needs a rotation sensor or both accelerometer and magnetometer;
            // otherwise its row is disabled and unchecked.
            if (compass.rotationSensor == null
                    && (compass.accelerometer == null || compass.magnetometer == null)) {
                compassCalibPref.setEnabled(false);
                compassCalibPref.setChecked(false);
            }
        }

        ((CheckBoxPreference) findPreference(AppConfig.webViewDebug.name)).setOnPreferenceChangeListener(
                new DebugWebViewListener());

        // GPS rollover
        pref = prefScreen.findPreference("Sensors.GpsRollover");
        pref.setOnPreferenceClickListener(
                new ScreenClickListener(this, 2));

        // activeLook
        activeLookDevicePref = prefScreen.findPreference(
                "_activelook.device");
        activeLookDevicePref.setOnPreferenceClickListener(
                new ScreenClickListener(this, 3));
        activeLookDesignerPref = prefScreen.findPreference(
                "_activelook.designer");
        activeLookDesignerPref.setTitle(za_2.c(getApplicationContext(), R.string.prefActiveLookDesigner, false));
        activeLookDesignerPref.setOnPreferenceClickListener(
                new ScreenClickListener(this, 4));
        activeLookInfoPref = prefScreen
                .findPreference("_activelook.info");
        activeLookBatteryPref = prefScreen
                .findPreference("_activelook.battery");
        activeLookOldFwPref = prefScreen.findPreference(
                "_activelook.oldfw");
        activeLookOldFwPref.setOnPreferenceClickListener(
                new ScreenClickListener(this, 5));
        pref = prefScreen.findPreference("_activelook.reset");
        pref.setOnPreferenceClickListener(new ScreenClickListener(this, 6));

        pref = prefScreen.findPreference("Testing.ManualTakeoff");
        pref.setOnPreferenceClickListener(
                new ScreenClickListener(this, 7));

        // The extra XML is appended after the main one, so its rows appear at the end and exist
        // only when this flag is on.
        if (AppConfig.showExtraPreferences()) {
            addPreferencesFromResource(R.xml.preferences_extra);
            // A fixed millisecond constant is turned into day.month.year hour:minute:second in the
            // device's default time zone; the month is zero-based, hence plus one.
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTimeInMillis(1689931815726L);
            String dateTime = String.format(Locale.ENGLISH,
                    "%d.%d.%d %02d:%02d:%02d",
                    cal.get(java.util.Calendar.DAY_OF_MONTH),
                    cal.get(java.util.Calendar.MONTH) + 1,
                    cal.get(java.util.Calendar.YEAR),
                    cal.get(java.util.Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE),
                    cal.get(Calendar.SECOND));

            Preference buildPref = prefScreen
                    .findPreference("Devel.BuildTimestamp");
            buildPref.setTitle("build: " + dateTime);
            buildPref.setSummary("timestamp: 1689931815");

            buildPref = prefScreen.findPreference("Devel.Sound");
            buildPref.setOnPreferenceClickListener(new PreferenceClickListener(this, 1));

            buildPref = prefScreen.findPreference("Devel.ResetBootstrap");
            buildPref.setOnPreferenceClickListener(new PreferenceClickListener(this, 2));

            buildPref = prefScreen.findPreference("Devel.TogglePro");
            buildPref.setOnPreferenceClickListener(new PreferenceClickListener(this, 3));

            buildPref = prefScreen.findPreference("Devel.ResetPro");
            buildPref.setOnPreferenceClickListener(new PreferenceClickListener(this, 4));

            buildPref = prefScreen.findPreference("Devel.Build");
            buildPref.setOnPreferenceClickListener(new ScreenClickListener(this, 9));
        }

        // Developer rows are added only when this flag is on; updateSummaries checks for them
        // before use.
        if (AppConfig.showDevelPreferences()) {
            addPreferencesFromResource(R.xml.preferences_devel);

            pref = prefScreen
                    .findPreference("Devel.ObfuscationCheck");

            if (ChangeLog.class.getName().endsWith("ChangeLog"))
                pref.setTitle("NOT OBFUSCATED !");
            else
                pref.setTitle("obfuscated");

            pref = prefScreen.findPreference("Devel.CrashNOW");
            pref.setOnPreferenceClickListener(new PreferenceClickListener(this, 8));
            pref = prefScreen.findPreference("Devel.SyncAdverts");
            pref.setOnPreferenceClickListener(new PreferenceClickListener(this, 9));
            pref = prefScreen.findPreference("Devel.GetImei");
            pref.setOnPreferenceClickListener(new PreferenceClickListener(this, 10));
            pref = prefScreen.findPreference("Devel.TestSigning");
            pref.setOnPreferenceClickListener(new PreferenceClickListener(this, 11));
            pref = prefScreen.findPreference("Devel.TestSecPref");
            pref.setOnPreferenceClickListener(new PreferenceClickListener(this, 0));
        }

        // Shows the data path relative to storage: the app-specific directory from API 29, a
        // top-level folder before that.
        String datadir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                "/Android/data/org.sollerel.BelraRo/files" : "/BelraRo";
        pref = prefScreen.findPreference("About.DataDir");
        pref.setSummary(datadir);
        pref.setOnPreferenceClickListener(new ScreenClickListener(this, 1));
    }

    /**
     * Paired with registration in onResume, so changes made while another activity is in front do
     * not reach this listener; onResume refreshes everything instead.
     */
    @Override
    public final void onPause() {
        super.onPause();
        AppConfig.unregisterPreferenceListener(this);
    }

    /**
     * Keys starting with "_" and a few literal keys are action rows handled here by opening
     * activities or dialogs; any other row goes to the framework.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final boolean onPreferenceTreeClick(
            PreferenceScreen preferenceScreen, Preference preference) {

        try {
            // Rows without a key skip the dispatch and go straight to the framework call.
            if (preference.hasKey()) {
                String key = preference.getKey();
                if (key.equals("_editPageSet")) {
                    startActivity(new Intent(this, PageSetActivity.class));
                    return true;
                }

                if (key.equals("_airspaces")) {
                    startActivity(new Intent(this, AirspacesActivity.class));
                    return true;
                }

                if (key.equals("_maps")) {
                    startActivity(new Intent(this, MapsActivity.class));
                    return true;
                }

                if (key.equals("_units")) {
                    startActivity(new Intent(this, UnitsActivity.class));
                    return true;
                }

                if (key.equals("_donate")) {
                    startActivity(new Intent(this, DonateActivity.class));
                    return true;
                }

                if (key.equals("_pro")) {
                    startActivity(new Intent(this, ProActivity.class));
                    return true;
                }

                if (key.equals("_livetrack.quick_msgs")) {
                    startActivity(new Intent(this, LiveUiQuickMsgsEditActivity.class));
                    return true;
                }

                // Clicking the temperature row switches the temperature back on; the change
                // listener then redraws the row.
                if (key.equals(AppConfig.liveTempDisabled.name)) {
                    AppConfig.liveTempDisabled.setValue(Boolean.FALSE);
                    return true;
                }

                if (key.equals("_glider")) {
                    startActivity(new Intent(this, ChooseGliderActivity.class));
                    return true;
                }

                if (key.equals("_eventMapping")) {
                    startActivity(new Intent(this, EventMappingActivity.class));
                    return true;
                }

                if (key.equals("_calibrateBaro")) {
                    startActivity(new Intent(this, BaroCalibrateActivity.class));
                    return true;
                }

                if (key.equals("_sensorsAcousticVario")) {
                    startActivity(new Intent(this, AcousticVarioActivity.class));
                    return true;
                }

                if (key.equals("_exportConfig")) {
                    showExportDialog();
                    return true;
                }

                if (key.equals("_importConfig")) {
                    showImportDialog();
                    return true;
                }

                if (key.equals("_shareLogFile")) {
                    showLogShareDialog();
                    return true;
                }

                // The first loop only checks whether the key belongs to a key action; the second
                // finds that action and opens its key-capture dialog.
                boolean isKeyAction = false;
                for (MapKeyAction a : MapKeyAction.values()) {
                    if (Intrinsics.areEqual(a.getSetting().name, key)) {
                        isKeyAction = true;
                        break;
                    }
                }
                if (isKeyAction) {
                    for (MapKeyAction a : MapKeyAction.values()) {
                        if (Intrinsics.areEqual(a.getSetting().name, key)) {
                            // The dialog is shown before the key handler is set on its
                            // KeyInputView, so captured keys go to KeyDialogCallback for this
                            // action.
                            ConfigDialogHolder holder = new ConfigDialogHolder(this, a);
                            ((AlertDialog) holder.dialog).show();
                            ((KeyInputView) holder.keyView).setKeyHandler(new KeyDialogCallback(0, holder));
                            return true;
                        }
                    }
                    throw new NoSuchElementException("Array contains no element matching the predicate.");
                }
                if (key.equals("Testing.Version")) {
                    startActivity(new Intent(this, DebugInfoActivity.class));
                    return true;
                }

                if (key.equals("Testing.OEMReprocessBootstraps")) {
                    AppConfig.processedBootstraps.setValue(new HashSet<String>());
                    Toast.makeText(getApplicationContext(),
                            R.string.prefTestingOEMReprocessBootstrapsMarked,
                            Toast.LENGTH_LONG).show();
                    return true;
                }
            }

            // Calling the framework opens nested screens as dialogs; only after that call does
            // getDialog return the new dialog, so the fullscreen flags come after it.
            boolean result = super.onPreferenceTreeClick(preferenceScreen,
                    preference);

            // apply the fullscreen setting to nested preference screen dialogs
            if (preference instanceof PreferenceScreen
                    && ((PreferenceScreen) preference).getDialog() != null
                    && AppConfig.fullscreen.getValue()) {
                Window w = ((PreferenceScreen) preference).getDialog().getWindow();
                if (w != null) {
                    w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }

            return result;
        }
        catch (Exception e) {
            // Any failure is logged, and true reports the click as handled, so the framework does
            // nothing more for it.
            Logger.logErrorException(e);
            return true;
        }
    }

    /**
     * Refreshes every summary, fills the version and pro rows, and registers the change listener
     * last, once the screen reflects current values.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onResume() {
        try {
            // The click counters restart at zero on every resume.
            clickCount = 0;
            lastClickTime = 0;
            super.onResume();
            AppConfig.applyWindowSettings(this);

            updateSummaries();
            // Both version rows show versionName from the package manager; a lookup failure is
            // caught and logged below.
            prefScreen.findPreference("Testing.Version").setSummary(
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

            Preference pref = prefScreen
                    .findPreference("About.VersionText");
            pref.setSummary(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            pref.setOnPreferenceClickListener(new PreferenceClickListener(this, 5));

            String s;
            // Pro users see their pro description; others see the "no pro" text.
            if (AppConfig.isPro(false)) {
                s = AppConfig.getProDescription();
            }
            else {
                s = AppConfig.getResourceString(R.string.prefAboutProNo);
            }

            Preference proPref = prefScreen.findPreference("About.ProText");
            proPref.setSummary(s);
            proPref.setOnPreferenceClickListener(new ScreenClickListener(this, 8));

            AppConfig.registerPreferenceListener(this);
        }
        catch (Exception e) {
            Logger.logErrorException(e);
        }

    }

    /**
     * Runs for every stored change while resumed: some keys get side effects, then updateSummaries
     * always redraws the screen.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if (key.equals(AppConfig.language.name)) {
                languagePref
                        .setSummary(AppConfig.getListEntry(AppConfig.language.getValue(),
                                R.array.prefLanguageValues, R.array.prefLanguage));
                ConfigExporter.applyLanguage(this);
            }

            else if (key.equals(AppConfig.sensors.name)) {
                // Selecting Bluetooth needs a device choice; from API 29 that needs location on,
                // so location off shows a settings dialog instead of the chooser.
                EnumSet<SensorType> ss = AppConfig.sensors.getValue();
                if (ss.contains(SensorType.SENSOR_BT)) {
                    LocationManager locationManager = (LocationManager) getSystemService(
                            Context.LOCATION_SERVICE);
                    boolean locationOff = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        locationOff = !LocationManagerHelper.isLocationEnabled(locationManager);
                    }

                    if (locationOff) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setTitle(R.string.mainLocationOffDialogTitle);
                        dialogBuilder.setMessage(R.string.mainLoactionOffDialogMessage);
                        dialogBuilder.setNeutralButton(R.string.mainGpsOffDialogOpenSettings,
                                new ConfirmClickListener(2, this));
                        dialogBuilder.show();

                        // Without location the chooser cannot run, so BT is removed from the
                        // selection at once rather than left with no device.
                        refreshSensorSelection();
                        updateSummaries();
                    }
                    else {
                        // Request code 3 routes the chooser's result to onActivityResult, which
                        // keeps or removes the BT selection.
                        Intent i = new Intent(this, BluetoothSensorChooseActivity.class);
                        startActivityForResult(i, 3);
                    }
                }
                else if (ss.contains(SensorType.SENSOR_USB)) {
                    // With USB but no Bluetooth, the enabled check is ticked and the disabled
                    // check cleared.
                    btEnabledCheckPref.setChecked(true);
                    btDisabledCheckPref.setChecked(false);
                }
                else {
                    // With neither Bluetooth nor USB selected, the stored device is cleared and
                    // the checks depending on it are switched off.
                    AppConfig.setSensorDevice(null);
                    networkPasswordCheckPref.setChecked(false);

                    btEnabledCheckPref.setChecked(false);
                }
            }

            else if (key.equals(AppConfig.btDisabledCheck.name)) {
                // The two Bluetooth checks exclude each other: ticking one unchecks the other,
                // whose own branch then sees false and does nothing, so this does not loop.
                if (AppConfig.btDisabledCheck.getValue()) {
                    btEnabledCheckPref.setChecked(false);
                }
            }

            else if (key.equals(AppConfig.btEnabledCheck.name)) {
                if (AppConfig.btEnabledCheck.getValue()) {
                    btDisabledCheckPref.setChecked(false);
                }
            }

            else if (key.equals(AppConfig.xcUser.name)
                    || key.equals(AppConfig.xcPassword.name)) {
                // New credentials make the old login invalid, so the token and session are cleared
                // and the login row shows logged out.
                AppConfig.loginToken.setValue("");
                AppConfig.loginSession.setValue(""); // reset token
            }

            else if (key.equals(AppConfig.acousticVario.name)) {
                // Any change to the acoustic vario setting also clears the muted flag.
                AppConfig.varioMuted.setValue(Boolean.FALSE); // reset
            }
            // Runs after every handled or unhandled key, so all summaries follow the stored
            // values.
            updateSummaries();
        }
        catch (Exception e) {
            Logger.logErrorException(e);
        }
    }
}
