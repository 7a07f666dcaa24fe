/*
 * Exposes the app's storage directories as documents through Android's DocumentsProvider API.
 * onCreate fills roots, which holds the app root directory plus at most one secondary external
 * files directory, and the parallel rootDocIds, then stores the ids of the Log, Tracklogs and
 * Tasks subdirectories. getDocIdForFile and getFileForDocId translate between files and ids built
 * from a root index and a relative path. includeFile turns one file into a cursor row, and the
 * query, open, create and delete callbacks are built on these three. The callbacks index roots and
 * the stored ids, so they need a successful onCreate.
 */
package org.sollerel.BelraRo;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import java.time.Instant;
import java.time.Period;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.sollerel.BelraRo.util.FileComparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.config.AppConfig;

public final class FsProvider extends DocumentsProvider {
  /**
   * Prefix of every document id and id of the only root row queryRoots returns; getFileForDocId
   * does not compare it.
   */
  public final String rootId = "root";
  /**
   * A root's list index is the number inside its document ids, so entries are only appended; index
   * 0 is the main root added first in onCreate.
   */
  public final ArrayList roots = new ArrayList();
  /**
   * Document ids of the roots, in the same order as roots; membership gives a directory the
   * localized root name and no create flag in includeFile.
   */
  public final ArrayList rootDocIds = new ArrayList();
  /**
   * Set at the end of onCreate; includeFile throws for any directory while these are unset.
   */
  public String logDocId;
  public String tracklogDocId;
  public String tasksDocId;
  /**
   * Used by queryRoots when the caller passes no projection; columns queryRoots does not add stay
   * null.
   */
  public static final String[] DEFAULT_ROOT_PROJECTION = {
      "root_id",
      "mime_types",
      "flags",
      "icon",
      "title",
      "summary",
      "document_id",
      "available_bytes"
  };
  /**
   * Used by the document queries when the caller passes no projection; includeFile fills each of
   * these columns.
   */
  public static final String[] DEFAULT_DOCUMENT_PROJECTION = {
      "document_id",
      "mime_type",
      "_display_name",
      "last_modified",
      "flags",
      "_size"
  };

