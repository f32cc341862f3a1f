/*
 * When a folder id arrives, it asks the uploader's driveApi to create a folder named uploader.name
 * under uploader.parentId, passing the received id as the only parent. The result is logged by
 * ParentFolderIdLogger.
 */
package app.track;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

public class UploadFolderListener implements OnSuccessListener<String> {

    public final DriveUploader uploader;

    public UploadFolderListener(DriveUploader driveUploader) {
        uploader = driveUploader;
    }

    @Override
    public void onSuccess(String folderId) {
        ArrayList<String> parentIds = new ArrayList<String>();
        parentIds.add(folderId);
        uploader.driveApi.createFolder(uploader.name ,
                uploader.parentId, parentIds).addOnSuccessListener(new ParentFolderIdLogger(this));
    }
    
}
