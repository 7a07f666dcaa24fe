/*
 * Screen that scans for ActiveLook glasses over Bluetooth and lists what it finds. onCreate
 * inflates the layout, checks each required view, wires the list to an ItemListAdapter, can add a
 * simulated device, shows a disconnect button when a glass address is stored and takes the SDK
 * from the tracking service's glass manager. onResume checks the scan and connect permissions on
 * API 31 and up, asks for them once, and starts a scan whose results go to the adapter on the UI
 * thread. onRequestPermissionsResult starts the scan if both were granted and shows a dialog
 * otherwise; onPause stops the scan, guarded by scanStopped.
 */
package org.sollerel.BelraRo.activelook;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activelook.activelooksdk.Sdk;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import kotlin.coroutines.CoroutineContext;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.util.Logger;

public final class GlassScanActivity extends BaseActivity implements CoroutineScope {
    public static final int $stable;
    /** The flags a scan is started with (none). */
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Set in onCreate only once all three child views are found; every read checks it and throws
     * an uninitialized-property error if it is still null.
     */
    public ActivelookScanBinding binding;
    /**
     * Stays null if fetching the SDK failed in onCreate; each scan start and stop checks for null
     * first.
     */
    public Sdk glassSdk;
    /**
     * Set true once onPause has stopped the scan and cleared each time a scan starts, so stopScan
     * runs at most once per started scan.
     */
    public boolean scanStopped;
    /**
     * Keeps the permission request to once per activity instance, even though onResume runs again
     * after the system dialog closes.
     */
    public boolean permissionRequested;
    /**
     * Main-thread scope that supplies getCoroutineContext.
     */
    public final CoroutineScope coroutineScope = CoroutineScopeKt.MainScope();

    static {
        $stable = 0;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return coroutineScope.getCoroutineContext();
    }

    /**
     * Set to 1 in the constructor; onRequestPermissionsResult ignores results that carry any other
     * code.
     */
    public final int PERMISSION_REQUEST_CODE;
    /**
     * Created with the activity, before onCreate, and shared by the device list and both scan
     * callbacks.
     */
    public final ItemListAdapter adapter = new ItemListAdapter(this);

