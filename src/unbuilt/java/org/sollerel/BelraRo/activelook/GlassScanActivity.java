package org.sollerel.BelraRo.activelook;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.y0_2;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ToolbarWidgetWrapper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.mlkit_vision_barcode.vd;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.internal.ContextScope;

import kotlin.coroutines.CoroutineContext;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.live.FlarmDao;
import org.sollerel.BelraRo.util.Logger;

public final class GlassScanActivity extends BaseActivity implements CoroutineScope {
    public static final int $stable;
    public FlarmDao binding;
    public n2.a_2 glassSdk;
    public boolean scanStopped;
    public boolean permissionRequested;
    public final ContextScope coroutineScope = kotlinx.coroutines.a0_2.a();

    static {
        $stable = 0;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return coroutineScope.e;
    }

    public final int PERMISSION_REQUEST_CODE;
    public final ItemListAdapter adapter = new ItemListAdapter(this);

    public GlassScanActivity() {
        PERMISSION_REQUEST_CODE = 1;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.setupActivity(this);
        // clear the action bar title directly on the toolbar wrapper
        y0_2 actionBar = this.y();
        if (actionBar != null) {
            ToolbarWidgetWrapper toolbarWrapper = (ToolbarWidgetWrapper) actionBar.e;
            toolbarWrapper.g = true;
            toolbarWrapper.h = "";
            if ((toolbarWrapper.b & 8) != 0) {
                Toolbar toolbar = toolbarWrapper.a;
                toolbar.setTitle("");
                if (toolbarWrapper.g) {
                    h1.a1_2.t(toolbar.getRootView(), "");
                }
            }
        }
        y0_2 actionBar2 = this.y();
        if (actionBar2 != null) {
            actionBar2.e(true);
        }

        y0_2 actionBar3 = this.y();
        if (actionBar3 != null) {
            actionBar3.f(2, 2);
        }

        y0_2 actionBar4 = this.y();
        if (actionBar4 != null) {
            ToolbarWidgetWrapper toolbarWrapper = (ToolbarWidgetWrapper) actionBar4.e;
            toolbarWrapper.d_3 = okio.s_2.d(toolbarWrapper.a.getContext(), R.drawable.activelook_logo);
            toolbarWrapper.b();
        }
        y0_2 actionBar5 = this.y();
        if (actionBar5 != null) {
            actionBar5.f(1, 1);
        }

        View view = getLayoutInflater().inflate(R.layout.activelook_scan, null, false);
        int missingId = R.id.devList;
        RecyclerView devList = (RecyclerView) vd.p(view, R.id.devList);
        if (devList != null) {
            missingId = R.id.disconnect;
            Button disconnect = (Button) vd.p(view, R.id.disconnect);
            if (disconnect != null) {
                missingId = R.id.scanDescr;
                TextView scanDescr = (TextView) vd.p(view, R.id.scanDescr);
                if (scanDescr != null) {
                    ((RecyclerView) (this.binding = new FlarmDao((LinearLayout) view, devList, disconnect,
                            scanDescr, 16)).primaryView).setHasFixedSize(true);
                    FlarmDao viewBinding = this.binding;
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    ((RecyclerView) viewBinding.primaryView).setLayoutManager(new LinearLayoutManager(1));
                    viewBinding = this.binding;
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    RecyclerView list = (RecyclerView) viewBinding.primaryView;
                    list.setAdapter(this.adapter);
                    if ((Boolean) AppConfig.glassDebugDevice.getValue()) {
                        this.adapter.addOrUpdateGlasses(new GlassScanDebugDevice());
                    }

                    viewBinding = this.binding;
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    // the disconnect button is only shown when a device is stored
                    Button disconnectButton = (Button) viewBinding.secondaryView;
                    CharSequence address = (CharSequence) AppConfig.glassAddress.getValue();
                    boolean hasAddress;
                    if (address.length() > 0) {
                        hasAddress = true;
                    } else {
                        hasAddress = false;
                    }

                    int visibility;
                    if (hasAddress) {
                        visibility = 0;
                    } else {
                        visibility = 8;
                    }

                    disconnectButton.setVisibility(visibility);
                    viewBinding = this.binding;
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    ((Button) viewBinding.secondaryView)
                            .setOnClickListener(new com.google.android.material.textfield.b_2(3, this));
                    viewBinding = this.binding;
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    this.setContentView(viewBinding.getRoot());

                    try {
                        FixProcessor processor = TrackService.fixProcessor;
                        this.glassSdk = processor.glassManager.getSdk();
                    } catch (Exception e) {
                        Logger.logErrorWithException("glassScanActivity", e);
                    }
                    return;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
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
        if (!this.scanStopped) {
            this.scanStopped = true;

            try {
                n2.a_2 sdk = this.glassSdk;
                if (sdk != null) {
                    com.activelook.activelooksdk.core.ble.n_2 bleSdk = (com.activelook.activelooksdk.core.ble.n_2) sdk;
                    bleSdk.d.stopScan(bleSdk.g);
                    bleSdk.g = null;
                }
            } catch (Exception e) {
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
            if (grantResults.length == 2 && grantResults[0] == 0 && grantResults[1] == 0) {
                try {
                    this.scanStopped = false;
                    n2.a_2 sdk = this.glassSdk;
                    if (sdk != null) {
                        androidx.activity.j_2 scanCallback = new androidx.activity.j_2(6, this);
                        ((com.activelook.activelooksdk.core.ble.n_2) sdk).a(scanCallback);
                    }
                } catch (Exception e) {
                    Logger.logErrorWithException("GlassScanActivity", e);
                    FlarmDao viewBinding = this.binding;
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextView) viewBinding.tertiaryView).setText(e.toString());
                }
            } else {
                Logger.logErrorTagged("GlassScanActivity", "Permission denied for BlueTooth, exiting scan screen");
                androidx.appcompat.app.j_2 dialog = new androidx.appcompat.app.j_2(this);
                dialog.J(R.string.prefSensorsBluetoothNoPermission);
                dialog.C(R.string.prefSensorsBluetoothPermissionHint);
                dialog.H(R.string.dlgOk, new DialogClickHandler(0, this));
                dialog.M();
            }
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        int noBTScanPermission;
        if (Build.VERSION.SDK_INT >= 31) {
            String[] permissions = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
            noBTScanPermission = 0;
            // stop at the first permission that is not granted
            for (int i = 0; i < 2; i++) {
                if (w0.j_2.a(this, permissions[i]) != 0) {
                    noBTScanPermission = 1;
                } else {
                    noBTScanPermission = 0;
                }
                if (noBTScanPermission != 0) {
                    break;
                }
            }

            if (noBTScanPermission != 0 && !this.permissionRequested) {
                u0.g_2.e(this, permissions, this.PERMISSION_REQUEST_CODE);
                this.permissionRequested = true;
            }
        } else {
            noBTScanPermission = 0;
        }

        if (noBTScanPermission == 0) {
            try {
                this.scanStopped = false;
                n2.a_2 sdk = this.glassSdk;
                if (sdk != null) {
                    androidx.activity.j_2 scanCallback = new androidx.activity.j_2(6, this);
                    ((com.activelook.activelooksdk.core.ble.n_2) sdk).a(scanCallback);
                }
            } catch (Exception e) {
                Logger.logErrorWithException("GlassScanActivity", e);
                FlarmDao viewBinding = this.binding;
                if (viewBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                ((TextView) viewBinding.tertiaryView).setText(e.toString());
            }
        }

    }
}
