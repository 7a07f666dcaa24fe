/*
 * Dispatches view clicks for many unrelated screens through one listener class. The constructor
 * stores an action number and two objects, and onClick switches on that number and casts the two
 * objects to the types that action expects. Some actions change a setting and its widgets
 * directly. Several build an AlertDialog whose buttons carry another listener object with a
 * follow-up action number and the objects it needs. Each creator must pair the number with
 * matching objects, or the casts throw ClassCastException at click time. Any number outside 0 to
 * 14 falls to the URL image action.
 */
package app.ui.clicks;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import app.widget.settings.ColorSetting;
import app.widget.settings.UrlWidget;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.channels.Channel;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.ClickActionListener;
import org.sollerel.BelraRo.activelook.DismissClickListener;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.AirspaceRepository;
import org.sollerel.BelraRo.config.AirspaceBehaviorFragment;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.ConfigViewModel;
import org.sollerel.BelraRo.config.ExportConfig;
import org.sollerel.BelraRo.config.ExportConfigInfo;
import org.sollerel.BelraRo.config.ImportConfigActivity;
import org.sollerel.BelraRo.config.ImportConfigBinding;
import org.sollerel.BelraRo.config.ImportConfigState;
import org.sollerel.BelraRo.config.ImportMode;
import org.sollerel.BelraRo.config.PendingImport;
import org.sollerel.BelraRo.config.QrCodes;
import org.sollerel.BelraRo.config.ScreenMetrics;
import org.sollerel.BelraRo.config.SoundCustomizationActivity;
import org.sollerel.BelraRo.info.AirspaceHeightWarning;
import org.sollerel.BelraRo.live.LiveUiMessagesFragment;
import org.sollerel.BelraRo.navig.DialogButtonListener;
import org.sollerel.BelraRo.navig.LoadFirstWaypointCoroutineKt;
import org.sollerel.BelraRo.navig.TaskCompetitionFragment;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.WaypointListAdapter;
import org.sollerel.BelraRo.navig.WaypointTimeDismissListener;
import org.sollerel.BelraRo.navig.WaypointViewHolder;
import org.sollerel.BelraRo.startup.StartupDialogAwaitKt;
import org.sollerel.BelraRo.tracklog.TracklogSolleRelFragment;
import org.sollerel.BelraRo.ui.AirspaceAlertDialog;
import org.sollerel.BelraRo.ui.DonateActivity;
import org.sollerel.BelraRo.ui.DownloadMapActivity;
import org.sollerel.BelraRo.ui.MapDownloadMgr;
import org.sollerel.BelraRo.ui.MapFileItem;
import org.sollerel.BelraRo.ui.TimePickerDialog;
import org.sollerel.BelraRo.ui.VerticalLabeledSeekbar;
import org.sollerel.BelraRo.ui.VerticalTextView;
import org.sollerel.BelraRo.util.Logger;

/**
 * One {@link View.OnClickListener} serving several screens. {@link #kind} selects the
 * action; {@link #target} and {@link #payload} are the two objects that action works on.
 */
public final class ViewClickHandler implements View.OnClickListener {

    /** Which action this instance performs. */
    public final int kind;
    /** First object the action works on. */
    public final Object target;
    /** Second object the action works on. */
    public final Object payload;