  // document ids have the form <rootId>:<root index>/<path relative to that root>
  public final String getDocIdForFile(File file) {
    // Takes the first root whose absolute path is a string prefix of the file's path. With
    // roots[0] at /s/files, the file /s/files/Log/a.log gives root:0/Log/a.log, and /s/files
    // itself gives root:0/. A file outside every root raises FileNotFoundException, rethrown
    // unchecked.
    try {
      String path = file.getAbsolutePath();
      ArrayList roots = this.roots;
      int size = roots.size();
      for (int i = 0; i < size; i++) {
        String rootPath = ((File) roots.get(i)).getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(path, "path");
        Intrinsics.checkNotNullExpressionValue(rootPath, "rootPath");
        if (path.startsWith(rootPath)) {
          String relativePath;
          if (Intrinsics.areEqual(rootPath, path)) {
            relativePath = "";
          } else if (rootPath.endsWith("/")) {
            relativePath = path.substring(rootPath.length());
            Intrinsics.checkNotNullExpressionValue(relativePath, "this as java.lang.String).substring(startIndex)");
          } else {
            // Skips the separator after the root so the id holds a path relative to that root.
            relativePath = path.substring(rootPath.length() + 1);
            Intrinsics.checkNotNullExpressionValue(relativePath, "this as java.lang.String).substring(startIndex)");
          }

          StringBuilder docId = new StringBuilder();
          docId.append(this.rootId);
          docId.append(":");
          docId.append(i);
          docId.append("/");
          docId.append(relativePath);
          return docId.toString();
        }
      }

      StringBuilder message = new StringBuilder();
      message.append("Unknown docid ");
      message.append(file.getAbsolutePath());
      throw new FileNotFoundException(message.toString());
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public final File getFileForDocId(String docId) {
    try {
      // Takes what follows the first colon. root:1/Tracklogs/x.igc yields 1/Tracklogs/x.igc, which
      // is split below at the first slash into root index 1 and Tracklogs/x.igc.
      String path = (String) CollectionsKt.getOrNull(StringsKt.split(docId, new String[]{":"}, false, 2), 1);
      if (path != null) {
        List parts = StringsKt.split(path, new String[]{"/"}, false, 2);
        // An id with no slash after the index ends as wrong syntax. A non-numeric index makes
        // parseInt throw NumberFormatException, and an out-of-range index gives null from
        // getOrNull.
        if (parts.size() == 2) {
          File root = (File) CollectionsKt.getOrNull(this.roots, Integer.parseInt((String) parts.get(0)));
          if (root != null) {
            // An empty relative part, as in root:0/, resolves to the root itself.
            File target = new File(root, (String) parts.get(1));
            String targetPath = target.getCanonicalPath();
            Intrinsics.checkNotNullExpressionValue(targetPath, "target.canonicalPath");
            String rootPath = root.getCanonicalPath();
            Intrinsics.checkNotNullExpressionValue(rootPath, "root.canonicalPath");
            // Comparing canonical paths rejects ids whose relative part leaves the root through ..
            // segments or links.
            if (!targetPath.startsWith(rootPath)) {
              StringBuilder message = new StringBuilder();
              message.append("Weird path detected - ");
              message.append(docId);
              message.append(" at ");
              message.append(target);
              throw new FileNotFoundException(message.toString());
            }

            // Only existing files resolve, so the ids of deleted documents fail here.
            if (!target.exists()) {
              StringBuilder message = new StringBuilder();
              message.append("Missing file for ");
              message.append(docId);
              message.append(" at ");
              message.append(target);
              throw new FileNotFoundException(message.toString());
            }

            return target;
          }
        }
      }

      throw new FileNotFoundException("Wrong syntax for ".concat(docId));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public final void includeFile(MatrixCursor cursor, String docId, File file) {
    String id;
    File target;
    // Either docId or file may be null, and the missing one is derived from the other; if both are
    // null the not-null check fails.
    if (file == null) {
      Intrinsics.checkNotNull(docId);
      target = this.getFileForDocId(docId);
    } else {
      target = file;
    }

    if (docId == null) {
      Intrinsics.checkNotNull(file);
      id = this.getDocIdForFile(file);
    } else {
      id = docId;
    }

    boolean isDirectory = target.isDirectory();
    // files: supports write and delete
    int flags = 6;
    if (isDirectory) {
      // directories other than the roots accept new documents
      int dirFlags;
      if (this.rootDocIds.contains(id)) {
        dirFlags = 0;
      } else {
        dirFlags = 8;
      }

      flags = dirFlags;
      // The three stored ids are read for every directory, so this throws if onCreate has not
      // stored them.
      String logId = this.logDocId;
      if (logId == null) {
        Intrinsics.throwUninitializedPropertyAccessException("logDocId");
        throw null;
      }

      // log, tracklog and task folders prefer sorting by last modified
      if (Intrinsics.areEqual(id, logId)) {
        flags = dirFlags | 32;
      } else {
        String tracklogId = this.tracklogDocId;
        if (tracklogId == null) {
          Intrinsics.throwUninitializedPropertyAccessException("tracklogDocId");
          throw null;
        }

        if (!Intrinsics.areEqual(id, tracklogId)) {
          String tasksId = this.tasksDocId;
          if (tasksId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tasksDocId");
            throw null;
          }

          flags = dirFlags;
          if (Intrinsics.areEqual(id, tasksId)) {
            flags = dirFlags | 32;
          }
        } else {
          flags = dirFlags | 32;
        }
      }
    }

    String displayName = target.getName();
    String mimeType;
    if (target.isDirectory()) {
      mimeType = "vnd.android.document/directory";
    } else {
      String extension = kotlin.io.FilesKt.getExtension(target);
      // Dispatches on the extension's hash, and each branch's equals call confirms the exact
      // string. Matching is therefore case-sensitive, so a.IGC gets application/octet-stream.
      int hashCode = extension.hashCode();
      if (hashCode != 104197) {
        if (hashCode != 107332) {
          if (hashCode != 113886977 || !extension.equals("xctsk")) {
            mimeType = "application/octet-stream";
          } else {
            mimeType = "application/xctsk";
          }
        } else if (extension.equals("log")) {
          mimeType = "text/plain";
        } else {
          mimeType = "application/octet-stream";
        }
      } else if (extension.equals("igc")) {
        mimeType = "application/igc";
      } else {
        mimeType = "application/octet-stream";
      }
    }

    MatrixCursor.RowBuilder row = cursor.newRow();
    row.add("document_id", id);
    // Roots show a localized name instead of their directory name.
    if (this.rootDocIds.indexOf(id) != -1) {
      Context context = this.getContext();
      Intrinsics.checkNotNull(context);
      displayName = context.getString(R.string.docprovider_sdcard);
    }

    row.add("_display_name", displayName);
    row.add("_size", target.length());
    row.add("mime_type", mimeType);
    row.add("last_modified", target.lastModified());
    row.add("flags", flags);
  }

  @Override
  public final String createDocument(String parentId, String mimeType, String displayName) throws FileNotFoundException {
    // Only files can be created; the directory mime type is refused. A displayName such as ../x,
    // or any name resolving to the parent itself, fails the canonical prefix check and becomes
    // FileNotFoundException. A false result from createNewFile for an existing file is not
    // checked, so that file's id is returned.
    Intrinsics.checkNotNullParameter(parentId, "parentId");
    Intrinsics.checkNotNullParameter(mimeType, "mimeType");
    Intrinsics.checkNotNullParameter(displayName, "displayName");
    if (!Intrinsics.areEqual(mimeType, "vnd.android.document/directory")) {
      File parent = this.getFileForDocId(parentId);
      File created;

      StringBuilder message;
      try {
        created = new File(parent, displayName);
        if (!created.getCanonicalPath().startsWith(parent.getCanonicalPath() + File.separator)) {
          throw new IOException("Document name resolves outside parent");
        }
        created.createNewFile();
      } catch (IOException e) {
        message = new StringBuilder();
        message.append("Failed to create document with name ");
        message.append(displayName);
        message.append(" and documentId ");
        message.append(parentId);
        throw new FileNotFoundException(message.toString());
      }

      return this.getDocIdForFile(created);
    } else {
      throw new FileNotFoundException("Directory creation not allowed.");
    }
  }

  @Override
  public final void deleteDocument(String documentId) throws FileNotFoundException {
    Intrinsics.checkNotNullParameter(documentId, "documentId");
    File file = this.getFileForDocId(documentId);
    // File.delete returns false, for example for a non-empty directory, and that becomes
    // FileNotFoundException.
    if (file.delete()) {
      File parent = file.getParentFile();
      if (parent != null) {
        // Notifies the same child-list URI, with the same authority, that queryChildDocuments
        // registers on its cursor, so open listings of the parent reload.
        Uri uri = DocumentsContract.buildChildDocumentsUri("org.sollerel.BelraRo.allfiles", this.getDocIdForFile(parent));
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        context.getContentResolver().notifyChange(uri, null);
      }
    } else {
      StringBuilder message = new StringBuilder();
      message.append("Failed to delete document with id ");
      message.append(documentId);
      throw new FileNotFoundException(message.toString());
    }
  }

  @Override
  public final boolean onCreate() {
    // Each of the three stages logs and returns false on failure, leaving roots or the stored ids
    // incomplete.
    try {
      App.initialize(this.getContext());
    } catch (Exception e) {
      Log.e("FsProvider", "Err during onCreate", e);
      return false;
    }

    try {
      ArrayList roots = this.roots;
      Context context = this.getContext();
      Intrinsics.checkNotNull(context);
      // The main root must be in roots before its id is computed below, because getDocIdForFile
      // searches roots.
      roots.add(AppConfig.getRootDir(context, null));
    } catch (Exception e) {
      Log.e("FsProvider", "Err during onCreate", e);
      return false;
    }

    try {
      ArrayList rootDocIds = this.rootDocIds;
      Context context = this.getContext();
      Intrinsics.checkNotNull(context);
      rootDocIds.add(this.getDocIdForFile(AppConfig.getRootDir(context, null)));
      Context context1 = this.getContext();
      Intrinsics.checkNotNull(context1);
      File[] externalFilesDirs = context1.getExternalFilesDirs(null);
      Intrinsics.checkNotNullExpressionValue(externalFilesDirs, "context!!.getExternalFilesDirs(null)");

      // Drops the first external files directory and considers at most the next one. That one is
      // added only if it is non-null and differs from the main root, so roots ends with one or two
      // entries.
      for (File dir : (List<File>) CollectionsKt.take((Iterable) ArraysKt.drop(externalFilesDirs, 1), 1)) {
        if (dir != null && !Intrinsics.areEqual(dir.getAbsolutePath(), ((File) this.roots.get(0)).getAbsolutePath())) {
          this.roots.add(dir);
          rootDocIds.add(this.getDocIdForFile(dir));
        }
      }

      // These subdirectories must lie under a root; otherwise getDocIdForFile throws and onCreate
      // returns false.
      this.logDocId = this.getDocIdForFile(AppConfig.getSubdir("Log"));
      this.tracklogDocId = this.getDocIdForFile(AppConfig.getSubdir("Tracklogs"));
      this.tasksDocId = this.getDocIdForFile(AppConfig.getSubdir("Tasks"));
      return true;
    } catch (Exception e) {
      Log.e("FsProvider", "Err during onCreate", e);
      return false;
    }
  }

  @Override
  public final ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
    Intrinsics.checkNotNullParameter(documentId, "documentId");
    Intrinsics.checkNotNullParameter(mode, "mode");
    // ParcelFileDescriptor.parseMode converts the mode string, such as r or rw; an unknown id
    // fails in getFileForDocId.
    ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(this.getFileForDocId(documentId), ParcelFileDescriptor.parseMode(mode));
    Intrinsics.checkNotNullExpressionValue(descriptor, "open(file, accessMode)");
    return descriptor;
  }

  @Override
  public final Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
    Intrinsics.checkNotNullParameter(parentDocumentId, "parentDocumentId");
    if (projection == null) {
      projection = DEFAULT_DOCUMENT_PROJECTION;
    }

    MatrixCursor cursor = new MatrixCursor(projection);
    // listFiles returns null when the id is not a readable directory, which yields an empty
    // listing rather than an error.
    File[] files = this.getFileForDocId(parentDocumentId).listFiles();
    if (files != null) {
      for (File child : files) {
        this.includeFile(cursor, null, child);
      }
    }

    // the main root also lists the other mounted storage roots
    if (Intrinsics.areEqual(parentDocumentId, this.rootDocIds.get(0))) {
      for (File root : (List<File>) CollectionsKt.drop(this.roots, 1)) {
        // Secondary roots are listed only while their storage is mounted or mounted read-only.
        if (CollectionsKt.listOf(new String[]{"mounted", "mounted_ro"}).contains(Environment.getExternalStorageState(root))) {
          this.includeFile(cursor, null, root);
        }
      }
    }

    // Registers the URI that deleteDocument notifies.
    Uri uri = DocumentsContract.buildChildDocumentsUri("org.sollerel.BelraRo.allfiles", parentDocumentId);
    Context context = this.getContext();
    Intrinsics.checkNotNull(context);
    cursor.setNotificationUri(context.getContentResolver(), uri);
    return cursor;
  }

  @Override
  public final Cursor queryDocument(String documentId, String[] projection) {
    Intrinsics.checkNotNullParameter(documentId, "documentId");
    if (projection == null) {
      projection = DEFAULT_DOCUMENT_PROJECTION;
    }

    MatrixCursor cursor = new MatrixCursor(projection);
    this.includeFile(cursor, documentId, null);
    return cursor;
  }

  @Override
  public final Cursor queryRecentDocuments(String rootId, String[] projection) {
    // The rootId argument is not used; recent documents always come from the Tracklogs
    // subdirectory.
    if (projection == null) {
      projection = DEFAULT_DOCUMENT_PROJECTION;
    }

    MatrixCursor cursor = new MatrixCursor(projection);
    File tracklogDir = AppConfig.getSubdir("Tracklogs");
    // Keeps files modified within the last five days, sorted by FileComparator(21), and returns at
    // most ten; with fourteen such files, only the first ten after sorting appear.
    long cutoff = Instant.now().minus(Period.ofDays(5)).toEpochMilli();
    String[] names = tracklogDir.list();
    if (names != null) {
      ArrayList nameList = new ArrayList();
      CollectionsKt.addAll(nameList, names);
      ArrayList files = new ArrayList(nameList.size());
      for (Object name : nameList) {
        files.add(new File(tracklogDir, (String) name));
      }

      ArrayList recentFiles = new ArrayList();
      for (Object candidate : files) {
        if (((File) candidate).lastModified() > cutoff) {
          recentFiles.add(candidate);
        }
      }

      for (File recent : (List<File>) CollectionsKt.take((Iterable) CollectionsKt.sortedWith(recentFiles, new FileComparator(21)), 10)) {
        // The id goes back through getFileForDocId in includeFile, which checks again that the
        // file exists.
        this.includeFile(cursor, this.getDocIdForFile(recent), null);
      }
    }

    return cursor;
  }

  @Override
  public final Cursor queryRoots(String[] projection) {
    MatrixCursor cursor;
    if (projection == null) {
      cursor = new MatrixCursor(DEFAULT_ROOT_PROJECTION);
    } else {
      cursor = new MatrixCursor(projection);
    }

    MatrixCursor.RowBuilder row = cursor.newRow();
    // Returns a single root row; secondary roots are reached as children of its document.
    row.add("root_id", this.rootId);
    // supports create and recents
    row.add("flags", 5);
    Context context = this.getContext();
    Intrinsics.checkNotNull(context);
    row.add("title", context.getString(R.string.applicationLabel));
    // Reads the main root's id, so this needs a successful onCreate.
    row.add("document_id", this.rootDocIds.get(0));
    row.add("mime_types", "*/*");
    row.add("icon", R.drawable.icon);
    return cursor;
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast does nothing at runtime, so the original throwable propagates; the return
    // type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
