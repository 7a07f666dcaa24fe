/*
 * Each execute call runs one request round against the gate on its own thread. The state lives on
 * the activity: authTicket, controls, comment, isActive, filename and md5 are read and written on
 * the worker thread, while every change to views or activity state is posted to the main looper
 * through handler. A ticket is fetched only when the activity has none, and a ticket returned in
 * any gate response replaces it, so later steps reuse it. Step 3 with controls sends a multipart
 * request with the file; any other call sends only the form fields. Errors end in fail.
 */
package org.sollerel.BelraRo.tracklog;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.sollerel.BelraRo.rest.apis.GateApi;
import org.sollerel.BelraRo.util.Logger;

/**
 * Talks to the flight server's upload gate for {@link SolleRelUploadActivity}, in a background
 * thread: step 1 gets a ticket for the file (its MD5) and the upload form; step 3 submits the
 * filled form with the IGC file. A valid submission stores the flight link in the Tracklogs
 * table and returns it (extra RESULT_SOLLEREL_URL); otherwise the form comes back with its
 * messages.
 */
public final class SolleRelUploadTask {
    /** The client key the gate knows the app by. */
    public static final String GATE_KEY = "belraro";

    // SolleRelUploadActivity's states
    static final int STATE_FILL_FORM = 2;

    public final SolleRelUploadActivity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public SolleRelUploadTask(SolleRelUploadActivity activity) {
        this.activity = activity;
    }

    public void execute(int step) {
        // Each call gets a fresh thread, and run builds a fresh Retrofit client against
        // activity.baseUrl.
        new Thread(() -> run(step), "SolleRelUpload").start();
    }

    private void run(int step) {
        try {
            GateApi api = new Retrofit.Builder()
                    .baseUrl(activity.baseUrl)
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(GateApi.class);

            if (activity.authTicket == null) {
                // The ticket request is keyed by GATE_KEY and the file's MD5; a missing body or
                // ticket fails with the gate's error message if there is one, else the HTTP code.
                Response<SolleRelUploadActivity.SeedResponse> seedResponse = api.getTicket(GATE_KEY, activity.md5).execute();
                SolleRelUploadActivity.SeedResponse seed = seedResponse.body();
                if (seed == null || seed.ticket == null) {
                    fail(seed != null && seed.error != null ? seed.error.message : "HTTP " + seedResponse.code());
                    return;
                }
                activity.authTicket = seed.ticket;
            }

            Map<String, String> params = new HashMap<>();
            params.put("ticket", activity.authTicket);
            Map<String, String> fields = new HashMap<>();
            if (activity.comment != null) {
                fields.put("comment", activity.comment);
            }
            fields.put("isActive", activity.isActive ? "Y" : "N");

            Response<ResponseBody> response;
            if (step == 3 && activity.controls != null) {
                String filePart = "file";
                // The file control names the multipart file part, "file" when there is none; with
                // several, the last one wins.
                for (SolleRelUploadActivity.ControlResponse control : activity.controls) {
                    if (control == null) {
                        continue;
                    }
                    if ("TYPE_FILE".equals(control.type)) {
                        filePart = control.name != null ? control.name : control.ident;
                    } else if ("TYPE_CHOOSE_MORE".equals(control.type) && control.options != null) {
                        // Selected option values are joined by commas: options a, b, c with a and
                        // c selected send "a,c"; with none selected an empty string is sent.
                        StringBuilder selected = new StringBuilder();
                        for (SolleRelUploadActivity.ControlOptionResponse option : control.options) {
                            if (option != null && option.selected) {
                                if (selected.length() > 0) {
                                    selected.append(',');
                                }
                                selected.append(option.value);
                            }
                        }
                        fields.put(fieldName(control), selected.toString());
                    } else if (control.value != null) {
                        fields.put(fieldName(control), String.valueOf(control.value));
                    }
                }
                File file = new File(activity.filename);
                MultipartBody.Part track = MultipartBody.Part.createFormData(filePart, file.getName(),
                        RequestBody.create(file, MediaType.get("application/octet-stream")));
                Map<String, RequestBody> parts = new HashMap<>();
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    // Every form field becomes its own text/plain part next to the file part.
                    parts.put(e.getKey(), RequestBody.create(e.getValue(), MediaType.get("text/plain")));
                }
                response = api.requestFlightMultipart(params, track, parts).execute();
            } else {
                response = api.requestFlightForm(params, fields).execute();
            }

            ResponseBody body = response.body();
            // A non-2xx status or an empty body fails with the status code.
            if (!response.isSuccessful() || body == null) {
                fail("HTTP " + response.code());
                return;
            }
            // ControlsDeserializer is an inner class of the activity, so it is created through the
            // activity instance.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(SolleRelUploadActivity.ControlResponse[].class, activity.new ControlsDeserializer())
                    .create();
            SolleRelUploadActivity.Response result = gson.fromJson(body.string(), SolleRelUploadActivity.Response.class);
            if (result == null) {
                fail("empty response");
                return;
            }
            if (result.authTicket != null) {
                activity.authTicket = result.authTicket;
            }
            // success false without an error object falls through to the form handling below.
            if (!result.success && result.error != null) {
                fail(result.error.message);
                return;
            }
            SolleRelUploadActivity.FormResponse form = result.form;
            // Only a valid form answering step 3 with a flight link completes the upload: the link
            // is stored, then the activity closes with RESULT_OK and the link.
            if (step == 3 && form != null && form.isValid && form.extinfo != null && form.extinfo.flightUrl != null) {
                String url = form.extinfo.flightUrl;
                SolleRelUploadActivity.insertTracklog(activity.filename, activity.md5, form.extinfo.flightId, url);
                handler.post(() -> {
                    Intent data = new Intent();
                    data.putExtra("RESULT_SOLLEREL_URL", url);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                });
                return;
            }
            if (form == null || form.controls == null) {
                fail("no form");
                return;
            }
            // Otherwise the returned controls replace the activity's, and the form is rebuilt for
            // the user to fill.
            handler.post(() -> {
                activity.controls = form.controls;
                activity.state = STATE_FILL_FORM;
                activity.rebuildControls();
                activity.updateViewState();
            });
        } catch (IOException | JsonParseException | IllegalArgumentException e) {
            Logger.logErrorWithException("SolleRel upload", e);
            fail(e.getMessage());
        }
    }

    private static String fieldName(SolleRelUploadActivity.ControlResponse control) {
        // The control's name is used when present, else its ident.
        return control.name != null ? control.name : control.ident;
    }

    private void fail(String message) {
        // String.valueOf lets a null message be logged as "null"; the view still gets the message
        // as it is.
        Logger.logErrorTagged("SolleRelUpload", String.valueOf(message));
        handler.post(() -> {
            // The message is kept in progressText as well as shown, and the progress bar is
            // hidden.
            activity.progressText = message;
            activity.tvProgress.setText(message);
            activity.pbProgress.setVisibility(View.GONE);
        });
    }
}
