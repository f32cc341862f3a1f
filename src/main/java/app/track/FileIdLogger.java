/*
 * Success callback for a Tasks call that yields a String id; it logs the id with a prefix under
 * SaveDialogState.LOG_TAG.
 */
package app.track;

import com.google.android.gms.tasks.OnSuccessListener;

import app.utils.AppHelper;

public class FileIdLogger implements OnSuccessListener<String>{

    public FileIdLogger(DriveUploader outer) {

    }

    @Override
    public void onSuccess(String fileId) {
        AppHelper.printPair(SaveDialogState.LOG_TAG,"Create File Id:" + fileId);
    }
    
}
