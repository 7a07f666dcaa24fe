/*
 * Fetches a translations update APK from the configured translations URL on a background thread
 * and saves it under the app's root directory. While it downloads, it posts the running byte count
 * to the UI through a Handler. When the download is done, it passes the file to the package
 * installer through a FileProvider URI. The activity finishes after either success or an
 * IOException, which goes to the error reporter.
 */
package org.sollerel.BelraRo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.ErrorReporter;

public class DownloadTranslationsUpdateActivity extends Activity {

    private Handler handler;
    private TextView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A saved state means the activity is being recreated, for example after rotation.
        // Finishing here keeps a second download from starting.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dv = mInflater.inflate(R.layout.download, null);
        progressView = (TextView)dv.findViewById(R.id.tvProgress);
        setContentView(dv);

        // The Handler is created on the UI thread, so the progress runnables posted from the
        // download thread update the TextView on the UI thread.
        handler = new Handler();
        new Thread(new DownloadTask()).start();
    }

    class DownloadTask implements Runnable {
        @Override
        public void run() {

            try {

                // The path is appended directly to the setting's value, so that value has to end
                // with a separator.
                String apkurl = AppConfig.translationsUrlSetting.getValue() + "index.php?page=downloadapk";
                URL url = new URL(apkurl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(true);
                c.connect();

                final int read_size = 10*1024;

                File dir = AppConfig.getRootDir(DownloadTranslationsUpdateActivity.this, null);
                // The file name is fixed, so each download overwrites the previous one.
                File rfile = new File(dir, "translations-update.apk");
                FileOutputStream f = new FileOutputStream(rfile);

                // write to file
                InputStream in = c.getInputStream();
                byte[] buffer = new byte[read_size];
                int len1 = 0;
                int bytes = 0;
                while ((len1 = in.read(buffer)) > 0) {
                    f.write(buffer, 0, len1);
                    bytes += len1;
                    // bytes changes inside the loop, so it cannot be captured directly.
                    // withBytesDone stores a snapshot in each posted runnable; for example, after
                    // three full 10240-byte reads it holds 30720.
                    handler.post(new Runnable() {
                        int bytesDone;
                        public Runnable withBytesDone(int d) {
                            bytesDone = d;
                            return this;
                        }
                        @Override
                        public void run() {
                            // Integer division truncates, so 30720 bytes shows as "30kb" and
                            // anything below 1024 bytes shows as 0.
                            progressView.setText(String.format("%s: %dkb",
                                    AppConfig.getString(R.string.downloadTranslationsUpdateDownloaded),
                                    bytesDone / 1024));
                        }
                    }.withBytesDone(bytes));
                }
                f.close();

                // run it
                Intent i = new Intent(Intent.ACTION_VIEW);
                // getUriForFile throws if no FileProvider with this package-derived authority
                // covers the file's directory.
                i.setDataAndType(FileProvider.getUriForFile(DownloadTranslationsUpdateActivity.this, getPackageName() + ".belraro.provider", rfile), "application/vnd.android.package-archive");
                // This grant lets the installer read the content URI; a raw file path would not be
                // readable by it.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i);

            } catch (IOException e) {

                ErrorReporter.report(e);

            }

            // This runs after both success and a reported IOException, so the screen always closes
            // once the task ends that way.
            DownloadTranslationsUpdateActivity.this.finish();

        }

    }
}
