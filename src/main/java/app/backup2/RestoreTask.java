/*
 * Background Runnable that runs TrackBackup.restoreTracksFromGpx from srcPath to dstPath and
 * mirrors each progress callback into the dialog and RestoreFragment's views. Each callback wraps
 * its view changes in a Runnable sent through runOnUi, so TrackBackup can call it from the worker
 * thread. Once the fragment has no activity, those changes are dropped. The spinner is shown in
 * onStart and onItemsFinished and hidden in onTotal and onComplete. onComplete is the one callback
 * that makes the dialog cancelable and plays the completion icon.
 */
package app.backup2;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.backup.TrackBackup;
import com.daimajia.numberprogressbar.NumberProgressBar;
import common.text.view.format.StringUtils;

public class RestoreTask implements Runnable {
    public final RestoreFragment fragment;
    public final String srcPath;
    public final String dstPath;
    public final ProgressBar progressBar;
    public final TextView dbText;
    public final TextView fileText;
    public final NumberProgressBar numberProgressBar;
    public final AlertDialog dialog;

    public RestoreTask(RestoreFragment fragment, String srcPath, String dstPath, ProgressBar progressBar, TextView dbText, TextView fileText, NumberProgressBar numberProgressBar, AlertDialog dialog) {
        this.fragment = fragment;
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.progressBar = progressBar;
        this.dbText = dbText;
        this.fileText = fileText;
        this.numberProgressBar = numberProgressBar;
        this.dialog = dialog;
    }

    // getActivity() is null once the fragment is detached; the view changes are dropped then.
    private void runOnUi(Runnable r) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    @Override
    public void run() {
        TrackBackup.restoreTracksFromGpx(srcPath, dstPath, new TrackBackup.ProgressListener() {
            @Override
            public void onComplete(int total, int restored) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        dialog.setCancelable(true);
                        fragment.progressComplete.setVisibility(View.VISIBLE);
                        fragment.progressComplete.animator.start();
                    }
                });
            }

            @Override
            public void onTotal(final int total) {
                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        // Before any item arrives, the count starts from a builder holding "0/"
                        // with the total; the database view gets the total as well.
                        StringUtils.setProgressText(StringUtils.newBuilder("0/"), total, fragment.tvFileCount);
                        StringUtils.setProgressText(StringUtils.newBuilder(""), total, dbText);
                    }
                });
            }

            @Override
            public void onItemRestored(final String name, final int total, final int current) {
                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        fragment.tvFileName.setText(name);
                        StringUtils.setProgressText(new StringBuilder().append(current).append("/"), total, fragment.tvFileCount);
                        StringUtils.setProgressText(StringUtils.newBuilder(""), current, fileText);
                        // Integer percentage: current 3 of total 12 gives 300/12 = 25.
                        numberProgressBar.setProgress(current * 100 / total);
                    }
                });
            }

            @Override
            public void onItemsFinished(final int total, int restored) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        // With no items the bar has never moved, so it is set to full here.
                        // Otherwise it keeps the value from the last onItemRestored.
                        if (total == 0) {
                            numberProgressBar.setProgress(100);
                        }
                    }
                });
            }

            @Override
            public void onStart() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner shows while the restore prepares, until onTotal hides it.
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
