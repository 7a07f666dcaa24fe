package org.sollerel.BelraRo.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import org.sollerel.BelraRo.AltSource;
import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.tracklog.ChooseIGCFileActivity;
import org.sollerel.BelraRo.util.Logger;

/**
 * The IGC replay source of the sensor settings: the pilot picks an IGC file of Tracklogs/
 * ({@link ChooseIGCFileActivity}); it becomes the replayed position and pressure source
 * (AppConfig.igcReplayFilename, testingGpsSource = IGC) and a running tracking restarts with it.
 */
public class IGCReplayActivity extends BaseActivity {

    public final ActivityResultLauncher<Intent> chooser = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                String path = result.getResultCode() == RESULT_OK && data != null ? data.getStringExtra("result") : null;
                if (path != null) {
                    startReplay(path);
                }
                finish();
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            chooser.launch(new Intent(this, ChooseIGCFileActivity.class));
        }
    }

    /** Replays the IGC file from now on. */
    public static void startReplay(String path) {
        Logger.logInfoTagged("IGCReplay", "Replaying " + path);
        AppConfig.igcReplayFilename.setValue(path);
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        TrackService service = TrackService.instance;
        if (service != null && service.isActive) {
            service.stopTracking();
            service.startTracking();
        }
    }
}
