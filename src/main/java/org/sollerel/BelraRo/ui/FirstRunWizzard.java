package org.sollerel.BelraRo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.ChooseGliderActivity;

/**
 * The first-run screens StartupActivity opens: a welcome page, then the glider page
 * (ChooseGliderActivity in wizard mode, which answers 1 for "next" and 2 for "previous").
 * At the end, or when the pilot closes the wizard, the flight screen opens.
 */
public class FirstRunWizzard extends BaseActivity {
    public static final String EXTRA_IN_WIZZARD = "extra-in-wizzard";
    public static final int REQUEST_GLIDER = 1;
    public static final int RESULT_NEXT = 1;
    public static final int RESULT_PREVIOUS = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.applyDefaultOrientation(this);
        setContentView(R.layout.frw_intro);
        Button next = findViewById(R.id.btnNext);
        next.setOnClickListener(v -> openGliderPage());
        Button previous = findViewById(R.id.btnPrev);
        previous.setOnClickListener(v -> onBackPressed());
    }

    public final void openGliderPage() {
        Intent intent = new Intent(this, ChooseGliderActivity.class);
        intent.putExtra(EXTRA_IN_WIZZARD, true);
        startActivityForResult(intent, REQUEST_GLIDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_GLIDER)
            return;
        if (resultCode == RESULT_PREVIOUS)
            return; // back on the welcome page
        // the last page was passed, or the pilot closed the wizard there
        finishWizzard();
    }

    /** Ends the wizard and opens the flight screen. */
    public final void finishWizzard() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.frwCloseWizzardTitle);
        builder.setMessage(R.string.frwCloseWizzardMessage);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.dlgYes, (dialog, which) -> finishWizzard());
        builder.setNegativeButton(R.string.dlgNo, (dialog, which) -> dialog.dismiss());
        builder.show();
    }
}
