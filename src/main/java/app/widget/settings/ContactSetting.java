/*
 * Holds one widget setting in either of two modes, chosen by the constructor: the enum
 * constructors set mode 1 and the no-argument one sets mode 0, and the Object fields change
 * meaning with the mode. In mode 1 the constructor filters the enum's constants into parallel
 * option and label lists. createView then shows a spinner that writes the chosen constant into
 * name2, and the value is saved as the constant's name. In mode 0 createView registers an
 * activity-result launcher, and a button starts the contact picker through PickerClickListener.
 * onContactPicked passes the name and number to setContact, which updates the fields, the text
 * views and the trash button. Mode 0 is saved as a JSON object holding fullName and phoneNumber
 * strings.
 */
package app.widget.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;

/**
 * A widget settings element holding either a phone contact (mode 0)
 * or an enum value chosen from a spinner (mode 1).
 */
public class ContactSetting extends WidgetItem {
    public int mode;
    // mode 0: phone number view, mode 1: label ids of the options
    public Object optionLabelIds;
    // mode 0: name view, mode 1: selectable enum values
    public Object options;
    // mode 0: phone number, mode 1: default value
    public Object phone;
    // mode 0: full name, mode 1: selected value
    public Object name2;
    // mode 0: trash button, mode 1: spinner
    public View actionView;
    public final int labelRes;

    /**
     * Keeps every constant of the enum as an option.
     */
    public ContactSetting(String id, int labelResId, int style, int[] labelIds, Enum value) {
        this(id, labelResId, style, labelIds, value, null);
    }

    /**
     * labelIds is read by each constant's position in the enum, not by its position among the kept
     * options, so it needs one entry per constant, excluded ones included. value must not be null,
     * because the enum class is taken from it. Example: constants A, B, C with labels la, lb, lc
     * and B excluded give options A, C and labels la, lc.
     */
    public ContactSetting(String id, int labelResId, int style, int[] labelIds, Enum value, Enum[] excluded) {
        super(id, style);

        mode = 1;
        options = new ArrayList();
        optionLabelIds = new ArrayList();

        labelRes = labelResId;
        phone = value;
        // phone keeps the default for loadSettings to fall back on, while name2 holds the current
        // selection.
        name2 = value;

        // getDeclaringClass rather than getClass, so constants with their own bodies still yield
        // the enum class.
        Enum[] enumConstants = (Enum[]) value.getDeclaringClass().getEnumConstants();

        int length = enumConstants.length;
        int index = 0;

        while (index < length) {
            Enum constant = enumConstants[index];
            boolean isExcluded = false;
            if (excluded != null) {
                for (Enum exc : excluded) {
                    // Exclusion compares by identity, which is exact for enum constants.
                    if (exc == constant) {
                        isExcluded = true;
                        break;
                    }
                }
            }

            if (!isExcluded) {
                ((ArrayList) options).add(constant);
                ((ArrayList) optionLabelIds).add(labelIds[index]);
            }
            index++;
        }
    }

    public ContactSetting() {
        super("contact");
        // Both strings start empty, and saveSettings writes them as an empty fullName and
        // phoneNumber.
        mode = 0;
        labelRes = R.string.widgetSettingsButtonPhoneNumber;
        name2 = "";
        phone = "";
    }

