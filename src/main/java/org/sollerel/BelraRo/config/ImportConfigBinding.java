/*
 * Holds the views of the import_config layout, each looked up once by id. The import screen uses
 * them to switch between its parsing, parse-error, mode-choice and done sections and to read the
 * chosen import mode. Both inflate overloads create the layout and end in bind, which wraps an
 * existing root through the private constructor.
 */
package org.sollerel.BelraRo.config;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.sollerel.BelraRo.R;

/** View binding of layout import_config (written by hand, as ViewBinding would generate it). */
public final class ImportConfigBinding {
    private final LinearLayout rootView;
    public final LinearLayout importConfigParsing;
    public final LinearLayout importConfigParsingError;
    public final Button importConfigParsingErrorBtn;
    public final LinearLayout importConfigParsed;
    public final RadioGroup importMode;
    public final RadioButton overwriteAll;
    public final RadioButton overwritePages;
    public final RadioButton addPages;
    public final Button importConfigCancel;
    public final Button importConfigImport;
    public final LinearLayout importConfigDone;
    public final Button importConfigDoneBtn;

    /**
     * findViewById returns null for an id absent from the layout; these lookups are not checked,
     * so such a field stays null.
     */
    private ImportConfigBinding(LinearLayout rootView) {
        this.rootView = rootView;
        importConfigParsing = rootView.findViewById(R.id.importConfigParsing);
        importConfigParsingError = rootView.findViewById(R.id.importConfigParsingError);
        importConfigParsingErrorBtn = rootView.findViewById(R.id.importConfigParsingErrorBtn);
        importConfigParsed = rootView.findViewById(R.id.importConfigParsed);
        importMode = rootView.findViewById(R.id.importMode);
        overwriteAll = rootView.findViewById(R.id.overwriteAll);
        overwritePages = rootView.findViewById(R.id.overwritePages);
        addPages = rootView.findViewById(R.id.addPages);
        importConfigCancel = rootView.findViewById(R.id.importConfigCancel);
        importConfigImport = rootView.findViewById(R.id.importConfigImport);
        importConfigDone = rootView.findViewById(R.id.importConfigDone);
        importConfigDoneBtn = rootView.findViewById(R.id.importConfigDoneBtn);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ImportConfigBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater only so the root gets the parent's layout params.
     * Attaching is done by addView, which needs a non-null parent when attachToParent is true.
     */
    public static ImportConfigBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.import_config, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ImportConfigBinding bind(View rootView) {
        // The root must be a LinearLayout, else the cast throws ClassCastException.
        return new ImportConfigBinding((LinearLayout) rootView);
    }
}
