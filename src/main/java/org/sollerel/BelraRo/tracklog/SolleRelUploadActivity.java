/*
 * Runs a staged upload of one track log file, identified by the filename and md5 intent extras,
 * through SolleRelUploadTask. A fresh start sets the loading state and executes the task with 1;
 * the submit button switches to submitting and executes it with 3. Server replies map via Gson
 * onto the nested response classes. rebuildControls turns the controls array into views registered
 * by ident in controlViews, then applies alternative visibility. The state, ticket, comment and
 * controls survive recreation through the saved bundle. insertTracklog records an upload in the
 * Tracklogs table.
 */
package org.sollerel.BelraRo.tracklog;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;

public class SolleRelUploadActivity extends BaseActivity {
	/**
	 * LOADING and SUBMITTING show the progress panel and FILL_FORM shows the form; STATE_NONE
	 * changes neither in updateViewState.
	 */
	public static final int STATE_NONE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_FILL_FORM = 2;
	private static final int STATE_SUBMITTING = 3;
	
	/**
	 * Uses SQLite REPLACE, so a row that conflicts on a unique constraint of Tracklogs is
	 * overwritten instead of causing an error.
	 */
	public static void insertTracklog(String filename, 
			String md5, int flightId, String sollerelUrl) 
	{		
		String flightIdString = String.valueOf(flightId);
		SQLiteDatabase db = PlacesPaymentsDb.openDatabase();
		try {
			db.beginTransaction();
			try {
				String query = "replace into Tracklogs(Filename,MD5,SolleRelURL,SolleRelFlightId) values (?,?,?,?)";
				// A null URL is stored as an empty string and the flight id as its decimal text.
				db.execSQL(query, new String[] {filename, md5, sollerelUrl == null ? "" : sollerelUrl, flightIdString});
				db.setTransactionSuccessful();
			} catch(RuntimeException e) {
				Logger.logErrorException(e);
			} finally {
				db.endTransaction();
			}
		} catch (Throwable t) {
			// Failures opening or ending the transaction are only logged; the outer finally closes
			// the database in every case.
			Logger.logVerboseException(t);
		} finally {
			PlacesPaymentsDb.closeDatabase();
		}
	}
	
	public String baseUrl;
	
	public String filename;
	public String md5; 
	public String comment;
	public boolean isActive;
	
	
	/**
	 * progressText and authTicket are kept only so they can be written to and restored from the
	 * saved bundle.
	 */
	public String progressText;
	public int state = STATE_NONE;
	public String authTicket;
	/**
	 * Must be non-null before rebuildControls, which iterates it twice.
	 */
	public ControlResponse[] controls;
	
	public LayoutInflater inflater;
	
	public View progressView;
	public TextView tvProgress;
	public ProgressBar pbProgress;
	public View formView;
	
	/**
	 * Maps a control's ident to the group view built for it, so updateAlternatives can show or
	 * hide other controls.
	 */
	public HashMap controlViews;
	
	public SolleRelUploadTask uploadTask;
	
	/**
	 * Gson matches these field names to JSON keys, so renaming a field silently leaves it at its
	 * default.
	 */
	public static class Response implements DontObfuscate {
		boolean success;
		ErrorResponse error;
		AuthDataResponse authData;
		FormResponse form;
		String authTicket;
	}
	
	public static class ControlOptionResponse implements DontObfuscate {
		String value;
		String text;
		boolean selected;
		
		/**
		 * Spinner adapters and other string conversions show the option's text, which may be null.
		 */
		@Override
		public final String toString() {
			return text;
		}
	}
	
	public static class ControlMessageResponse implements DontObfuscate {
		String label;
		String code;
		String subCode;
		String type;
	}
	
	public static class ControlResponse implements DontObfuscate {
		String ident;
		String type;
		String[] alternatives;
		boolean isRequired;
		String label;
		String name;
		String emptyValueLabel;
		ControlOptionResponse[] options;
		ControlMessageResponse[] messages;
		
		/**
		 * Holds "Y"/"N" for logical controls, a String for text, or the single option's value for
		 * a one-option choice; null counts as unset in updateAlternatives.
		 */
		Object value;
		boolean checked;
		boolean isValid;
	}
	
	
	public static class AuthDataResponse implements DontObfuscate {
		String firstName;
		String lastName;
		boolean isLogged;
		String username;
	}
	