    /**
     * Arguments come in the order target, action number, payload, which differs from the field
     * order above.
     */
    public ViewClickHandler(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(View view) {
        // Each case reads target and payload as its own two types; see the case comments for which
        // is which.
        switch (kind) {
            // message bar action: run the action, then dismiss the bar
            case 0: {
                Snackbar bar = (Snackbar) target;
                View.OnClickListener listener = (View.OnClickListener) payload;
                // The wrapped listener gets the same clicked view, and the bar is dismissed only
                // after it returns, so an exception thrown by the listener leaves the bar showing.
                listener.onClick(view);
                bar.dismiss();
                break;
            }
            // airspace behavior toggle
            case 1: {
                AirspaceBehaviorFragment t = (AirspaceBehaviorFragment) target;
                CheckedTextView cb = (CheckedTextView) payload;
                // The new state is the inverse of the current check mark; it is saved to the
                // config before the widget is updated.
                boolean b = !cb.isChecked();
                AppConfig.airspaceBehaviorEnabled.set(b);
                cb.setChecked(b);
                t.binding.behaviorGroup.setEnabled(b);
                t.binding.behaviorSlider.setEnabled(b);
                // After setChecked(b), cb.isChecked() equals b, so the group, slider and value
                // label all follow the same new state.
                t.binding.behaviorValue.setEnabled(cb.isChecked());
                break;
            }
            // import configuration confirmation
            case 2: {
                ImportConfigBinding t = (ImportConfigBinding) target;
                ImportConfigActivity a = (ImportConfigActivity) payload;
                ImportMode mode;
                // The checks run in order, so overwriteAll wins over overwritePages, and ADD_PAGES
                // is used when neither is checked.
                if (t.overwriteAll.isChecked()) {
                    mode = ImportMode.OVERWRITE_ALL;
                } else if (t.overwritePages.isChecked()) {
                    mode = ImportMode.OVERWRITE_PAGES;
                } else {
                    mode = ImportMode.ADD_PAGES;
                }

                try {
                    View dlgView = a.getLayoutInflater().inflate(R.layout.preferences_importconfig_dialog, null);
                    {
                        PendingImport pi = a.pendingImport;
                        // The version warning is hidden only when the whole chain is non-null and
                        // the imported version code equals the app's; any missing link keeps the
                        // warning visible.
                        boolean isCurrent = pi != null
                                && pi.cfg != null
                                && pi.cfg.getInfo() != null
                                && pi.cfg.getInfo().getVersionCode() == AppConfig.versionCode;
                        if (isCurrent) {
                            dlgView.findViewById(R.id.warningVersion).setVisibility(View.GONE);  // hide version warning
                        }
                    }
                    TextView importMessage = dlgView.findViewById(R.id.importMessage);
                    int messageId;
                    // Ordinal 0 selects the general warning, 1 the overwrite-layouts text and 2
                    // the add-layouts text, so this pairing depends on ImportMode's declaration
                    // order; any other ordinal throws.
                    switch (mode.ordinal()) {
                        case 0:
                            messageId = R.string.prefImportConfigConfirmDlgWarning; break;
                        case 1:
                            messageId = R.string.prefImportConfigConfirmDlgOverwriteLayouts; break;
                        case 2:
                            messageId = R.string.prefImportConfigConfirmDlgAddLayouts; break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                    importMessage.setText(a.getString(messageId));
                    {
                        TextView filename = dlgView.findViewById(R.id.filename);
                        PendingImport pi = a.pendingImport;
                        // A missing pending import or file name shows the literal text "unknown".
                        filename.setText(pi != null && pi.filename != null ? pi.filename : "unknown");
                    }
                    {
                        TextView version = dlgView.findViewById(R.id.version);
                        PendingImport pi = a.pendingImport;
                        version.setText(pi != null && pi.cfg != null && pi.cfg.getInfo() != null ?
                                pi.cfg.getInfo().getVersionName() : null);
                    }
                    {
                        TextView time = dlgView.findViewById(R.id.time);
                        PendingImport pi = a.pendingImport;
                        time.setText(pi != null && pi.cfg != null && pi.cfg.getInfo() != null ?
                                pi.cfg.getInfo().getTimeCreated() : null);
                    }

                    AlertDialog.Builder b = new AlertDialog.Builder(a);
                    b.setTitle(R.string.prefImportConfigConfirmDlgTitle);
                    // Yes hands the chosen mode to ClickActionListener action 3; No only closes
                    // the dialog.
                    b.setPositiveButton(R.string.dlgYes, new ClickActionListener(a, 3, mode));
                    b.setNegativeButton(R.string.dlgNo, null);
                    b.setView(dlgView);
                    b.show();
                } catch (Throwable e) {
                    // Any Throwable while building or showing the dialog is logged, and the view
                    // model's import state is marked parseError if a state object exists.
                    Logger.logErrorWithException("cannot import settings", e);
                    ImportConfigState s = (ImportConfigState) ((ConfigViewModel) a.viewModel.getValue()).getState().getValue();
                    if (s != null) s.state = ImportConfigState.State.parseError;
                }
                break;
            }
            // manual value input for a sound seekbar
            case 3: {
                SoundCustomizationActivity a = (SoundCustomizationActivity) target;
                VerticalLabeledSeekbar sb = (VerticalLabeledSeekbar) payload;
                TextView ed = new EditText(a);
                // The value is rounded to a whole number, so 12.6 shows as "13"; String.format
                // uses the default locale.
                ed.setText(String.format("%.0f", sb.getValue()));
                ed.setInputType(InputType.TYPE_CLASS_NUMBER);
                ed.setSingleLine(true);

                AlertDialog.Builder b = new AlertDialog.Builder(a);
                b.setTitle(R.string.customSoundManualInputTitle);
                var scbind = a.scbind;
                // The message embeds the seekbar label and the unit label joined by one space.
                b.setMessage(a.getString(
                        R.string.customSoundManualInputMsg,
                        sb.getLabel().getText() + " " + ((VerticalTextView) scbind.unitLabel).getText()));
                b.setView(ed);
                // OK passes the edit field and the seekbar to ClickActionListener action 4; Cancel
                // uses DismissClickListener 15.
                b.setPositiveButton(R.string.dlgOk, new ClickActionListener(ed, 4, sb));
                b.setNegativeButton(R.string.dlgCancel, new DismissClickListener(15));
                b.show();
                break;
            }
            // put the clicked label into the message input
            case 4: {
                LiveUiMessagesFragment t = (LiveUiMessagesFragment) target;
                String s = (String) payload;
                var binding = t.binding;
                ((EditText) binding.message).setText(s);
                break;
            }
            // edit a competition time gate
            case 5: {
                TaskCompetitionFragment t = (TaskCompetitionFragment) target;
                ViewGroup timeLayout = (ViewGroup) payload;
                int i = 0;
                while (timeLayout.getChildAt(i) != view) i++;

                FragmentActivity activity = t.getActivity();
                // The list is read one past the child position: child 0 reads entry 1, and the
                // third child (i = 2) reads entry 3.
                int time = (Integer) TaskManager.competition.timesStartOpen.get(i + 1);
                Dialog dialog = new TimePickerDialog(time, R.string.navCompTimeGateDelete, activity, true);
                dialog.setTitle(R.string.navCompTimeGate);
                // The dismiss listener gets the fragment, the layout and the clicked view.
                dialog.setOnDismissListener(new WaypointTimeDismissListener(t, timeLayout, view));
                dialog.show();
                break;
            }
            // select a waypoint of the list
            case 6: {
                WaypointListAdapter t = (WaypointListAdapter) target;
                RecyclerView.ViewHolder viewHolder = (WaypointViewHolder) payload;
                // With exactly one waypoint, no dialog is shown: a coroutine is launched with the
                // adapter as its scope to load the first waypoint.
                if (t.waypoints.size() == 1) {
                    BuildersKt.launch(t, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> LoadFirstWaypointCoroutineKt.loadFirstWaypoint(t, cont));
                } else if (viewHolder.getAdapterPosition() != t.selectedIndex) {
                    AlertDialog.Builder b = new AlertDialog.Builder(t.activity);
                    b.setTitle(R.string.navCompSwitchTurnpointDialogTitle);
                    b.setMessage(R.string.navCompSwitchTurnpointDialogMessage);
                    b.setNegativeButton(R.string.dlgNo, null);
                    // Yes hands the adapter and the tapped holder to ClickActionListener action
                    // 11.
                    b.setPositiveButton(R.string.dlgYes, new ClickActionListener(t, 11, viewHolder));
                    b.show();
                }
                break;
            }
            // request the camera permissions again
            case 7: {
                Activity a = (Activity) target;
                String[] permissions = (String[]) payload;
                // The platform reports the user's answer to this activity's
                // onRequestPermissionsResult with request code 2.
                ActivityCompat.requestPermissions(a, permissions, 2);
                break;
            }
            // startup dialog accepted
            case 8: {
                AlertDialog dlg = (AlertDialog) target;
                Channel<kotlin.Unit> dlgFinished = (Channel<kotlin.Unit>) payload;
                // The dialog is dismissed and the shown flag stored before waiting, so both happen
                // even if the wait is interrupted.
                dlg.dismiss();
                AppConfig.startupDialogShown.set(Boolean.TRUE);
                try {
                    // runBlocking holds the calling click thread until startupDialogAwait finishes
                    // with the channel.
                    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> StartupDialogAwaitKt.startupDialogAwait(dlgFinished, cont));
                } catch (InterruptedException e) {
                    // An interrupt is not swallowed: the thread's interrupt status is restored.
                    Thread.currentThread().interrupt();
                }
                break;
            }
            // ask before uploading a tracklog to SolleRel again
            case 9: {
                Fragment t = (TracklogSolleRelFragment) target;
                View xcontestuploadbutton = (View) payload;
                Context context = t.getContext();
                // A fragment with no context gets no dialog, and the click is ignored.
                if (context == null) break;

                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setTitle(R.string.tracklogDetailSolleRelUploadAgain);
                b.setMessage(R.string.tracklogDetailSolleRelUploadAgainWarning);
                // Yes hands the fragment and the upload button to ClickActionListener action 14.
                b.setPositiveButton(R.string.dlgYes, new ClickActionListener(t, 14, xcontestuploadbutton));
                b.setNegativeButton(R.string.dlgNo, null);
                b.show();
                break;
            }
            // confirm an airspace alert and show the next one
            case 10: {
                AirspaceAlertDialog t = (AirspaceAlertDialog) target;
                AlertDialog dlg = (AlertDialog) payload;
                int index = t.currentIndex;
                List alerts = t.alerts;
                // The airspace is taken from the alert at the dialog's current index and looked up
                // again by its id in the repository.
                String id = ((AirspaceHeightWarning) alerts.get(index)).airspace.getId();
                View dview = t.dialogView;
                final boolean checked = ((CheckBox) dview
                        .findViewById(R.id.dlgDoNotShowAgain)).isChecked();
                AirspaceRepository ar = AirspaceRepository.getInstance();
                Airspace a = ar.getByIsoCode(id);
                if (a != null) {
                    // The state becomes 2 when "do not show again" is checked, otherwise 3, and is
                    // saved. An id the repository does not know saves nothing, but the dialog
                    // still advances.
                    a.alertState = checked ? 2 : 3;
                    ar.saveStates();
                }
                // With 3 alerts, index 1 moves to alert 2, while index 2 is the last and closes
                // the dialog.
                if (t.currentIndex + 1 < alerts.size()) {
                    t.showAlert(t.currentIndex + 1);
                } else {
                    dlg.dismiss();
                }
                break;
            }
            // start the purchase flow of a donation
            case 11: {
                DonateActivity t = (DonateActivity) target;
                SkuDetails sku = (SkuDetails) payload;
                // buy the donation product: Play shows its purchase screen, the answer goes to onPurchasesUpdated
                BillingResult result = t.billingClient.launchBillingFlow(t, BillingFlowParams.newBuilder().setSkuDetails(sku).build());
                // The billing library's OK code is 0; any other code is logged as a "buy" error
                // and the activity is put into state 5.
                if (result.getResponseCode() != 0) {
                    t.logBillingError(result, "buy");
                    t.setState(5);
                }
                // Returning here has the same effect as the break used by the other cases.
                return;
            }
            // map directory checkbox
            case 12: {
                MapFileItem mitem = (MapFileItem) target;
                CheckBox chk = (CheckBox) payload;
                // The directory flag is set to the inverse of the checkbox's current state; the
                // checkbox itself is not changed here.
                boolean checked = !chk.isChecked();
                MapDownloadMgr.setMapDirectory(mitem.file, checked);
                break;
            }
            // ask before deleting a downloaded map
            case 13: {
                DownloadMapActivity activity = (DownloadMapActivity) target;
                MapFileItem mitem = (MapFileItem) payload;
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                // Being cancelable, back or an outside tap closes the dialog without running
                // either button listener.
                b.setCancelable(true);
                b.setTitle(R.string.mapDownloadDeleteDialog);
                b.setMessage(activity.getString(R.string.mapDownloadDeleteQuestion, mitem.file.getName()));
                // Yes passes the item and the activity to ClickActionListener action 16; No uses
                // DialogButtonListener 3.
                b.setPositiveButton(R.string.dlgYes, new ClickActionListener(mitem, 16, activity));
                b.setNegativeButton(R.string.dlgNo, new DialogButtonListener(3));
                b.create().show();
                break;
            }
            // open the color picker of a color setting
            case 14: {
                ColorSetting s = (ColorSetting) target;
                Activity a = (Activity) payload;
                // The picker opens for non-localized settings, or for any setting once
                // isUnlocked(false) returns true; otherwise the click does nothing.
                if (!s.localized || AppConfig.isUnlocked(false)) {
                    int[] presets = ColorPickerDialog.MATERIAL_COLORS;
                    int color = s.color;
                    ColorPickerDialog frag = new ColorPickerDialog();
                    Bundle args = new Bundle();
                    // These bundle keys are the arguments ColorPickerDialog reads. The picker
                    // starts at the setting's current color and offers the material presets,
                    // custom colors, alpha and shades.
                    args.putInt("id", 0);
                    args.putInt("dialogType", 1);
                    args.putInt("color", color);
                    args.putIntArray("presets", presets);
                    args.putBoolean("alpha", true);
                    args.putBoolean("allowCustom", true);
                    args.putBoolean("allowPresets", true);
                    args.putInt("dialogTitle", R.string.cpv_default_title);
                    args.putBoolean("showColorShades", true);
                    args.putInt("colorShape", 1);
                    frag.setArguments(args);
                    // The setting itself receives the picked color as the dialog's listener.
                    frag.setColorPickerDialogListener(s);
                    // The fragment tag is "color_" plus the setting's name, so each setting gets
                    // its own tag.
                    frag.show(((FragmentActivity) a).getSupportFragmentManager(), "color_" + s.name);
                }
                break;
            }
            // show the image generated for a URL
            default: {
                UrlWidget w = (UrlWidget) target;
                Activity a = (Activity) payload;
                String surl = w.url;
                if (!surl.startsWith("http://") && !w.url.startsWith("https://")) {
                    surl = "http://".concat(surl);
                }
                View dlgView = a.getLayoutInflater().inflate(R.layout.image_dialog, null);
                ImageView img = dlgView.findViewById(R.id.selectedImage);
                ScreenMetrics displayMetrics = AppConfig.screenMetrics;
                // The image side is 80% of the shorter screen side, truncated to int: a 1080 by
                // 2400 screen gives 864.
                int maxSize = (int) (Math.min(displayMetrics.widthPx, displayMetrics.heightPx) * 0.8);
                // QrCodes.create receives the completed URL, with any added prefix, and that size
                // limit.
                img.setImageBitmap(QrCodes.create(surl, maxSize));
                {
                    TextView tv = dlgView.findViewById(R.id.textBottom);
                    // The caption shows the completed URL, including any prefix added above.
                    tv.setText(surl);
                }

                AlertDialog.Builder b = new AlertDialog.Builder(a);
                b.setView(dlgView);
                // The dialog has only a neutral Close button, wired to DialogButtonListener 10.
                b.setNeutralButton(R.string.dlgClose, new DialogButtonListener(10));
                b.show();
                break;
            }
        }
    }
}
