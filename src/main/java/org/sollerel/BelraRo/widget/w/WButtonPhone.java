/*
 * Dials or calls the number held in numberSetting, depending on callTypeSetting. Dial mode only
 * opens the dialer with the number filled in. The call modes place the call directly, which needs
 * both the CALL_PHONE and READ_PHONE_STATE permissions; if either is missing, both are requested
 * instead. In loud mode, or when background calling is checked, a CallStateListener is registered
 * on the TelephonyManager after the call starts. The label is built in invalidateAll from the call
 * type and optionally the contact name, and is rebuilt only after onChanged sets needsLabelUpdate.
 */
package org.sollerel.BelraRo.widget.w;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.InteractionMode;
import org.sollerel.BelraRo.widget.WidgetItem;
import org.sollerel.BelraRo.widget.WidgetUpdateListener;
import app.widget.draw.ColorKind;
import app.widget.draw.TextFitState;
import app.widget.settings.CheckBoxSetting;
import app.widget.settings.ContactSetting;
import androidx.core.content.PermissionChecker;
import androidx.core.app.ActivityCompat;

public class WButtonPhone extends BaseWidget implements WidgetUpdateListener {
	public ContactSetting numberSetting;
	public CheckBoxSetting showContactSetting;
	public ContactSetting callTypeSetting;
	public CheckBoxSetting backgroundCallSetting;

	/**
	 * Indexed by the CallMode ordinal: dial, call, loud call.
	 */
	public final static int[] phoneLabelIds = { R.string.wButtonPhoneDial, R.string.wButtonPhoneCall, R.string.wButtonPhoneCallLoud };

	/**
	 * Starts true so the first invalidateAll builds the label; until then labels[0] is null and
	 * onDraw skips the text.
	 */
	public boolean needsLabelUpdate = true;
	public final TextFitState buttonPaint = new TextFitState();

	public final String[] labels = new String[1];

	public WButtonPhone(Context c) {
		super(c, 8, 3);
	}

	@Override
	public final void onUpdate() {
		try {
			MainActivity.launched();
			Uri phoneNumber = Uri.parse("tel:" + numberSetting.phone);
			// Identity comparison with the enum constant selected in the settings.
			if (callTypeSetting.name2 == CallMode.C_DIAL) {
				Intent intentDialer = new Intent(Intent.ACTION_DIAL);
				intentDialer.setData(phoneNumber);
				getContext().startActivity(intentDialer);
			} else {
				// Both permissions must be granted; if either is denied, the else branch requests
				// both.
				if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					Intent intentCall = new Intent(Intent.ACTION_CALL);
					// The speakerphone extra is only added on API 29 (Q) and later; on older
					// versions loud mode places an ordinary call but still registers the
					// call-state listener below.
					if (callTypeSetting.name2 == CallMode.C_CALL_LOUD && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						intentCall.putExtra("android.telecom.extra.START_CALL_WITH_SPEAKERPHONE", true);
						intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					intentCall.setData(phoneNumber);
					getContext().startActivity(intentCall);
					// Registration happens only on the direct-call path, never for dial mode.
					if ((callTypeSetting.name2 == CallMode.C_CALL_LOUD) || backgroundCallSetting.checked) {
						TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
						// If the telephony service is unavailable, the call still starts but no
						// listener is attached.
						if (telephonyManager != null) {
							PhoneStateListener phoneStateListener = new CallStateListener(this, telephonyManager);
							telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
						}
					}
				} else {
					String[] permissions = new String[]{android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_PHONE_STATE};
					// The context is cast to Activity; a non-activity context would throw here and
					// end in the catch below, with request code 0.
					ActivityCompat.requestPermissions((Activity) getContext(), permissions, 0);
				}
			}
		} catch (Throwable t) {
			Logger.logErrorWithException("Error in WButtonPhone clicked()", t);
		}
	}

	@Override
	public final void onChanged(WidgetItem item) {
		// The flag must be set before calling invalidateAll, otherwise the label would not be
		// rebuilt. The background option is enabled only for the two call modes.
		needsLabelUpdate = true;
		invalidateAll();
		backgroundCallSetting.setCheckboxEnabled(callTypeSetting.name2 != CallMode.C_DIAL);
	}

	@Override
	public final ArrayList createDefaultSettings() {
		ArrayList r = buildSettings(true, true, 50);
		r.add(null);
		r.add((numberSetting = new ContactSetting()));
		numberSetting.listener = this;
		r.add((showContactSetting = new CheckBoxSetting(R.string.widgetSettingsButtonPhoneShowContactName, 0, "showContactName", true)));
		showContactSetting.listener = this;
		r.add((callTypeSetting = new ContactSetting("callType", R.string.widgetSettingsButtonPhoneCallType, 0, new int[]{ R.string.widgetSettingsButtonPhoneCTypeDial, R.string.widgetSettingsButtonPhoneCTypeCall, R.string.widgetSettingsButtonPhoneCTypeCallLoud }, CallMode.C_DIAL)));
		callTypeSetting.listener = this;
		// No listener is attached here, because this checkbox does not affect the label.
		r.add(backgroundCallSetting = new CheckBoxSetting(R.string.widgetSettingsButtonPhoneCallBackground, 0, "backgroundCall", false));
		return r;
	}

	@Override
	public final void invalidateAll() {
		if (needsLabelUpdate) {
			// Example: with call mode C_CALL (ordinal 1), showContact checked and name2 equal to
			// "Home", the label is the call text followed by a space and "Home".
			String label = getResources().getString(phoneLabelIds[((CallMode) callTypeSetting.name2).ordinal()]);
			// name2 is cast to String; an empty name leaves the label as the plain call text.
			if (showContactSetting.checked && !((String) numberSetting.name2).isEmpty()) {
				label = new StringBuilder(label).append(" ").append((String) numberSetting.name2).toString();
			}
			labels[0] = label;
			invalidate();
			needsLabelUpdate = false;
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (labels[0] != null) {
			style.drawTextLines(
					canvas, 0, 0, getWidth(), getHeight(), buttonPaint, 0, ColorKind.NORMAL, labels);
		}
	}

	@Override
	public InteractionMode getInteractivity() {
		// This button always requires a long click, regardless of settings.
		return InteractionMode.INTER_CLICK_LONG;
	}
}