	public static class FormResponse implements DontObfuscate {
		boolean isValid;
		String id;
		ControlResponse[] controls;
		ExtinfoResponse extinfo;
	}
	
	public static class ExtinfoResponse implements DontObfuscate {
		String flightUrl;
		int flightId;
	}
	
	public static class SeedResponse implements DontObfuscate {
		ErrorResponse error;
		String ticket;
	}
	
	public static class ErrorResponse implements DontObfuscate {
		String message;
		int code;
	}
	
	/**
	 * Turns a JSON object whose values are controls into an array in the object's entry order,
	 * ignoring the keys.
	 */
	public class ControlsDeserializer implements JsonDeserializer<ControlResponse[]> {

		@Override
		public ControlResponse[] deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context)
				throws JsonParseException
		{
			JsonObject obj = json.getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> entrySet = obj.entrySet();
            Iterator it = entrySet.iterator();
            ControlResponse[] responses = new ControlResponse[entrySet.size()];
            for (int i = 0; i < responses.length && it.hasNext(); i++) {
            	Map.Entry<String, JsonElement> e = (Map.Entry<String, JsonElement>)it.next();
            	try {
            		// An entry that fails to parse is logged and its slot in the array stays null.
            		responses[i] = context.deserialize(e.getValue(), ControlResponse.class);
            	} catch (JsonParseException err) {
            		Logger.logErrorWithException(
            				String.format("Invalid control response: %s:%s", e.getKey(), e.getValue().toString()), 
            				err);
            	} catch (IllegalStateException err) {
            		Logger.logErrorWithException(
            				String.format("Invalid control response: %s:%s", e.getKey(), e.getValue().toString()), 
            				err);
            	}
            }
            
            return responses;
		}
		
	}
	
	/**
	 * Adds a vertical group to the parent. Messages go into the group when
	 * messagesInGroup is set, otherwise directly into the parent.
	 */
	public final LinearLayout createMessageGroup(ViewGroup parent, 
			ControlMessageResponse[] messages, String label, boolean messagesInGroup) 
	{
		// Both branches need the label view inside the group. When messagesInGroup is false, the
		// messages are added to the parent before the group, so they appear above the label.
		LinearLayout group = new LinearLayout(this);
		group.setOrientation(LinearLayout.VERTICAL);
		ViewGroup container = messagesInGroup ? group : parent;
		
		if (messages != null) {
			for (ControlMessageResponse m : messages) {
				TextView messageField = new TextView(this);
				messageField.setText(m.label == null ? "" : m.label);
				messageField.setTextAppearance(this, android.R.style.TextAppearance_Small);
				messageField.setTypeface(Typeface.DEFAULT_BOLD);
				// m.type must not be null here; any type other than "error" is drawn blue.
				if (m.type.equals("error")) {
					messageField.setTextColor(Color.rgb(160, 0, 0));
				} else {
					messageField.setTextColor(Color.rgb(0, 0, 160));
				}
				
				container.addView(messageField);
			}
		}
		
		if (label != null) {
			TextView lb = new TextView(this);
			lb.setText(label);
			lb.setTextAppearance(this, android.R.style.TextAppearance_Small);
			lb.setTypeface(Typeface.DEFAULT_BOLD);
			lb.setTextColor(Color.rgb(160, 160, 160));
			lb.setPadding(5, 10, 5, 2);
			group.addView(lb);
		}
		
		parent.addView(group);
		return group;
	}
	
	/**
	 * Discards all previous control views and rebuilds the form from controls, one group per
	 * control type. A second pass applies alternatives, because a control may reference views
	 * created after it.
	 */
	public final void rebuildControls() {
		if (controlViews == null) {
			controlViews = new HashMap();
		} else {
			controlViews.clear();
		}
		
		ViewGroup formContainer = (ViewGroup)findViewById(R.id.flightFormContainer);
		formContainer.removeAllViews();
		for (ControlResponse control : controls) {
			ViewGroup view = null;
			String errorMessage = null;
			
			// Picks the first message with a label, else its code, else the generic string. For
			// example, messages [{code "A"}, {label "B"}] give "A", because the loop stops at the
			// first hit.
			if (!control.isValid) {
				if (control.messages != null)
				for (int i = 0; errorMessage == null && i < control.messages.length; i++) {
					ControlMessageResponse m = control.messages[i];
					if (m.label != null)
						errorMessage = m.label;
					else if (m.code != null)
						errorMessage = m.code;						
				}
				
				if (errorMessage == null) 
					errorMessage = getString(R.string.invalidValue);
			}
			
			if (control.type.equals("TYPE_LOGICAL")) {
				LinearLayout ll = createMessageGroup(formContainer, control.messages, null, true);
				view = ll;
				
				CheckBox cb = new CheckBox(this);
				cb.setText(control.label == null ? "" : control.label);
				// Sets the value from checked, so a logical control never has a null value after a
				// rebuild.
				control.value = control.checked ? "Y" : "N";
				cb.setChecked(control.checked);
				ControlCheckedListener listener = new ControlCheckedListener();
				listener.response = control;
				cb.setOnCheckedChangeListener(listener);
				if (errorMessage != null) cb.setError(errorMessage);
				
				ll.addView(cb);
			}
			
			else if (control.type.equals("TYPE_TEXT")) {
				LinearLayout ll = createMessageGroup(formContainer, control.messages, control.label, true);
				view = ll;
				
				EditText textField = new EditText(this);		
				// A non-String value, such as one restored as another JSON type, shows as empty.
				String value = control.value instanceof String ? (String)control.value : "";
				textField.setText(value);
				ControlTextWatcher textWatcher = new ControlTextWatcher();
				textWatcher.response = control;
				textWatcher.editText = textField;
				textField.addTextChangedListener(textWatcher);
				if (errorMessage != null) textField.setError(errorMessage);
				
				ll.addView(textField);
			}
			
			else if (control.type.equals("TYPE_CHOOSE_ONE") && control.options != null &&
					control.options.length == 1)
			{
				// A choice with one option is selected automatically and shown as plain text. Its
				// messages go into formContainer rather than the group, and a null option value
				// leaves only the label.
				control.value = control.options[0].value;
				ViewGroup currentPanel = createMessageGroup(formContainer, control.messages, control.label, false);
				view = currentPanel;
				
				if (control.value != null) {
					TextView selection = new TextView(this);
					selection.setText(control.options[0].text);
					selection.setTextAppearance(this, R.style.FormValue);
					if (errorMessage != null) selection.setError(errorMessage);
					currentPanel.addView(selection);
				}
			}
			
			else if (control.type.equals("TYPE_CHOOSE_ONE") && control.options != null) {
				LinearLayout ll = createMessageGroup(formContainer, control.messages, control.label, true);
				view = ll;
				
				Spinner chooser = new Spinner(this);
				ControlOptionAdapter adapter = new ControlOptionAdapter(this, this, control.options);
				chooser.setAdapter(adapter);
				ControlSpinnerListener listener = new ControlSpinnerListener(this);
				listener.response = control;
				chooser.setOnItemSelectedListener(listener);
				
				// Preselects the first option flagged selected, skipping null entries; with none
				// flagged the spinner keeps its default position.
				for (int i = 0; i < control.options.length; i++) {
					if (control.options[i] == null) continue;
					
					if (control.options[i].selected) {
						chooser.setSelection(i);
						break;
					}						
				}

				// The error is attached to an empty TextView placed beside the spinner. Weight 1
				// on the spinner and 0 on the error view lets the spinner take the remaining
				// width.
				if (errorMessage != null) {
					LinearLayout spacer = new LinearLayout(this);
					spacer.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					spacer.setOrientation(LinearLayout.HORIZONTAL);

					TextView error = new TextView(this);
					error.setText("");
					error.setTextAppearance(this, R.style.FormValue);
					error.setError(errorMessage);
					error.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.FILL_PARENT, 0));

					chooser.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.FILL_PARENT, 1));
					spacer.addView(chooser);
					spacer.addView(error);
					ll.addView(spacer);
				} else {
					ll.addView(chooser);
				}
			}
					
			else if (control.type.equals("TYPE_CHOOSE_MORE")) {
				LinearLayout ll = createMessageGroup(formContainer, control.messages, control.label, true);
				view = ll;
				
				if (control.options != null)
				{
					for (int i = 0; i < control.options.length; i++) {
						CheckBox cb = new CheckBox(this);
						cb.setText(control.options[i].text == null ? "" : control.options[i].text);
						cb.setChecked(control.options[i].selected);
						ControlCheckListener listener = new ControlCheckListener();
						listener.option = control.options[i];
						cb.setOnCheckedChangeListener(listener);
						ll.addView(cb);
						// Only the first checkbox carries the control's error marker.
						if (i == 0 && errorMessage != null) cb.setError(errorMessage);
					}
				}
			}
			
			// file controls get no view in the form
			else if (control.type.equals("TYPE_FILE")) {}
			
			else {
				// Unknown types get no view, so they are absent from controlViews.
				Logger.logVerbose("Invalid control type: " + control.type);
			}
			
			if (view != null)
				controlViews.put(control.ident, view);
		}
		
		for (ControlResponse c : controls) {
			updateAlternatives(c);
		}
	}
	
	/**
	 * Each view named in alternatives is visible only while this control's value is null. For
	 * example, a logical control always holds "Y" or "N" after a rebuild, so its alternatives end
	 * up hidden.
	 */
	public final void updateAlternatives(ControlResponse control) {
		if (control.alternatives != null) {
			for (int i = 0; i < control.alternatives.length; i++) {
				View aView = (View)controlViews.get(control.alternatives[i]);
				if (aView == null) {
					Logger.logVerbose("Invalid alternative control ident=" + control.alternatives[i]);
				} else {
					aView.setVisibility(control.value == null ? View.VISIBLE : View.GONE);
				}
			}
		}
	}
	
	public final void updateViewState() { 
		switch (state) {
		case STATE_LOADING:
		case STATE_SUBMITTING:
			// Any other state value, including STATE_NONE, leaves both panels as they are.
			progressView.setVisibility(View.VISIBLE); 
			formView.setVisibility(View.GONE);
			break;
		case STATE_FILL_FORM:
			progressView.setVisibility(View.GONE); 
			formView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.initActivity(this);
		
		if (AppConfig.useDevApi.getValue())
			baseUrl = AppConfig.getServerUrl() + "api.dev/";
		else
			baseUrl = AppConfig.getServerUrl() + "api/";
		
		setContentView(R.layout.sollerel_upload);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		progressView = findViewById(R.id.progress);
		formView = findViewById(R.id.form);
		tvProgress = (TextView)findViewById(R.id.tvProgress);
		pbProgress = (ProgressBar)findViewById(R.id.pbProgress);
				
		((Button)findViewById(R.id.btnSubmit)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The state is set and the view updated before the task starts, so the progress
				// panel shows during submission.
				state = STATE_SUBMITTING;
				updateViewState();
				uploadTask.execute(3);
			}
		});
		
		filename = getIntent().getStringExtra("EXTRA_FILENAME");
		md5 = getIntent().getStringExtra("EXTRA_MD5");
		uploadTask = new SolleRelUploadTask(this);
		
		// On restore no task is executed; the form is rebuilt only in FILL_FORM, from the array
		// saved in onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.containsKey("state")) 
		{
			comment = savedInstanceState.getString("comment");
			isActive = savedInstanceState.getBoolean("isactive");
			authTicket = savedInstanceState.getString("authticket");
			state = savedInstanceState.getInt("state");
			progressText = savedInstanceState.getString("progress");
			if (state == STATE_FILL_FORM) {
				// Plain Gson suffices here because onSaveInstanceState wrote the array form, not
				// the keyed object that ControlsDeserializer reads.
				controls = (ControlResponse[]) new Gson().fromJson(
						savedInstanceState.getString("controls"), ControlResponse[].class);
				rebuildControls();
			}
		} else {
			Intent inIntent = getIntent();
			
			progressView.setVisibility(View.VISIBLE);
			formView.setVisibility(View.GONE);

			comment = inIntent.getStringExtra("EXTRA_COMMENT");
			// isActive defaults to true when the caller omits the extra.
			isActive = inIntent.getBooleanExtra("EXTRA_ISACTIVE", true);
			state = STATE_LOADING;

			uploadTask.execute(1);
		}
		
		updateViewState();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		AppConfig.onActivityResume(this);
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putString("progress", progressText);
		outState.putInt("state", state);
		outState.putString("comment", comment);
		outState.putBoolean("isactive", isActive);
		outState.putString("authticket", authTicket);
			
		Gson g = new Gson();
		// Null controls serialize as "null"; that text is only read back in FILL_FORM.
		outState.putString("controls", g.toJson(controls));		
		
		super.onSaveInstanceState(outState);
	}
}