    public GlassScanActivity() {
        PERMISSION_REQUEST_CODE = 1;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.setupActivity(this);
        // clear the action bar title directly on the toolbar wrapper
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }
        ActionBar actionBar2 = this.getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setDisplayHomeAsUpEnabled(true);
        }

        ActionBar actionBar3 = this.getSupportActionBar();
        if (actionBar3 != null) {
            // Option 2 is ActionBar.DISPLAY_SHOW_HOME; passing it as the mask too changes only
            // that bit.
            actionBar3.setDisplayOptions(2, 2);
        }

        ActionBar actionBar4 = this.getSupportActionBar();
        if (actionBar4 != null) {
            actionBar4.setLogo(AppCompatResources.getDrawable(this, R.drawable.activelook_logo));
        }
        ActionBar actionBar5 = this.getSupportActionBar();
        if (actionBar5 != null) {
            // Option 1 is DISPLAY_USE_LOGO, so the logo set just above shows in place of the icon.
            actionBar5.setDisplayOptions(1, 1);
        }

        View view = getLayoutInflater().inflate(R.layout.activelook_scan, null, false);
        // missingId tracks the view being looked up, so the exception at the end names the first
        // one not found.
        int missingId = R.id.devList;
        RecyclerView devList = (RecyclerView) view.findViewById(R.id.devList);
        if (devList != null) {
            missingId = R.id.disconnect;
            Button disconnect = (Button) view.findViewById(R.id.disconnect);
            if (disconnect != null) {
                missingId = R.id.scanDescr;
                TextView scanDescr = (TextView) view.findViewById(R.id.scanDescr);
                if (scanDescr != null) {
                    ((RecyclerView) (this.binding = new ActivelookScanBinding((LinearLayout) view, devList, disconnect,
                            scanDescr)).devList).setHasFixedSize(true);
                    ActivelookScanBinding viewBinding = this.binding;
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    ((RecyclerView) viewBinding.devList).setLayoutManager(new LinearLayoutManager(this));
                    viewBinding = this.binding;
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    RecyclerView list = (RecyclerView) viewBinding.devList;
                    list.setAdapter(this.adapter);
                    // With the debug-device setting on, a simulated device is listed before any
                    // scan result arrives.
                    if ((Boolean) AppConfig.glassDebugDevice.getValue()) {
                        this.adapter.addOrUpdateGlasses(new GlassScanDebugDevice());
                    }

                    viewBinding = this.binding;
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    // the disconnect button is only shown when a device is stored
                    Button disconnectButton = (Button) viewBinding.disconnect;
                    CharSequence address = (CharSequence) AppConfig.glassAddress.getValue();
                    boolean hasAddress;
                    if (address.length() > 0) {
                        hasAddress = true;
                    } else {
                        hasAddress = false;
                    }

                    // 0 is View.VISIBLE and 8 is View.GONE.
                    int visibility;
                    if (hasAddress) {
                        visibility = 0;
                    } else {
                        visibility = 8;
                    }

                    disconnectButton.setVisibility(visibility);
                    // The click handler set next clears the stored activelook name and address and
                    // hides the button itself.
                    viewBinding = this.binding;
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    ((Button) viewBinding.disconnect)
                            .setOnClickListener(v -> { AppConfig.activelookName.set(""); AppConfig.activelookAddress.set(""); v.setVisibility(View.GONE); });
                    viewBinding = this.binding;
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    this.setContentView(viewBinding.getRoot());

                    try {
                        // Any exception while fetching the SDK, such as a null fixProcessor, is
                        // only logged; glassSdk then stays null and the scan calls do nothing.
                        FixProcessor processor = TrackService.fixProcessor;
                        this.glassSdk = processor.glassManager.getSdk();
                    } catch (Exception e) {
                        Logger.logErrorWithException("glassScanActivity", e);
                    }
                    return;
                }
            }
        }
        // Reached only when one of the three views is absent; missingId holds the first one not
        // found.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // 16908332 is android.R.id.home, the up arrow enabled in onCreate, so pressing it closes
        // the screen.
        if (item.getItemId() == 16908332) {
            this.finish();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The flag is set before the call, so a stopScan that throws still counts as stopped until
        // the next scan starts.
        if (!this.scanStopped) {
            this.scanStopped = true;

            try {
                Sdk sdk = this.glassSdk;
                if (sdk != null) {
                    sdk.stopScan();
                }
            } catch (Exception e) {
                // Errors are logged at level 3 rather than thrown, so an SDK failure doesn't break
                // onPause.
                Logger.log(3, "GlassScanActivity", "sdk.stopScan", e);
            }

        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.PERMISSION_REQUEST_CODE) {
            // Both results must be 0 (PackageManager.PERMISSION_GRANTED); an empty array, as from
            // a cancelled request, counts as denied.
            if (grantResults.length == 2 && grantResults[0] == 0 && grantResults[1] == 0) {
                try {
                    this.scanStopped = false;
                    Sdk sdk = this.glassSdk;
                    if (sdk != null) {
                        // Each found device is posted with runOnUiThread, so the adapter only
                        // changes on the main thread.
                        androidx.core.util.Consumer<com.activelook.activelooksdk.DiscoveredGlasses> scanCallback = glasses -> runOnUiThread(() -> adapter.addOrUpdateGlasses(glasses));
                        sdk.startScan(scanCallback);
                    }
                } catch (Exception e) {
                    Logger.logErrorWithException("GlassScanActivity", e);
                    // When starting the scan fails, the error text replaces the scan description
                    // so it shows on screen.
                    ActivelookScanBinding viewBinding = this.binding;
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextView) viewBinding.scanDescr).setText(e.toString());
                }
            } else {
                // On denial the screen stays open and a dialog explains that Bluetooth permission
                // is missing.
                Logger.logErrorTagged("GlassScanActivity", "Permission denied for BlueTooth, exiting scan screen");
                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
                dialog.setTitle(R.string.prefSensorsBluetoothNoPermission);
                dialog.setMessage(R.string.prefSensorsBluetoothPermissionHint);
                dialog.setPositiveButton(R.string.dlgOk, new DialogClickHandler(0, this));
                dialog.show();
            }
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        int noBTScanPermission;
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from API 31, so older systems skip the
        // check and scan directly.
        if (Build.VERSION.SDK_INT >= 31) {
            String[] permissions = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
            noBTScanPermission = 0;
            // stop at the first permission that is not granted
            for (int i = 0; i < 2; i++) {
                // 0 is PackageManager.PERMISSION_GRANTED; e.g. with SCAN granted and CONNECT not,
                // the loop ends with noBTScanPermission at 1.
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, permissions[i]) != 0) {
                    noBTScanPermission = 1;
                } else {
                    noBTScanPermission = 0;
                }
                if (noBTScanPermission != 0) {
                    break;
                }
            }

            // Asks at most once per instance; after a denial, later resumes skip both the request
            // and the scan.
            if (noBTScanPermission != 0 && !this.permissionRequested) {
                androidx.core.app.ActivityCompat.requestPermissions(this, permissions, this.PERMISSION_REQUEST_CODE);
                this.permissionRequested = true;
            }
        } else {
            noBTScanPermission = 0;
        }

        // With a permission missing no scan starts here; onRequestPermissionsResult starts it once
        // both are granted.
        if (noBTScanPermission == 0) {
            try {
                // Cleared before starting so the next onPause stops this scan.
                this.scanStopped = false;
                Sdk sdk = this.glassSdk;
                if (sdk != null) {
                    androidx.core.util.Consumer<com.activelook.activelooksdk.DiscoveredGlasses> scanCallback = glasses -> runOnUiThread(() -> adapter.addOrUpdateGlasses(glasses));
                    sdk.startScan(scanCallback);
                }
            } catch (Exception e) {
                Logger.logErrorWithException("GlassScanActivity", e);
                ActivelookScanBinding viewBinding = this.binding;
                if (viewBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                ((TextView) viewBinding.scanDescr).setText(e.toString());
            }
        }

    }
}
