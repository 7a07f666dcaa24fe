package app.ui.clicks;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.j_2;
import androidx.appcompat.app.k_2;
import androidx.appcompat.app.m0_2;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.t_2;
import androidx.recyclerview.widget.o1_2;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.o2_2;

import app.widget.settings.ColorSetting;
import app.widget.settings.UrlWidget;

import billingevent.BillingEventFactory;
import billingflow.PurchaseParamsBuilder;
import binding.ImportConfigBinding;
import binding.SoundCustomizationBinding;
import colorpicker.ColorPickerDialog;
import compat.PermissionRequests;
import completion.StartupCallback;
import helpers.CastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.NoWhenBranchMatchedException;

import kotlinx.coroutines.a0_2;

import org.json.JSONObject;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.ClickActionListener;
import org.sollerel.BelraRo.activelook.DismissClickListener;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.AirspaceRepository;
import org.sollerel.BelraRo.airspace.webservice.ObstacleDao;
import org.sollerel.BelraRo.config.AirspaceBehaviorFragment;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.ConfigViewModel;
import org.sollerel.BelraRo.config.ExportConfig;
import org.sollerel.BelraRo.config.ExportConfigInfo;
import org.sollerel.BelraRo.config.ImportConfigActivity;
import org.sollerel.BelraRo.config.ImportConfigState;
import org.sollerel.BelraRo.config.ImportMode;
import org.sollerel.BelraRo.config.PendingImport;
import org.sollerel.BelraRo.config.ScreenMetrics;
import org.sollerel.BelraRo.config.SoundCustomizationActivity;
import org.sollerel.BelraRo.info.AirspaceHeightWarning;
import org.sollerel.BelraRo.live.LiveUiMessagesFragment;
import org.sollerel.BelraRo.navig.DialogButtonListener;
import org.sollerel.BelraRo.navig.LoadFirstWaypointCoroutine;
import org.sollerel.BelraRo.navig.TaskCompetitionFragment;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.WaypointListAdapter;
import org.sollerel.BelraRo.navig.WaypointTimeDismissListener;
import org.sollerel.BelraRo.navig.WaypointViewHolder;
import org.sollerel.BelraRo.startup.StartupDialogAwait;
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
import org.sollerel.BelraRo.util.PlacesPaymentsDb;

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

    public ViewClickHandler(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            // message bar action: run the action, then dismiss the bar
            case 0: {
                BaseMessageBar bar = (MessageBar) target;
                View.OnClickListener listener = (View.OnClickListener) payload;
                listener.onClick(view);
                bar.dispatchDismiss(1);
                break;
            }
            // airspace behavior toggle
            case 1: {
                AirspaceBehaviorFragment t = (AirspaceBehaviorFragment) target;
                CheckedTextView cb = (CheckedTextView) payload;
                boolean b = !cb.isChecked();
                AppConfig.airspaceBehaviorEnabled.set(b);
                cb.setChecked(b);
                t.binding.behaviorGroup.setEnabled(b);
                t.binding.behaviorSlider.setEnabled(b);
                t.binding.behaviorValue.setEnabled(cb.isChecked());
                break;
            }
            // import configuration confirmation
            case 2: {
                ImportConfigBinding t = (ImportConfigBinding) target;
                ImportConfigActivity a = (ImportConfigActivity) payload;
                ImportMode mode;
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

                    j_2 b = new j_2(a);
                    b.J(R.string.prefImportConfigConfirmDlgTitle);
                    b.H(R.string.dlgYes, new ClickActionListener(a, 3, mode));
                    b.E(R.string.dlgNo, null);
                    b.L(dlgView);
                    b.M();
                } catch (Throwable e) {
                    Logger.logErrorWithException("cannot import settings", e);
                    ImportConfigState s = (ImportConfigState) ((ConfigViewModel) a.viewModel.getValue()).getState().d();
                    if (s != null) s.state = 3;
                }
                break;
            }
            // manual value input for a sound seekbar
            case 3: {
                SoundCustomizationActivity a = (SoundCustomizationActivity) target;
                VerticalLabeledSeekbar sb = (VerticalLabeledSeekbar) payload;
                TextView ed = new EditText(a);
                ed.setText(String.format("%.0f", sb.getValue()));
                ed.setInputType(InputType.TYPE_CLASS_NUMBER);
                ed.setSingleLine(true);

                j_2 b = new j_2(a);
                b.J(R.string.customSoundManualInputTitle);
                SoundCustomizationBinding scbind = a.scbind;
                b.D(a.getString(
                        R.string.customSoundManualInputMsg,
                        sb.getLabel().getText() + " " + ((VerticalTextView) scbind.unitLabel).getText()));
                b.L(ed);
                b.H(R.string.dlgOk, new ClickActionListener(ed, 4, sb));
                b.E(R.string.dlgCancel, new DismissClickListener(15));
                b.M();
                break;
            }
            // put the clicked label into the message input
            case 4: {
                LiveUiMessagesFragment t = (LiveUiMessagesFragment) target;
                String s = (String) payload;
                ObstacleDao binding = t.binding;
                ((EditText) binding.messageInput).setText(s);
                break;
            }
            // edit a competition time gate
            case 5: {
                TaskCompetitionFragment t = (TaskCompetitionFragment) target;
                ViewGroup timeLayout = (ViewGroup) payload;
                int i = 0;
                while (timeLayout.getChildAt(i) != view) i++;

                FragmentActivity activity = t.h();
                int time = (Integer) TaskManager.competition.timeGates.values.get(i + 1);
                Dialog dialog = new TimePickerDialog(time, R.string.navCompTimeGateDelete, activity, true);
                dialog.setTitle(R.string.navCompTimeGate);
                dialog.setOnDismissListener(new WaypointTimeDismissListener(t, timeLayout, view));
                dialog.show();
                break;
            }
            // select a waypoint of the list
            case 6: {
                WaypointListAdapter t = (WaypointListAdapter) target;
                o1_2 viewHolder = (WaypointViewHolder) payload;
                if (t.waypoints.size() == 1) {
                    a0_2.n(t, null, new LoadFirstWaypointCoroutine(t, null), 3);
                } else if (viewHolder.c() != t.selectedIndex) {
                    j_2 b = new j_2(t.activity);
                    b.J(R.string.navCompSwitchTurnpointDialogTitle);
                    b.C(R.string.navCompSwitchTurnpointDialogMessage);
                    b.E(R.string.dlgNo, null);
                    b.H(R.string.dlgYes, new ClickActionListener(t, 11, viewHolder));
                    b.M();
                }
                break;
            }
            // request the camera permissions again
            case 7: {
                Activity a = (Activity) target;
                String[] permissions = (String[]) payload;
                PermissionRequests.requestPermissions(a, permissions, 2);
                break;
            }
            // startup dialog accepted
            case 8: {
                m0_2 dlg = (k_2) target;
                StartupCallback dlgFinished = (StartupCallback) payload;
                dlg.dismiss();
                AppConfig.startupDialogShown.set(Boolean.TRUE);
                a0_2.q(new StartupDialogAwait(dlgFinished, null));
                break;
            }
            // ask before uploading a tracklog to SolleRel again
            case 9: {
                t_2 t = (TracklogSolleRelFragment) target;
                View xcontestuploadbutton = (View) payload;
                Context context = t.k();
                if (context == null) break;

                j_2 b = new j_2(context);
                b.J(R.string.tracklogDetailSolleRelUploadAgain);
                b.C(R.string.tracklogDetailSolleRelUploadAgainWarning);
                b.H(R.string.dlgYes, new ClickActionListener(t, 14, xcontestuploadbutton));
                b.E(R.string.dlgNo, null);
                b.M();
                break;
            }
            // confirm an airspace alert and show the next one
            case 10: {
                AirspaceAlertDialog t = (AirspaceAlertDialog) target;
                m0_2 dlg = (k_2) payload;
                int index = t.currentIndex;
                List alerts = t.alerts;
                String id = ((AirspaceHeightWarning) alerts.get(index)).airspace.getId();
                View dview = t.dview;
                final boolean checked = ((CheckBox) dview
                        .findViewById(R.id.dlgDoNotShowAgain)).isChecked();
                AirspaceRepository ar = AirspaceRepository.getInstance();
                Airspace a = ar.getByIsoCode(id);
                if (a != null) {
                    a.alertState = checked ? 2 : 3;
                    ar.saveStates();
                }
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

                PurchaseParamsBuilder sb = new PurchaseParamsBuilder();
                ArrayList skuDetailsInList = new ArrayList<>();
                skuDetailsInList.add(sku);
                sb.skuDetailsList = skuDetailsInList;
                boolean hasSkus = !skuDetailsInList.isEmpty();
                List productDetailsParams = (List) sb.productDetailsParamsList;
                boolean hasSkuDetailsParams = productDetailsParams != null && !productDetailsParams.isEmpty();

                if (!hasSkus && !hasSkuDetailsParams) {
                    throw new IllegalArgumentException(
                            "Details of the products must be provided.");
                }
                if (hasSkus && hasSkuDetailsParams) {
                    throw new IllegalArgumentException(
                            "Set SkuDetails or ProductDetailsParams, not both.");
                }

                if (hasSkus) {
                    if (((ArrayList) sb.skuDetailsList).contains(null)) {
                        throw new IllegalArgumentException("SKU cannot be null.");
                    }
                    if (((ArrayList) sb.skuDetailsList).size() > 1) {
                        SkuDetails skuDetails = (SkuDetails) ((ArrayList) sb.skuDetailsList).get(0);
                        String skuType = skuDetails.a();
                        List typeCheckList = (ArrayList) sb.skuDetailsList;
                        int typeCheckCount = typeCheckList.size();
                        for (int i = 0; i < typeCheckCount; i++) {
                            SkuDetails other = (SkuDetails) typeCheckList.get(i);
                            if (!skuType.equals("play_pass_subs") && !other.a().equals("play_pass_subs")
                                    && !skuType.equals(other.a())) {
                                throw new IllegalArgumentException("SKUs should have the same type.");
                            }
                        }
                        String skuPackageName = skuDetails.b.optString("packageName");
                        List packageCheckList = (ArrayList) sb.skuDetailsList;
                        int packageCheckCount = packageCheckList.size();
                        for (int i = 0; i < packageCheckCount; i++) {
                            SkuDetails other = (SkuDetails) packageCheckList.get(i);
                            if (!skuType.equals("play_pass_subs") && !other.a().equals("play_pass_subs")
                                    && !skuPackageName.equals(other.b.optString("packageName"))) {
                                throw new IllegalArgumentException("All SKUs must have the same package name.");
                            }
                        }
                    }

                    com.android.billingclient.api.d_2 flowParams = new com.android.billingclient.api.d_2();
                    boolean hasPackageName;
                    if (hasSkus && !((SkuDetails) ((ArrayList) sb.skuDetailsList).get(0)).b.optString("packageName").isEmpty()) {
                        hasPackageName = true;
                    } else {
                        if (hasSkuDetailsParams) {
                            CastHelper.checkCast(((List) sb.productDetailsParamsList).get(0));
                            throw null;
                        }
                        hasPackageName = false;
                    }
                    flowParams.a = hasPackageName;
                    flowParams.b = (String) sb.obfuscatedAccountId;
                    flowParams.c = (String) sb.obfuscatedProfileId;
                    com.android.billingclient.api.c_2 updateParams = (com.android.billingclient.api.c_2) sb.subscriptionUpdateParams;
                    boolean hasOldPurchase;
                    if (TextUtils.isEmpty(null) && TextUtils.isEmpty(null)) {
                        hasOldPurchase = false;
                    } else {
                        hasOldPurchase = true;
                    }
                    boolean hasExternalTransaction = !TextUtils.isEmpty(null);
                    if (hasOldPurchase && hasExternalTransaction) {
                        throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                    }
                    if (!updateParams.a && !hasOldPurchase && !hasExternalTransaction) {
                        throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                    }
                    androidx.activity.result.h_2 updateInfo = new androidx.activity.result.h_2((CastHelper) null);
                    updateInfo.w = null;
                    updateInfo.e = 0;
                    updateInfo.h = 0;
                    updateInfo.W = null;
                    flowParams.d = updateInfo;
                    ArrayList skuList = (ArrayList) sb.skuDetailsList;
                    flowParams.f = skuList != null ? new ArrayList<>(skuList) : new ArrayList<>();
                    flowParams.g = sb.offerPersonalized;
                    List productList = (List) sb.productDetailsParamsList;
                    o2_2 productParams;
                    if (productList != null) {
                        productParams = o2_2.o(productList);
                    } else {
                        productParams = com.google.android.gms.internal.play_billing.b_2.X;
                    }
                    flowParams.e = productParams;

                    com.android.billingclient.api.a_2 client = t.billingClient;
                    com.android.billingclient.api.e_2 result;
                    launch:
                    {
                        if (!client.a()) {
                            result = com.android.billingclient.api.j_2.h;
                            client.f.logBillingEvent(BillingEventFactory.create(2, 2, result));
                            client.e(result);
                        } else {
                            ArrayList skus = new ArrayList<>();
                            skus.addAll(flowParams.f);
                            o2_2 products = flowParams.e;
                            Iterator skuIterator = skus.iterator();
                            SkuDetails firstSku = (SkuDetails) (skuIterator.hasNext() ? skuIterator.next() : null);
                            Iterator productIterator = products.iterator();
                            CastHelper.checkCast(productIterator.hasNext() ? productIterator.next() : null);
                            JSONObject firstSkuJson = firstSku.b;
                            String productId = firstSkuJson.optString("productId");
                            String skuType = firstSku.a();
                            if (skuType.equals("subs") && !client.i) {
                                com.google.android.gms.internal.play_billing.n_2.e("BillingClient",
                                        "Current client doesn't support subscriptions.");
                                result = com.android.billingclient.api.j_2.j;
                                client.f.logBillingEvent(BillingEventFactory.create(9, 2, result));
                                client.e(result);
                            } else {
                                boolean hasExtraParams = !(flowParams.b == null && flowParams.c == null
                                        && (String) flowParams.d.W == null && flowParams.d.e == 0
                                        && flowParams.d.h == 0 && !flowParams.a && !flowParams.g);
                                if (hasExtraParams && !client.k) {
                                    com.google.android.gms.internal.play_billing.n_2.e("BillingClient",
                                            "Current client doesn't support extra params for buy intent.");
                                    result = com.android.billingclient.api.j_2.e;
                                    client.f.logBillingEvent(BillingEventFactory.create(18, 2, result));
                                    client.e(result);
                                } else if (skus.size() > 1 && !client.p) {
                                    com.google.android.gms.internal.play_billing.n_2.e("BillingClient",
                                            "Current client doesn't support multi-item purchases.");
                                    result = com.android.billingclient.api.j_2.l;
                                    client.f.logBillingEvent(BillingEventFactory.create(19, 2, result));
                                    client.e(result);
                                } else if (!products.isEmpty() && !client.q) {
                                    com.google.android.gms.internal.play_billing.n_2.e("BillingClient",
                                            "Current client doesn't support purchases with ProductDetails.");
                                    result = com.android.billingclient.api.j_2.n;
                                    client.f.logBillingEvent(BillingEventFactory.create(20, 2, result));
                                    client.e(result);
                                } else {
                                    Handler handler = client.c;
                                    Future future;
                                    if (client.k) {
                                        boolean pendingPurchases = client.l;
                                        boolean alternativeBilling = client.r;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("playBillingLibraryVersion", client.b);
                                        androidx.activity.result.h_2 update = flowParams.d;
                                        if (update.h != 0) {
                                            bundle.putInt("prorationMode", update.h);
                                        } else if (update.e != 0) {
                                            bundle.putInt("prorationMode", update.e);
                                        }
                                        if (!TextUtils.isEmpty(flowParams.b)) {
                                            bundle.putString("accountId", flowParams.b);
                                        }
                                        if (!TextUtils.isEmpty(flowParams.c)) {
                                            bundle.putString("obfuscatedProfileId", flowParams.c);
                                        }
                                        if (flowParams.g) {
                                            bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            List<String> skusToReplace = Arrays.asList(new String[]{null});
                                            bundle.putStringArrayList("skusToReplace", new ArrayList<>(skusToReplace));
                                        }
                                        if (!TextUtils.isEmpty((String) flowParams.d.w)) {
                                            bundle.putString("oldSkuPurchaseToken", (String) flowParams.d.w);
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("oldSkuPurchaseId", null);
                                        }
                                        if (!TextUtils.isEmpty((String) flowParams.d.W)) {
                                            bundle.putString("originalExternalTransactionId", (String) flowParams.d.W);
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("paymentsPurchaseParams", null);
                                        }
                                        if (pendingPurchases) {
                                            bundle.putBoolean("enablePendingPurchases", true);
                                        }
                                        if (alternativeBilling) {
                                            bundle.putBoolean("enableAlternativeBilling", true);
                                        }
                                        if (!skus.isEmpty()) {
                                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                            ArrayList<String> offerIdTokens = new ArrayList<>();
                                            ArrayList<String> offerIds = new ArrayList<>();
                                            ArrayList<Integer> offerTypes = new ArrayList<>();
                                            ArrayList<String> serializedDocids = new ArrayList<>();
                                            boolean hasOfferIdTokens = false;
                                            boolean hasOfferIds = false;
                                            boolean hasOfferTypes = false;
                                            boolean hasSerializedDocids = false;
                                            for (SkuDetails skuDetails2 : (ArrayList<SkuDetails>) skus) {
                                                boolean noToken = skuDetails2.b.optString("skuDetailsToken").isEmpty();
                                                JSONObject json = skuDetails2.b;
                                                if (!noToken) {
                                                    skuDetailsTokens.add(json.optString("skuDetailsToken"));
                                                }
                                                String offerIdToken = json.optString("offerIdToken");
                                                if (offerIdToken.isEmpty()) {
                                                    offerIdToken = json.optString("offer_id_token");
                                                }
                                                String offerId = json.optString("offer_id");
                                                int offerType = json.optInt("offer_type");
                                                String serializedDocid = json.optString("serializedDocid");
                                                offerIdTokens.add(offerIdToken);
                                                hasOfferIdTokens |= !TextUtils.isEmpty(offerIdToken);
                                                offerIds.add(offerId);
                                                hasOfferIds |= !TextUtils.isEmpty(offerId);
                                                offerTypes.add(Integer.valueOf(offerType));
                                                hasOfferTypes |= offerType != 0;
                                                hasSerializedDocids |= !TextUtils.isEmpty(serializedDocid);
                                                serializedDocids.add(serializedDocid);
                                            }
                                            // Insert token if present
                                            if (!skuDetailsTokens.isEmpty()) {
                                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                            }
                                            if (hasOfferIdTokens) {
                                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                            }
                                            if (hasOfferIds) {
                                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                            }
                                            if (hasOfferTypes) {
                                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                            }
                                            if (hasSerializedDocids) {
                                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                                            }
                                            // Insert skus 1 to N-1 as additional SKUs
                                            if (skus.size() > 1) {
                                                ArrayList<String> additionalSkus = new ArrayList<>(skus.size() - 1);
                                                ArrayList<String> additionalSkuTypes = new ArrayList<>(skus.size() - 1);
                                                for (int i = 1; i < skus.size(); i++) {
                                                    additionalSkus.add(((SkuDetails) skus.get(i)).b
                                                            .optString("productId"));
                                                    additionalSkuTypes.add(((SkuDetails) skus.get(i)).a());
                                                }
                                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                            }
                                        } else {
                                            ArrayList<String> additionalSkus = new ArrayList<>(products.size() - 1);
                                            ArrayList<String> additionalSkuTypes = new ArrayList<>(products.size() - 1);
                                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                            ArrayList<String> offerIdTokens = new ArrayList<>();
                                            ArrayList<String> serializedDocids = new ArrayList<>();
                                            if (products.size() > 0) {
                                                CastHelper.checkCast(products.get(0));
                                                throw null;
                                            }
                                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                            if (!skuDetailsTokens.isEmpty()) {
                                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                            }
                                            if (!serializedDocids.isEmpty()) {
                                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                                            }
                                            if (!additionalSkus.isEmpty()) {
                                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                            }
                                        }
                                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.n) {
                                            result = com.android.billingclient.api.j_2.m;
                                            client.f.logBillingEvent(BillingEventFactory.create(21, 2, result));
                                            client.e(result);
                                            break launch;
                                        }
                                        boolean hasSkuPackageName;
                                        if (!TextUtils.isEmpty(firstSkuJson.optString("packageName"))) {
                                            bundle.putString("skuPackageName", firstSkuJson.optString("packageName"));
                                            hasSkuPackageName = true;
                                        } else {
                                            hasSkuPackageName = false;
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("accountName", null);
                                        }
                                        Intent intent = t.getIntent();
                                        if (intent == null) {
                                            com.google.android.gms.internal.play_billing.n_2.e("BillingClient",
                                                    "Activity's intent is null.");
                                        } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                            String stringExtra = intent.getStringExtra("PROXY_PACKAGE");
                                            bundle.putString("proxyPackage", stringExtra);
                                            try {
                                                bundle.putString("proxyPackageVersion",
                                                        client.e.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                                            } catch (PackageManager.NameNotFoundException unused) {
                                                bundle.putString("proxyPackageVersion", "package not found");
                                            }
                                        }
                                        int apiVersion = client.q && !products.isEmpty() ? 17
                                                : client.o && hasSkuPackageName ? 15 : client.l ? 9 : 6;
                                        future = client.h(new com.android.billingclient.api.n_2(client, apiVersion,
                                                productId, skuType, flowParams, bundle), 5000L, null, handler);
                                    } else {
                                        future = client.h(new com.android.billingclient.api.m_2(client, productId,
                                                skuType, 1), 5000L, null, handler);
                                    }
                                    try {
                                        Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                        int responseCode = com.google.android.gms.internal.play_billing.n_2.a(response,
                                                "BillingClient");
                                        String debugMessage = com.google.android.gms.internal.play_billing.n_2.c(response,
                                                "BillingClient");
                                        if (responseCode != 0) {
                                            com.google.android.gms.internal.play_billing.n_2.e("BillingClient",
                                                    "Unable to buy item, Error response code: " + responseCode);
                                            com.android.billingclient.api.e_2 resultBuilder = com.android.billingclient.api.e_2.b();
                                            resultBuilder.b = responseCode;
                                            resultBuilder.c = debugMessage;
                                            result = resultBuilder.a();
                                            client.f.logBillingEvent(BillingEventFactory.create(3, 2, result));
                                            client.e(result);
                                        } else {
                                            Intent buyIntent = new Intent(t, ProxyBillingActivity.class);
                                            buyIntent.putExtra("BUY_INTENT",
                                                    (PendingIntent) response.getParcelable("BUY_INTENT"));
                                            t.startActivity(buyIntent);
                                            result = com.android.billingclient.api.j_2.g;
                                        }
                                    } catch (TimeoutException | CancellationException e) {
                                        com.google.android.gms.internal.play_billing.n_2.f("BillingClient",
                                                "Time out while launching billing flow. Try to reconnect", e);
                                        result = com.android.billingclient.api.j_2.i;
                                        client.f.logBillingEvent(BillingEventFactory.create(4, 2, result));
                                        client.e(result);
                                    } catch (Exception e) {
                                        com.google.android.gms.internal.play_billing.n_2.f("BillingClient",
                                                "Exception while launching billing flow. Try to reconnect", e);
                                        result = com.android.billingclient.api.j_2.h;
                                        client.f.logBillingEvent(BillingEventFactory.create(5, 2, result));
                                        client.e(result);
                                    }
                                }
                            }
                        }
                    }
                    if (result.b != 0) {
                        t.logBillingError(result, "buy");
                        t.setState(5);
                    }
                    return;
                }
                CastHelper.checkCast(((List) sb.productDetailsParamsList).get(0));
                if (((List) sb.productDetailsParamsList).size() > 0) {
                    CastHelper.checkCast(((List) sb.productDetailsParamsList).get(0));
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                throw null;
            }
            // map directory checkbox
            case 12: {
                MapFileItem mitem = (MapFileItem) target;
                CheckBox chk = (CheckBox) payload;
                boolean checked = !chk.isChecked();
                MapDownloadMgr.setMapDirectory(mitem.file, checked);
                break;
            }
            // ask before deleting a downloaded map
            case 13: {
                DownloadMapActivity activity = (DownloadMapActivity) target;
                MapFileItem mitem = (MapFileItem) payload;
                j_2 b = new j_2(activity);
                b.z(true);
                b.J(R.string.mapDownloadDeleteDialog);
                b.D(activity.getString(R.string.mapDownloadDeleteQuestion, mitem.file.getName()));
                b.H(R.string.dlgYes, new ClickActionListener(mitem, 16, activity));
                b.E(R.string.dlgNo, new DialogButtonListener(3));
                b.k().show();
                break;
            }
            // open the color picker of a color setting
            case 14: {
                ColorSetting s = (ColorSetting) target;
                Activity a = (Activity) payload;
                if (!s.localized || AppConfig.isUnlocked(false)) {
                    int[] presets = ColorPickerDialog.DEFAULT_PRESETS;
                    int color = s.color;
                    ColorPickerDialog frag = new ColorPickerDialog();
                    Bundle args = new Bundle();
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
                    frag.colorListener = s;
                    frag.show(a.getFragmentManager(), "color_" + s.key);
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
                int maxSize = (int) (Math.min(displayMetrics.widthPx, displayMetrics.heightPx) * 0.8);
                img.setImageBitmap(PlacesPaymentsDb.encodeAsBitmap(maxSize, surl));
                {
                    TextView tv = dlgView.findViewById(R.id.textBottom);
                    tv.setText(surl);
                }

                j_2 b = new j_2(a);
                b.L(dlgView);
                b.F(R.string.dlgClose, new DialogButtonListener(10));
                b.M();
                break;
            }
        }
    }
}
