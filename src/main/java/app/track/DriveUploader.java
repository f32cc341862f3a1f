package app.track;

import app.drive.DriveService;

/**
 * What the folder listeners read: the Drive service, and the name and parent of the folder to
 * create.
 */
public class DriveUploader {
    public final DriveService driveApi;
    public final String name;
    /**
     * Drive id of the folder the new folder is created in.
     */
    public final String parentId;

    public DriveUploader(DriveService driveApi, String name, String parentId) {
        this.driveApi = driveApi;
        this.name = name;
        this.parentId = parentId;
    }
}
