/*
 * Success callback registered by UploadFolderListener on its createFolder task; it logs the
 * returned id under SaveDialogState.LOG_TAG.
 */
package app.track;

import com.google.android.gms.tasks.OnSuccessListener;

import app.utils.AppHelper;

public class ParentFolderIdLogger implements OnSuccessListener<String> {

    public ParentFolderIdLogger(UploadFolderListener outer) {

    }

    @Override
    public void onSuccess(String fileId) {
        AppHelper.printPair(SaveDialogState.LOG_TAG,"Create remoteParentFolderId:" + fileId);
    }
    

    
}
