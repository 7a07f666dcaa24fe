/*
 * Dispatches clicks on settings preferences by the mode fixed at construction; each mode opens a
 * system page or another activity, shows a dialog or runs a test action, using the
 * PreferencesScreen as context. Results of the two startActivityForResult calls come back to the
 * screen under request codes 101 and 4. Mode 8 keeps its tap count on the screen itself, so the
 * count persists between clicks. Every branch returns true, marking the click handled.
 */
package org.sollerel.BelraRo.config;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.sollerel.BelraRo.App;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.activelook.DialogButtonListener;
import org.sollerel.BelraRo.activelook.GlassDesignerActivity;
import org.sollerel.BelraRo.activelook.GlassScanActivity;
import org.sollerel.BelraRo.util.BitmapUtils;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.UiUtils;

public final class ScreenClickListener implements android.preference.Preference.OnPreferenceClickListener {
    public final int mode;
    public final PreferencesScreen screen;

    public ScreenClickListener(PreferencesScreen screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final boolean onPreferenceClick(android.preference.Preference preference) {
        switch (mode) {
            case 0: {
                NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification policy access exists only from API 23; older versions, a missing
                // service, or access that is already granted open nothing.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (nm != null)) {
                    if (!nm.isNotificationPolicyAccessGranted()) {
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            screen.startActivityForResult(intent, 101);
                        } catch (Throwable e) {
                            Logger.logVerboseException(e);
                        }
                    }
                }
                return true;
            }
            case 1: {
                try {
                    // Opens the primary storage root through the document provider; if no app
                    // handles it, the exception text is shown instead.
                    Uri uri = Uri.parse("content://com.android.externalstorage.documents/root/primary");
                    screen.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    UiUtils.showMessage(screen, e.toString(), false);
                }
                return true;
            }
            case 2: {
                try {
                    screen.startActivityForResult(new Intent(screen, GpsRolloverActivity.class), 4);
                } catch (ActivityNotFoundException e) {
                    Logger.logTaggedException("gps rollover", e);
                }
                return true;
            }
            case 3: {
                screen.startActivity(new Intent(screen, GlassScanActivity.class));
                return true;
            }
            case 4: {
                screen.startActivity(new Intent(screen, GlassDesignerActivity.class));
                return true;
            }
            case 5: {
                try {
                    // Uses the companion app's launch intent if it is installed, otherwise its
                    // store page; the app is shut down and this task removed before the intent is
                    // started from the same activity.
                    Intent launchIntent = screen.getPackageManager()
                            .getLaunchIntentForPackage("com.microoled.activelook.mobile");
                    Intent intent = launchIntent == null
                            ? new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.microoled.activelook.mobile"))
                            : launchIntent;
                    App.exit(screen.getApplicationContext());
                    screen.finishAndRemoveTask();
                    screen.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }
            case 6: {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(screen);
                builder.setTitle(R.string.prefActiveLookReset);
                builder.setMessage(R.string.prefActiveLookResetDlgMessage);
                // Confirming hands over to DialogButtonListener with mode 11 and cancelling to
                // mode 12; this branch only shows the question.
                builder.setPositiveButton(R.string.prefActiveLookResetDlgBtn, new DialogButtonListener(11));
                builder.setNegativeButton(R.string.dlgCancel, new DialogButtonListener(12));
                builder.show();
                return true;
            }
            case 7: {
                try {
                    // Each known result 0, 1 or 2 gets its own toast, with the first shown longer;
                    // any other result shows nothing, and a thrown exception is shown with its
                    // localized message.
                    int result = TrackService.state.manualTakeoff();
                    if (result == 0) {
                        Toast.makeText(screen.getApplicationContext(), R.string.prefTestingManualTakeoffGpsSignalNeeded,
                                Toast.LENGTH_LONG).show();
                    }
                    if (result == 1) {
                        Toast.makeText(screen.getApplicationContext(), R.string.prefTestingManualTakeoffTakenOff,
                                Toast.LENGTH_SHORT).show();
                    }
                    if (result == 2) {
                        Toast.makeText(screen.getApplicationContext(), R.string.prefTestingManualTakeoffAlreadyflying,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(screen.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
                return true;
            }
            case 8:
                // more than ten taps within ten seconds open the link dialog
                if (screen.tapStartTime == 0L) {
                    screen.tapStartTime = SystemClock.elapsedRealtime();
                }
                // The eleventh tap opens the dialog only if it comes less than 10000 ms after the
                // first: taps from 0 s to 9.5 s qualify, while an eleventh tap at 12 s fails the
                // time test and the check below resets the count instead.
                if (++screen.tapCount > 10 && SystemClock.elapsedRealtime() - screen.tapStartTime < 10000L) {
                    screen.tapCount = 0;
                    screen.tapStartTime = 0L;
                    try {
                        // The host depends on the test server setting; the device name and Android
                        // ID are URL-encoded so they survive as query values.
                        String url = String.format("%sadd?kind=air3d10&device=%s&android_id=%s",
                                ((Boolean) AppConfig.SETTING_TEST_SERVER.getValue()).booleanValue()
                                        ? "https://bootstrapsigner.test.tracker.example/"
                                        : "https://bootstrapsigner.tracker.example/",
                                URLEncoder.encode(Build.DEVICE, "utf-8"),
                                URLEncoder.encode(AppConfig.androidId, "utf-8"));
                        // The same URL is drawn by BitmapUtils.textToBitmap at a size equal to the
                        // shorter screen side and printed as text below it; the Check button is
                        // handled by ScreenDialogListener mode 5.
                        View view = screen.getLayoutInflater().inflate(R.layout.image_dialog, null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.selectedImage);
                        ScreenSize size = AppConfig.screenSize;
                        imageView.setImageBitmap(BitmapUtils.textToBitmap(Math.min(size.width, size.height), url));
                        ((TextView) view.findViewById(R.id.textBottom)).setText(url);
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(screen);
                        builder.setView(view);
                        builder.setNeutralButton(R.string.dlgClose, new DialogButtonListener(13));
                        builder.setPositiveButton("Check", new ScreenDialogListener(screen, 5));
                        builder.show();
                    } catch (UnsupportedEncodingException e) {
                        Logger.logException(e);
                    }
                }
                // Reached after a slow eleventh tap: once more than ten taps are counted without
                // the dialog, the sequence restarts from zero.
                if (screen.tapCount > 10) {
                    screen.tapCount = 0;
                    screen.tapStartTime = 0L;
                }
                return true;
            default: {
                screen.onDefaultPreferenceClick();
                return true;
            }
        }
    }
}
