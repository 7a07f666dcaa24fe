/*
 * Drives the app's Android components through the platform's own entry points under Robolectric:
 * the Files app's queries on the documents provider, a broadcast that hands a file to
 * FileCopyReceiver through SenderFiles, a provider of the sending app, and the firing of a
 * PendingIntent that carries an activity recognition result. The test that needs a clean start
 * calls Start.returningUser, and the @After step stops any tracking.
 */
package org.sollerel.BelraRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.OpenableColumns;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.MainActivity;

/** The app's system parts as Android calls them: the documents provider, the file copy receiver, the activity recognition. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.HostContext.class)
public class ComponentsTest {
    /**
     * The authority of the app's documents provider; every document URI below is built from it.
     */
    private static final String DOCUMENTS = "org.sollerel.BelraRo.allfiles";

    /**
     * TrackService.instance is static and outlives a test, so a tracking started here is stopped
     * before the next test.
     */
    @After
    public void stop() {
        if (TrackService.instance != null) TrackService.instance.stopTracking();
    }

    @Test
    public void documentsProviderListsTracklogsAndCreatesAFileThere() throws Exception {
        Application app = Start.returningUser();
        Files.writeString(new File(AppConfig.getSubdir("Tracklogs"), "flight.igc").toPath(), "AXCT001\n");
        ContentResolver resolver = app.getContentResolver();
        // the Files app (its queries in the Bundle form, as DocumentsUI asks): the provider's root, its folders, then Tracklogs
        String tracklogs;
        // Only the first root is used; its document_id is the folder in which child looks up
        // Tracklogs.
        try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(DOCUMENTS), null, (Bundle) null, null)) {
            assertTrue(roots.moveToFirst());
            tracklogs = child(resolver, roots.getString(roots.getColumnIndexOrThrow("document_id")), "Tracklogs");
        }
        try (Cursor doc = resolver.query(DocumentsContract.buildDocumentUri(DOCUMENTS, child(resolver, tracklogs, "flight.igc")), null, (Bundle) null, null)) {
            assertTrue(doc.moveToFirst());
            assertEquals("application/igc", doc.getString(doc.getColumnIndexOrThrow(Document.COLUMN_MIME_TYPE)));
        }

        // The new document named copy.igc must come out as a file of that name in the folder that
        // getSubdir answers, holding the written bytes, and deleting the URI must remove that
        // file.
        Uri created = DocumentsContract.createDocument(resolver, DocumentsContract.buildDocumentUri(DOCUMENTS, tracklogs), "application/igc", "copy.igc");
        try (OutputStream out = resolver.openOutputStream(created)) {
            out.write("AXCT002\n".getBytes(StandardCharsets.US_ASCII));
        }
        File file = new File(AppConfig.getSubdir("Tracklogs"), "copy.igc");
        assertEquals("AXCT002\n", Files.readString(file.toPath()));
        assertTrue(DocumentsContract.deleteDocument(resolver, created));
        assertFalse(file.exists());
    }

    /** The document id of the child of a folder that shows the name. */
    private static String child(ContentResolver resolver, String parent, String name) {
        // Lists the folder's children and returns the id of the first whose display name equals
        // name exactly; no match fails the test with an AssertionError naming both.
        try (Cursor rows = resolver.query(DocumentsContract.buildChildDocumentsUri(DOCUMENTS, parent), null, (Bundle) null, null)) {
            while (rows.moveToNext()) {
                if (name.equals(rows.getString(rows.getColumnIndexOrThrow(Document.COLUMN_DISPLAY_NAME))))
                    return rows.getString(rows.getColumnIndexOrThrow(Document.COLUMN_DOCUMENT_ID));
            }
        }
        throw new AssertionError(name + " not listed in " + parent);
    }

    @Test
    public void copiedFileLandsInItsFolderAndAPathOutsideIsRefused() throws Exception {
        Application app = Start.returningUser();
        File source = File.createTempFile("sent", ".txt");
        Files.writeString(source.toPath(), "AC D\nAN EAST CTR\n");
        // Registers SenderFiles under its authority so that the receiver's content resolver can
        // open the sender's URIs.
        Robolectric.setupContentProvider(SenderFiles.class, SenderFiles.AUTHORITY);
        // another app hands a file to the receiver that the manifest declares, with its name
        app.sendBroadcast(new Intent().setClassName(app, FileCopyReceiver.class.getName()).setData(SenderFiles.uri(source, "alps.txt")));
        // The second name climbs four folders up; the last assertion checks that nothing appears
        // at that path resolved from Airspaces.
        app.sendBroadcast(new Intent().setClassName(app, FileCopyReceiver.class.getName()).setData(SenderFiles.uri(source, "../../../../outside.txt")));
        File copied = new File(AppConfig.getDirectory("Airspaces"), "alps.txt");
        assertTrue(Start.runUntil(copied::exists, Duration.ofSeconds(5)));
        // Waiting on the first copy alone could end before the second broadcast is handled, so the
        // looper runs another 500 ms before the absence is checked.
        Start.run(Duration.ofMillis(500));
        assertEquals("AC D\nAN EAST CTR\n", Files.readString(copied.toPath()));
        assertFalse(new File(AppConfig.getDirectory("Airspaces"), "../../../../outside.txt").exists());
    }

    /** The sending app's provider: a file under the name that the sender gives it. */
    public static class SenderFiles extends ContentProvider {
        static final String AUTHORITY = "org.example.sender.files";

        /**
         * The file is addressed by its absolute path and the offered name travels in the name
         * query parameter, so the name the receiver sees can differ from the file's own, as in the
         * ../ case.
         */
        static Uri uri(File file, String name) {
            return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).appendQueryParameter("name", name).build();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with the name from the URI and the file's length, whatever projection or
            // selection is asked.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getQueryParameter("name"), new File(uri.getPath()).length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the file at the URI's path read-only; a missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        /**
         * The writing calls change nothing and answer null or 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void recognisedActivityReachesTheFlightModel() throws Exception {
        Application app = Start.returningUser();
        Start.open(new Intent(app, MainActivity.class));
        // Two seconds of the looper after opening MainActivity must leave TrackService.instance
        // with its activityIntent set, or the send below fails.
        Start.run(Duration.ofSeconds(2));
        // Play services fires the PendingIntent that TrackService registered, its result put in as bytes
        ActivityRecognitionResult result = new ActivityRecognitionResult(
                new DetectedActivity(DetectedActivity.ON_FOOT, 85), System.currentTimeMillis(), SystemClock.elapsedRealtime());
        Intent fillIn = new Intent();
        // The result is serialized into the fill-in intent under the extra key that Play services
        // uses when it delivers a result, so the receiving code reads it as it would a real
        // recognition.
        SafeParcelableSerializer.serializeToIntentExtra(result, fillIn, "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");
        TrackService.instance.activityIntent.send(app, 0, fillIn);
        // runUntil steps the looper 100 ms at a time for up to 5 s until the fix processor reports
        // ON_FOOT; the confidence 85 must arrive with it.
        assertTrue(Start.runUntil(() -> TrackService.fixProcessor.activityType.get() == DetectedActivity.ON_FOOT, Duration.ofSeconds(5)));
        assertEquals(85, TrackService.fixProcessor.activityConfidence.get());
    }
}
