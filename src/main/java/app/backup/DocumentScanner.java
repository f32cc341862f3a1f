/*
 * Walks a document tree depth-first and collects metadata from GPX files. It lists each folder's
 * children through DocumentsContract and recurses into subfolders. For every child that has a
 * display name, it reads the document's row, reports progress, and parses files with a "gpx"
 * extension using GpxMetaHandler. Parsed metadata with a valid start time is tagged with its Uri
 * and appended to the caller's shared list. The callback, when given, is driven as a ScanListener.
 */
package app.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Log;

import app.backup2.ScanListener;
import app.track.FileUtils;
import app.utils.AppHelper;
import b.h.b.g_2;
import b.k.a.a_2;
import b.k.a.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class DocumentScanner {
    /**
     * Tag for every debug line this scanner writes through AppHelper.printPair.
     */
    public static final String TAG = "c";
    /**
     * Declares no methods; every use casts it to ScanListener, so a callback of any other type
     * throws ClassCastException.
     */
    public static interface ScanCallback {
    }

    /**
     * Precondition: rootfile must be a b_2 or null, because it is cast. lstGpx is shared across
     * all recursive calls, so results accumulate in one list, and showView runs again on each
     * recursive entry.
     */
    public static void scanGpxFiles(final Context context, a_2 rootfile, ArrayList<GpxMetaHandler.MetaData> lstGpx, ScanCallback callback) {
        if (callback != null) {
            ((ScanListener) callback).showView();
        }
        // A null root only triggers showView and returns.
        if (rootfile != null) {
            b_2 root = (b_2) rootfile;
            ContentResolver resolver = root.a.getContentResolver();
            // The children Uri comes from the tree Uri held in root.b together with its document
            // id; root.a supplies the ContentResolver.
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(root.b,
                                                                               DocumentsContract.getDocumentId(root.b));
            ArrayList<Uri> results = new ArrayList<Uri>();
            Cursor c = null;
            try {
                try {
                    // Only the document_id column is read, and each id becomes a document Uri
                    // under the same tree.
                    c = resolver.query(childrenUri, new String[] { "document_id" }, null, null, null);
                    while (c.moveToNext()) {
                        final String documentId = c.getString(0);
                        final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(root.b, documentId);
                        results.add(documentUri);
                    }
                } catch (Exception e) {
                    Log.w("DocumentFile", "Failed query: " + e);
                }
            } finally {
                b_2.a(c);
            }
            Uri[] result = results.toArray(new Uri[results.size()]);
            a_2[] docResults = new a_2[result.length];
            for (int i = 0; i < result.length; i++) {
                // Each child is wrapped with root as its parent and the same context, so it can be
                // scanned recursively in the same way.
                docResults[i] = new b_2(root, root.a, result[i]);
            }
            for (int i = 0; i < docResults.length; i++) {
                AppHelper.printPair(TAG, "i=" + i);
                // A child whose MIME type column equals the directory type is scanned before its
                // later siblings, which makes the walk depth-first.
                if (DocumentsContract.Document.MIME_TYPE_DIR.equals(g_2.W(((b_2) docResults[i]).a, ((b_2) docResults[i]).b, DocumentsContract.Document.COLUMN_MIME_TYPE, null))) {
                    AppHelper.printPair(TAG, "Directory=" + docResults[i]);
                    scanGpxFiles(context, docResults[i], lstGpx, callback);
                } else {
                    AppHelper.printPair(TAG,
                                        "File=" + g_2.W(((b_2) docResults[i]).a, ((b_2) docResults[i]).b,
                                                          DocumentsContract.Document.COLUMN_DISPLAY_NAME, null));


                    AppHelper.printPair(TAG, "Uri=" + ((b_2) docResults[i]).b);
                    // Children with a null display name are skipped entirely.
                    if (g_2.W(
                            ((b_2) docResults[i]).a,
                            ((b_2) docResults[i]).b,
                            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                            null
                    ) != null) {
                        Cursor cursor = context.getContentResolver().query(((b_2) docResults[i]).b, null, null, null, null, null);
                        try {
                            // moveToFirst() returns false if the cursor has 0 rows.  Very handy for
                            // "if there's anything to look at, look at it" conditionals.
                            if (cursor != null && cursor.moveToFirst()) {
                                // Display name from the document's own row; it is sent to the
                                // listener before the extension check, so non-GPX files also
                                // appear as progress.
                                String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                AppHelper.printPair(TAG, "Display Name: " + displayName);
                                if (callback != null) {
                                    ((ScanListener) callback).setText(displayName);
                                }
                                if(FileUtils.getFileExtension(displayName).equals("gpx")){
                                    InputStream in = null;
                                    // If opening the stream fails, in stays null and the file is
                                    // skipped after the stack trace is printed.
                                    try {
                                        Uri path = ((b_2) docResults[i]).b;
                                        in = context.getContentResolver().openInputStream(path);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if(in != null){
                                        try {
                                            SAXParserFactory spf = SAXParserFactory.newInstance();
                                            SAXParser sp = spf.newSAXParser();
                                            GpxMetaHandler handler = new GpxMetaHandler();
                                            // The parse fills the handler's metadata, which is
                                            // read afterwards.
                                            sp.parse(in, handler);
                                            in.close();
                                            String metaStartTime = handler.getMetaData().startTime;
                                            // A start time is kept only when it is exactly 19
                                            // characters long, the same width as the start_time
                                            // column in the track table.
                                            if(!metaStartTime.equals("") && metaStartTime.length()==19){
                                                // The Uri is stored so the file can be opened again
                                                // later from the list.
                                                handler.getMetaData().fileUri = ((b_2) docResults[i]).b;
                                                AppHelper.printPair(TAG, "fileUri=" + ((b_2) docResults[i]).b);
                                                lstGpx.add(handler.getMetaData());
                                                final int count = lstGpx.size();
                                                // count is the list size across the whole walk, not
                                                // just this folder.
                                                if (callback != null) {
                                                    ((ScanListener) callback).setText(count, displayName);
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                // The size is only logged; a null column is shown as "Unknown".
                                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                                String size = null;
                                if (!cursor.isNull(sizeIndex)) {
                                    // Technically the column stores an int, but cursor.getString()
                                    // will do the conversion automatically.
                                    size = cursor.getString(sizeIndex);
                                } else {
                                    size = "Unknown";
                                }
                                AppHelper.printPair(TAG, "Size: " + size);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        }
    }
}