    @Override
    public final View createView(WidgetSettingsFragment frag) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(frag, "frag");
                ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
                // AndroidX only lets a fragment register for activity results before it moves past
                // CREATED, so this view has to be built early. Each call registers a new launcher
                // whose result goes to onContactPicked.
                ActivityResultLauncher<Intent> addWidgetLauncher = frag.registerForActivityResult(contract, result -> onContactPicked(frag.requireActivity(), result));
                FragmentActivity activity = frag.requireActivity();
                LinearLayout parentLayout = new LinearLayout(activity);
                parentLayout.setOrientation(1);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                TextView labelView = new TextView(activity);
                labelView.setText(labelRes);
                parentLayout.addView(labelView, params);
                LinearLayout contactLayout = new LinearLayout(activity);
                contactLayout.setOrientation(0);
                ImageButton imageButton = new ImageButton(activity);
                imageButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.contact_phone));
                // The argument order (launcher, activity) selects the contact-picking kind of
                // PickerClickListener.
                imageButton.setOnClickListener(new PickerClickListener(addWidgetLauncher, activity));
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-2, -2);
                params2.gravity = 17;
                params2.setMargins(10, 0, 10, 0);
                contactLayout.addView(imageButton, params2);
                TextView nameView = new TextView(activity);
                // The name and number views are kept in options and optionLabelIds so that
                // setContact can update them after a pick or a clear.
                options = nameView;
                nameView.setText((String) name2);
                TextView phoneView = new TextView(activity);
                optionLabelIds = phoneView;
                phoneView.setText((String) phone);
                LinearLayout textColumn = new LinearLayout(activity);
                textColumn.setOrientation(1);
                TextView nameText = (TextView) options;
                if (nameText != null) {
                    textColumn.addView(nameText);
                    TextView phoneText = (TextView) optionLabelIds;
                    if (phoneText != null) {
                        textColumn.addView(phoneText);
                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(-2, -2);
                        params3.gravity = 17;
                        contactLayout.addView(textColumn, params3);
                        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                        contactLayout.addView(new View(activity), params4);
                        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(-2, -2);
                        View trashButton = new ImageButton(activity);
                        // The trash button clears through setContact, which empties both fields,
                        // hides the button and notifies the listener.
                        actionView = trashButton;
                        ((ImageButton) trashButton).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.action_trash));
                        ((ImageButton) actionView).setOnClickListener(v -> setContact("", ""));
                        params5.setMargins(10, 0, 10, 0);
                        params5.gravity = 17;
                        contactLayout.addView(actionView, params5);
                        boolean hasName = ((String) name2).length() > 0;
                        boolean hasPhone = false;
                        if (!hasName) {
                            hasPhone = ((String) phone).length() > 0;

                        }
                        if (hasName || hasPhone) {
                            ((ImageButton) actionView).setVisibility(View.VISIBLE);
                        }
                        parentLayout.addView(contactLayout, new LinearLayout.LayoutParams(-1, -2));
                        return parentLayout;
                    } else Intrinsics.throwUninitializedPropertyAccessException("phoneView");
                } else Intrinsics.throwUninitializedPropertyAccessException("nameView");
                throw null;


                default:
                Context context = frag.requireActivity();
                TextView tv = new TextView(context);
                tv.setText(labelRes);
                Object obj2 = optionLabelIds;
                // Label resource ids are resolved against the current context each time the view
                // is built, one per kept option and in the same order as options.
                String[] optionLabels = new String[((ArrayList) obj2).size()];
                for(int i = 0; i < optionLabels.length; i++)
                    optionLabels[i] = context.getString(((Integer)((ArrayList) obj2).get(i)));
                ArrayAdapter<CharSequence> ad = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, optionLabels);
                ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                actionView = new AppCompatSpinner(context, null);
                ((AppCompatSpinner) actionView).setPromptId(labelRes);
                ((AppCompatSpinner) actionView).setAdapter(ad);
                AppCompatSpinner spinner = (AppCompatSpinner) actionView;
                Enum selected = (Enum) name2;
                int sel = 0;
                // Finds the current selection by equals. If it is not among the options, for
                // example because its constant was excluded, the spinner starts at the first
                // option.
                for (int i = 0; i < ((ArrayList) options).size(); i++)
                    if (((ArrayList) options).get(i).equals(selected)) {
                        sel = i;
                        break;
                    }
                spinner.setSelection(sel);
                ((AppCompatSpinner) actionView).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes options directly because the adapter was built from the
                        // parallel label list.
                        name2 = ((ArrayList) options).get(position);
                        notifyListener();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.VERTICAL);

                // With a positive style the label shares a horizontal row with the layout from
                // createLayout; otherwise it stands alone above the spinner.
                if (style > 0) {
                    RelativeLayout rl = createLayout(frag);
                    LinearLayout lll = new LinearLayout(context);
                    lll.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    lll.addView(tv, lp);
                    lll.addView(rl, lp);
                    ll.addView(lll);
                } else {
                    ll.addView(tv);
                }

                ll.addView(actionView);
                return ll;
        }
    }

    /** The selected value (mode 1: the enum constant chosen; mode 0: the contact's full name). */
    public Object getValue() {
        return name2;
    }

    /** Takes the name and number of the phone contact picked in the contacts app (mode 0). */
    public final void onContactPicked(Context context, ActivityResult result) {
        Intent data = result.getData();
        Uri uri = data != null ? data.getData() : null;
        // A cancelled pick, or a result without a URI, leaves the contact unchanged.
        if (result.getResultCode() != Activity.RESULT_OK || uri == null) {
            return;
        }
        // The URI points at an entry from the phone data list that PickerClickListener opens, so
        // it has name and number columns. Indexes 0 and 1 below follow this projection's order.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String fullName = cursor.getString(0);
                String number = cursor.getString(1);
                // Null columns become empty strings, because setContact calls length on both.
                setContact(fullName != null ? fullName : "", number != null ? number : "");
            }
        } catch (Exception e) {
            // A failed query is only logged, and the previous contact stays.
            Logger.logErrorWithException("Cannot read the picked contact", e);
        }
    }

    /** Sets the contact (mode 0), shows it and the trash button when it is not empty, and reports the change. */
    public final void setContact(String fullName, String number) {
        name2 = fullName;
        phone = number;
        // The instanceof and null checks let this run before createView has built the views; in
        // that case only the fields change.
        if (options instanceof TextView) {
            ((TextView) options).setText(fullName);
        }
        if (optionLabelIds instanceof TextView) {
            ((TextView) optionLabelIds).setText(number);
        }
        if (actionView != null) {
            actionView.setVisibility(fullName.length() > 0 || number.length() > 0 ? View.VISIBLE : View.GONE);
        }
        notifyListener();
    }

    @Override
    public final void loadSettings(JsonElement el) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(el, "el");
                try {
                    // The element must be a JSON object with both fields as strings. A missing
                    // field gives null here and then a NullPointerException, which is caught. The
                    // fields are set one at a time, so if fullName loads but phoneNumber fails,
                    // the new name stays with the old number.
                    JsonObject obj = (JsonObject) el;

                    String v = obj.getAsJsonPrimitive("fullName").getAsString();
                    Intrinsics.checkNotNullExpressionValue(v, "obj.getAsJsonPrimitive(\"fullName\").asString");

                    name2 = v;

                    v = obj.getAsJsonPrimitive("phoneNumber").getAsString();
                    Intrinsics.checkNotNullExpressionValue(v, "obj.getAsJsonPrimitive(\"phoneNumber\").asString");

                    phone = v;

                } catch (Throwable e) {
                    Logger.logErrorWithException("WSEditText(): Cannot load widget settings", e);
                    return;
                }
                return;

            default:
                try {
                    // The stored string is looked up as a constant name in the enum of the current
                    // selection. An unknown name throws and falls back to the default kept in
                    // phone.
                    name2 = Enum.valueOf(((Enum) this.name2).getDeclaringClass(), el.getAsString());
                } catch (Throwable e) {
                    Logger.logErrorWithException("WSEnumSpinner(): Cannot load widget settings", e);
                    name2 = (Enum) this.phone;
                }
                return;
        }
    }

    @Override
    public final JsonElement saveSettings() {
        switch (mode) {
            case 0:
                JsonObject contJson= new JsonObject();
                // The casts assume the mode 0 fields are strings, as set by the no-argument
                // constructor and by setContact.
                JsonPrimitive n = new JsonPrimitive((String) name2);
                contJson.add("fullName", n);
                n = new JsonPrimitive((String) phone);

                contJson.add("phoneNumber", n);
                return contJson;

            default:
                // name() is the exact form that Enum.valueOf in loadSettings accepts, so saved
                // values load back to the same constant.
                JsonPrimitive v = new JsonPrimitive(((Enum) name2).name());
                return v;
        }
    }
}
