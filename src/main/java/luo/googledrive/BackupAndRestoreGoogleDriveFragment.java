/*
 * Backs up GPX track files to a Drive folder and restores them from it, reporting each file's
 * result in a progress dialog. Both buttons reset the shared counters, set taskType and ask the
 * activity to sign in, and the sign-in callback continues whichever flow taskType names. Backup
 * finds the app folder, lists local track files from the database on a worker thread, drops names
 * the folder already has, then uploads one file at a time. Restore finds the same folder,
 * downloads its plain-text children one at a time, then hands them to BackupManager. Every path
 * ends in finishUpload or finishDownload, which re-enable the button.
 */
package luo.googledrive;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import luo.b.BackupManager;
import app.backup.DatabaseManager;
import luo.customview.ToastHelper;
import luo.n.FileUtils;
import luo.speedometergps.BackupAndRestoreActivity;
import luo.speedometergpspro.R;

public class BackupAndRestoreGoogleDriveFragment extends Fragment
{
  /**
   * Passed to DatabaseManager as the open/close key and used as a prefix in console output.
   */
  private String logTag = "BackupAndRestoreGoogleDriveFragment";
  private ImageView backupButton;
  private ImageView restoreButton;
  TextView backupText;
  private TextView restoreText;
  Resources resources;
  TaskProgressDialog progressDialog;
  private SharedPreferences preferences;
  private SharedPreferences.Editor preferencesEditor;
  /**
   * Written just before signIn so the single sign-in callback knows which flow to continue or end.
   */
  private int taskType = 0;//0 upload,1 download
  private String backupDirectory;
  /**
   * Destination handed to BackupManager.restoreFiles once every download has completed.
   */
  private String gpxDirectory;
  private LinearLayout orientationLayout;
  /**
   * Reset by each button click, raised by the per-file success and failure handlers, and shown in
   * the progress text as √ and ×.
   */
  private int successCount = 0;
  private int failCount = 0;

  /**
   * Continuation of getRootFolder: getResult throws if the root lookup failed, which fails the
   * returned task and lands in onRootFolderFailure. The custom property uses the same key and
   * value as the folder queries, so a folder created here matches them on the next run.
   */
  private Task<DriveFolder> createFolderTask(final String folderName, final DriveResourceClient driveResourceClient, Task task) throws Exception {
    DriveFolder parentFolder = (DriveFolder) task.getResult();

    CustomPropertyKey CPK = new CustomPropertyKey("appId", 1);

    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
            .setTitle(folderName)
            .setMimeType(DriveFolder.MIME_TYPE)
            .setStarred(true)
            .setCustomProperty(CPK, "luo.speedometergpspro")
            .setDescription(resources.getString(R.string.backup)+"/"+resources.getString(R.string.restore))
            .build();
    return driveResourceClient.createFolder(parentFolder, changeSet);
  }
  /**
   * Writes one Drive file into downloadDirectory under its Drive title, creating the directory
   * first if needed. The returned discardContents task is what the caller's success listener waits
   * on, so success is reported only after the contents are released.
   */
  private static Task<Void> downloadFileContents(String downloadDirectory, MetadataBuffer mdb, int i, DriveResourceClient driveResourceClient, Task task) throws Exception {
    DriveContents contents = (DriveContents) task.getResult();
    InputStream is = contents.getInputStream();
    byte[] bytesIn = new byte[1024];
    int length;
    if(!FileUtils.exists(downloadDirectory)){
      FileUtils.createDirectory(downloadDirectory);
    }
    String filePath = downloadDirectory + File.separator +mdb.get(i).getTitle();
    // Both paths are canonicalised before comparing, so ".." segments and links are resolved. For
    // example, title "../x.gpx" resolves outside the base, which throws here, fails the task and
    // goes to onDownloadFailure. This happens before any file is opened.
    File baseDir = new File(downloadDirectory).getCanonicalFile();
    File targetFile = new File(filePath).getCanonicalFile();
    // The trailing separator matters: without it, a base "/a/app" would also accept "/a/app2/x".
    if (!targetFile.getPath().startsWith(baseDir.getPath() + File.separator)) {
      throw new IOException("Invalid file name: " + mdb.get(i).getTitle());
    }
    FileOutputStream fos = new FileOutputStream(filePath);
    System.out.println("retrieveContents:"+filePath);
    while ((length = is.read(bytesIn)) != -1)
    {
      fos.write(bytesIn, 0, length);
      fos.flush();
    }
    fos.close();
    return driveResourceClient.discardContents(contents);
  }
  /**
   * Prepends rather than appends, so the newest result sits at the top of the log.
   */
  private void onDownloadFailure(MetadataBuffer mdb,int i,Exception e){
    failCount++;
    progressDialog.setLog(mdb.get(i).getTitle()+"   [×]\n" +progressDialog.getLog());
  }
  /**
   * Reached when the folder query itself fails. No per-file counting happens in this case.
   */
  private void onRestoreFailure(Exception e){
    finishDownload();
  }
  private void onFileCreated(ArrayList<String> filesList, int index, DriveFile driveFile){
    System.out.println("file created:"+driveFile.getDriveId().encodeToString());
    successCount++;
    progressDialog.setLog(filesList.get(index)+"   [√]\n" +progressDialog.getLog());
  }
  /**
   * Copies the local file into fresh DriveContents, then creates a Drive file titled with the bare
   * file name in appFolder. The "text/plain" type matters: both the backup duplicate check and
   * restore list children only by that MIME type.
   */
  private Task<DriveFile> uploadFileContents(String filePath, ArrayList<String> filesList, int index,
                                  DriveResourceClient driveResourceClient, DriveFolder appFolder, Task task) throws Exception {
    DriveContents contents = (DriveContents) task.getResult();
    OutputStream os=contents.getOutputStream();
    FileInputStream fis = FileUtils.openInputStream(filePath);
    System.out.println(logTag + ":createFileInFolder:" +Thread.currentThread().getName());
    int c;
    byte[] data = new byte[1024];
    while ((c = fis.read(data)) != -1)
    {
      os.write(data, 0, c);
    }
    fis.close();

    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
            .setTitle(filesList.get(index))
            .setMimeType("text/plain")
            .setStarred(true)
            .build();
    return driveResourceClient.createFile(appFolder, changeSet, contents);
  }
  private void onUploadFailure(ArrayList<String> filesList, int index,Exception e){
    System.out.println("Unable to create file:" + e);
    failCount++;
    progressDialog.setLog(filesList.get(index)+"   [×]\n" +progressDialog.getLog());
  }
  /**
   * mdb is the result of the app-folder query. When several folders match, only the first is used.
   * With none, the restore ends straight away with the "no backup" message.
   */
  private void restoreFilesFromDrive(final DriveResourceClient driveResourceClient, final MetadataBuffer mdb) {
    if(mdb.getCount()>0){
      restoreText.setText("Google Drive Root>luo.speedometergpspro");
      Query query = new Query.Builder()
        .addFilter(Filters.eq(SearchableField.MIME_TYPE, "text/plain"))
        .build();
      DriveFolder appFolder=mdb.get(0).getDriveId().asDriveFolder();
      System.out.println("restoreFilesFromDrive:queryFolderTask:"+mdb.get(0).getTitle());
      driveResourceClient.queryChildren(appFolder, query).addOnSuccessListener(new OnSuccessListener<MetadataBuffer>() {
        @Override
        public void onSuccess(MetadataBuffer mdb) {
          if(mdb.getCount()>0){
            retrieveFile(driveResourceClient,mdb,0);
          }else{
            progressDialog.setLog(resources.getString(R.string.no_backup_found));
            restoreText.setText(R.string.no_backup_found);
            progressDialog.setLog(resources.getString(R.string.no_backup_found));
            progressDialog.setLoadingVisible(false);
            progressDialog.setProgressBarVisible(false);
            finishDownload();
          }
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
          finishDownload();
        }
      });
    }else{
      restoreText.setText(R.string.no_backup_found);
      progressDialog.setLog(resources.getString(R.string.no_backup_found));
      progressDialog.setLoadingVisible(false);
      progressDialog.setProgressBarVisible(false);
      finishDownload();
    }
  }
  /**
   * Downloads buffer[index], and its complete listener starts index+1. Files therefore go strictly
   * one after another, with recursion through callbacks rather than a loop. The complete listener
   * runs on success and on failure, so one bad file does not stop the chain.
   */
  private void retrieveFile(final DriveResourceClient driveResourceClient,final MetadataBuffer buffer,final int index){
    System.out.println("retrieveContents:"+(index+1));
    System.out.println("retrieveContents:"+buffer.get(index).getTitle());
    progressDialog.setHeading(buffer.get(index).getTitle());
    // Download target. The same path is passed to BackupManager.restoreFiles as the source.
    final String appDirectory=FileUtils.getStorageRoot() + "luo.speedometergpspro";
    final int count=buffer.getCount();
    driveResourceClient.openFile(buffer.get(index).getDriveId().asDriveFile(), DriveFile.MODE_READ_ONLY)
      .continueWithTask(task -> downloadFileContents(appDirectory,buffer,index,driveResourceClient, task))
      .addOnSuccessListener(new OnSuccessListener<Void>() {
        @Override
        public void onSuccess(Void aVoid) {
          successCount++;
          progressDialog.setLog(buffer.get(index).getTitle()+"   [√]\n"+progressDialog.getLog());
        }
      }).addOnFailureListener(exception -> onDownloadFailure(buffer,index,exception)).addOnCompleteListener(new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
          // Example with index 2 and count 4: the text reads "3/4" and the value is (3*100)/4 =
          // 75.
          progressDialog.setProgressText(index+1+"/"+count+"  √="+successCount+"  ×="+failCount);
          progressDialog.setProgressValue((int)(((index+1)*100.0f)/count));
          if(index+1<count){
            retrieveFile(driveResourceClient,buffer,index+1);
          }
          // Only after the last file: restoreFiles runs on a new thread, and the dialog is updated
          // back on the UI thread through runOnUiThread.
          if(index+1==count){
            progressDialog.setProgressBarVisible(false);
            progressDialog.setButtonText(resources.getString(R.string.restore)+"......");
            new Thread(new Runnable() {
              @Override
              public void run() {
                BackupManager.restoreFiles(appDirectory,gpxDirectory);
                getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    progressDialog.setLoadingVisible(false);
                    progressDialog.setButtonText(resources.getString(R.string.close));
                    finishDownload();
                  }
                });
              }
            }).start();
          }
        }
      });
  }
  /**
   * Used when the folder query found no app folder. It creates the folder under the Drive root,
   * then uploads the whole list into it.
   */
  private void uploadFilesToAppFolder(final DriveResourceClient driveResourceClient,final String appFolderTitle,final ArrayList<String> filesList) {
    final Task<DriveFolder> rootFolderTask = driveResourceClient.getRootFolder();
    rootFolderTask.continueWithTask(task -> createFolderTask(appFolderTitle,driveResourceClient,task))
            .addOnSuccessListener(appFolder -> uploadFilesInFolder(filesList,driveResourceClient,appFolder)).addOnFailureListener(exception -> onRootFolderFailure(exception));
  }
  /**
   * Ends the backup if either the root lookup or the folder creation fails.
   */
  private void onRootFolderFailure(Exception e){
    finishUpload();
  }
  /**
   * Runs on the worker thread started by listBackupFiles, so the database read stays off the UI
   * thread. The Drive calls and view changes are posted back to the UI thread. A track's
   * start_time "YYYY-MM-DD hh:mm:ss" becomes "YYYY-MM-DD_hh-mm-ss.gpx", and it is listed only if
   * that file exists on disk.
   */
  private void collectBackupFiles(ArrayList<String> fileList, final int count, final DriveResourceClient driveResourceClient, final MetadataBuffer appFolderMetadataBuffer){
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(logTag);
    String[] columns = {"start_time"};
    String selection = null;
    String[] selectionArgs = null;
    String groupBy = null;
    String having = null;
    String orderBy = null;
    Cursor cursor = db.query("track",columns,selection,selectionArgs,groupBy,having,orderBy);
    // When the cursor is null, fileList stays empty. The folder branch below still runs and then
    // reports nothing to back up.
    if(cursor!=null){
      while (cursor.moveToNext()){
        String temp=cursor.getString(cursor.getColumnIndex("start_time"));
        String fileName=temp.replace(" ","_").replace(":","-")+".gpx";
        String path=getGpxFilePath(fileName);
        if(FileUtils.exists(path)){
          fileList.add(fileName);
          System.out.println(logTag+":Add to backup list:"+fileName);
        }
      }
      cursor.close();
    }
    DatabaseManager.getInstance().closeDatabase(logTag);
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // count is the number of app folders the query matched. Zero means create one; otherwise
        // the first match is reused.
        if(count==0){
          uploadFilesToAppFolder(driveResourceClient,"luo.speedometergpspro",fileList);
        }else{
          backupText.setText("Google Drive Root>luo.speedometergpspro");
          Query query = new Query.Builder()
            .addFilter(Filters.eq(SearchableField.MIME_TYPE, "text/plain"))
            .build();
          final DriveFolder appFolder=appFolderMetadataBuffer.get(0).getDriveId().asDriveFolder();
          driveResourceClient.queryChildren(appFolder, query)
            .addOnSuccessListener(new OnSuccessListener<MetadataBuffer>() {
              @Override
              public void onSuccess(MetadataBuffer metadataBuffer) {
                // skip files that already exist in the backup folder
                for (Iterator<String> iterator = fileList.iterator(); iterator.hasNext();) {
                  String item = iterator.next();
                  // Matching is by exact title only, so a local file whose name already exists
                  // remotely is skipped even if its contents differ.
                  for (int i = 0; i < metadataBuffer.getCount(); i++) {
                    if (item.equals(metadataBuffer.get(i).getTitle())) {
                      iterator.remove();
                      break;
                    }
                  }
                }
                if(fileList.size()>0){
                  uploadFileAt(driveResourceClient,appFolder,fileList,0);
                }else{
                  progressDialog.setLog(resources.getString(R.string.no_file_need_to_backup));
                  progressDialog.setLoadingVisible(false);
                  progressDialog.setProgressBarVisible(false);
                  finishUpload();
                }
              }
            }).addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(@NonNull Exception e) {
                finishUpload();
              }
            });
        }
      }
    });
  }
  /**
   * Success path after the folder is created. The new folder is empty, so no duplicate filtering
   * is needed.
   */
  private void uploadFilesInFolder(ArrayList<String> filesList,DriveResourceClient driveResourceClient, DriveFolder appFolder) {
    backupText.setText("Google Drive Root>luo.speedometergpspro");
    if(filesList.size()>0){
      uploadFileAt(driveResourceClient,appFolder.getDriveId().asDriveFolder(),filesList,0);
    }else{
      progressDialog.setLog(resources.getString(R.string.no_file_need_to_backup));
      progressDialog.setLoadingVisible(false);
      progressDialog.setProgressBarVisible(false);
      finishUpload();
    }
  }
  /**
   * Called by uploadFileAt's complete listener after each file, whatever the outcome. It either
   * starts the next index or closes the flow after the last one, using the same percentage formula
   * as the download path.
   */
  private void updateUploadProgress(int index, int count,final DriveResourceClient driveResourceClient,final DriveFolder appFolder,final ArrayList<String> filesList,Task task){
    progressDialog.setProgressText(index+1+"/"+count+"  √="+successCount+"  ×="+failCount);
    progressDialog.setProgressValue((int)(((index+1)*100.0f)/count));
    if(index+1<count){
      uploadFileAt(driveResourceClient,appFolder,filesList,index+1);
    }
    if(index+1==count){
      progressDialog.setProgressBarVisible(false);
      progressDialog.setLoadingVisible(false);
      finishUpload();
    }
  }
  /**
   * Backup entry point after sign-in. The folder must match the title, must not be trashed and
   * must carry the app's custom property, and the matches go to listBackupFiles.
   */
  private void queryBackupFolder(final DriveResourceClient driveResourceClient){
    if(driveResourceClient==null){
      ToastHelper.show(getActivity(),"backupFilesToDrive(): driveResourceClient is not ready!",Toast.LENGTH_LONG);
      finishUpload();
      return;
    }
    CustomPropertyKey CPK = new CustomPropertyKey("appId", 1);
    Query appFolderQuery = new Query.Builder()
            .addFilter(Filters.and(
                    Filters.eq(SearchableField.TITLE, "luo.speedometergpspro"),
                    Filters.eq(SearchableField.TRASHED, false),
                    Filters.eq(CPK, "luo.speedometergpspro")))
            .build();
    driveResourceClient.query(appFolderQuery)
      .addOnSuccessListener(mdb -> listBackupFiles(driveResourceClient,mdb))
      .addOnFailureListener(exception -> onQueryFailure(exception));
  }
  private void onQueryFailure(Exception e){
    finishUpload();
  }
  /**
   * Moves the database scan onto a new thread. count and mdb are captured so the worker can choose
   * between creating and reusing the folder.
   */
  private void listBackupFiles(final DriveResourceClient driveResourceClient,final MetadataBuffer mdb){
    System.out.println("queryFiles:"+mdb.toString());
    final int count=mdb.getCount();
    System.out.println("queryFiles:App Folder count="+count);
    final ArrayList<String> fileList=new ArrayList<>();
    new Thread(new Runnable() {
      @Override
      public void run() {
        collectBackupFiles(fileList,count,driveResourceClient,mdb);
      }
    }).start();
  }
  /**
   * The dialog is not cancelable, so enabling its button here is the only way for the user to
   * close it.
   */
  private void finishDownload(){
    restoreButton.setEnabled(true);
    progressDialog.setButtonText(resources.getString(R.string.close));
    progressDialog.setButtonEnabled(true);
  }
  final void finishUpload(){
    backupButton.setEnabled(true);
    progressDialog.setButtonText(resources.getString(R.string.close));
    progressDialog.setButtonEnabled(true);
  }
  /**
   * Restore entry point: it looks up the backup folder and hands the result to
   * restoreFilesFromDrive. A null client ends the download flow rather than the upload one.
   */
  public void queryRestoreFolder(final DriveResourceClient driveResourceClient) {
    if(driveResourceClient==null){
      ToastHelper.show(getActivity(),"backupFilesToDrive(): driveResourceClient is not ready!",Toast.LENGTH_LONG);
      finishDownload();
      return;
    }
    CustomPropertyKey CPK = new CustomPropertyKey("appId", 1);
    Query appFolderQuery = new Query.Builder()
            .addFilter(Filters.and(
                    Filters.eq(SearchableField.TITLE, "luo.speedometergpspro"),
                    Filters.eq(SearchableField.TRASHED, false),
                    Filters.eq(CPK, "luo.speedometergpspro")))
            .build();
    driveResourceClient.query(appFolderQuery)
      .addOnSuccessListener(mdb -> restoreFilesFromDrive(driveResourceClient,mdb))
      .addOnFailureListener(exception -> onRestoreFailure(exception));
  }
  /**
   * Uploads filesList[index]; count is read from the list each time, so the list must not change
   * while the chain runs. The complete listener is the only link to the next file.
   */
  public void uploadFileAt(final DriveResourceClient driveResourceClient, final DriveFolder appFolder, final ArrayList<String> filesList, final int index){
    progressDialog.setHeading(filesList.get(index));
    final int count=filesList.size();
    System.out.println("createFileInFolder:"+(index+1)+"/"+count);
    // The local path is rebuilt from the name, which assumes the year/month layout that
    // getGpxFilePath expects.
    final String filePath=getGpxFilePath(filesList.get(index));
    System.out.println("filePath:"+filePath);
    driveResourceClient.createContents().continueWithTask(task -> uploadFileContents(filePath,filesList,index,driveResourceClient,appFolder,task))
      .addOnSuccessListener(driveFile -> onFileCreated(filesList,index,driveFile))
      .addOnFailureListener(exception -> onUploadFailure(filesList,index,exception))
      .addOnCompleteListener(task -> updateUploadProgress(index, count,driveResourceClient,appFolder,filesList,task));
  }
  /**
   * The views and dialog used here are created in onCreateView, which runs first. Each click
   * disables its own button, resets the dialog and the counters, sets taskType, then asks the
   * activity to sign in.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    backupButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        backupButton.setEnabled(false);
        progressDialog.setProgressBarVisible(true);
        progressDialog.setLoadingVisible(true);
        progressDialog.setHeading(resources.getString(R.string.backup)+"......");
        progressDialog.setIconResource(R.drawable.ic_cloud_upload_white_48dp);
        progressDialog.setLog("");
        progressDialog.setButtonEnabled(false);
        progressDialog.setButtonText(resources.getString(R.string.uploading)+"......");
        progressDialog.setProgressText("-");
        progressDialog.setProgressValue(0);
        progressDialog.show();
        successCount=0;
        failCount=0;
        taskType=0;
        ((BaseGoolgeDriveActivity)getActivity()).signIn();
      }
    });
    restoreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        restoreButton.setEnabled(false);
        progressDialog.setProgressBarVisible(true);
        progressDialog.setLoadingVisible(true);
        progressDialog.setHeading(resources.getString(R.string.restore)+"......");
        progressDialog.setIconResource(R.drawable.ic_cloud_download_white_48dp);
        progressDialog.setLog("");
        progressDialog.setButtonEnabled(false);
        progressDialog.setButtonText(resources.getString(R.string.downloading)+"......");
        progressDialog.setProgressText("-");
        progressDialog.setProgressValue(0);
        progressDialog.show();
        successCount=0;
        failCount=0;
        taskType=1;
        ((BaseGoolgeDriveActivity)getActivity()).signIn();
      }
    });
    ((BackupAndRestoreActivity)getActivity()).setSignInCallback(new BaseGoolgeDriveActivity.SignInCallback() {
      // Marks the activity result as cancelled and ends whichever flow taskType names, so the
      // disabled button comes back.
      @Override
      public void onSignInFailed() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        switch (taskType){
          case 0:
            System.out.println("onDriveClientReady:GOOGLE_DRIVE_TASK_UPLOAD");
            finishUpload();
            break;
          case 1:
            System.out.println("onDriveClientReady:GOOGLE_DRIVE_TASK_DOWNLOAD");
            finishDownload();
            break;
        }
      }

      // Remembers auto_sign_in, then fetches the activity's DriveResourceClient. A null client is
      // handled by the query methods, which end the flow.
      @Override
      public void onSignInSuccess(GoogleSignInAccount signInAccount) {
        System.out.println("onDriveClientReady");
        preferencesEditor.putBoolean("auto_sign_in",true).apply();
        getActivity().setResult(Activity.RESULT_OK);
        switch (taskType){
          case 0:
            System.out.println("onDriveClientReady:GOOGLE_DRIVE_TASK_UPLOAD");
            queryBackupFolder(((BackupAndRestoreActivity)getActivity()).getDriveResourceClient());
            break;
          case 1:
            System.out.println("onDriveClientReady:GOOGLE_DRIVE_TASK_DOWNLOAD");
            queryRestoreFolder(((BackupAndRestoreActivity)getActivity()).getDriveResourceClient());
            break;
        }
      }
    });
  }
  /**
   * Keeps the two-button layout stacked in portrait and side by side otherwise.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setLayoutOrientation(resources.getConfiguration().orientation);
  }
  private void setLayoutOrientation(int orientation){
    if(orientation==Configuration.ORIENTATION_PORTRAIT){
      orientationLayout.setOrientation(LinearLayout.VERTICAL);
    }else{
      orientationLayout.setOrientation(LinearLayout.HORIZONTAL);
    }
  }
  /**
   * Characters 0–3 give the year and 5–6 the month, so "YYYY-MM-DD_hh-mm-ss.gpx" maps to <gpx
   * folder>/YYYY/MM/<name>. A name shorter than seven characters throws
   * StringIndexOutOfBoundsException.
   */
  private String getGpxFilePath(String fileName){
    String year=fileName.substring(0,4);
    String month=fileName.substring(5,7);
    return FileUtils.getStorageRoot() + resources.getString(R.string.app_floder)+ File.separator+resources.getString(R.string.gpx_floder) + File.separator +year+File.separator+month + File.separator +fileName;
  }
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    resources=getResources();
    progressDialog=new TaskProgressDialog(getActivity());
    progressDialog.setCancelable(false);
    preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
    preferencesEditor=preferences.edit();
    backupDirectory=FileUtils.getStorageRoot() + "backupGPX" + File.separator + resources.getString(R.string.app_floder);
    // The backup directory is created on first use if it does not exist yet.
    if(!FileUtils.exists(backupDirectory)){
      FileUtils.createDirectory(backupDirectory);
    }
    gpxDirectory=FileUtils.getStorageRoot() + resources.getString(R.string.app_floder)+ File.separator +resources.getString(R.string.gpx_floder);
    View view = inflater.inflate(R.layout.fragment_backup_restore_google, container, false);
    backupButton=(ImageView)view.findViewById(R.id.backup_to_folder);
    restoreButton=(ImageView)view.findViewById(R.id.restore_from_folder);
    backupText=(TextView)view.findViewById(R.id.text_backup_to_folder);
    restoreText=(TextView)view.findViewById(R.id.text_restore_from_folder);
    orientationLayout=(LinearLayout)view.findViewById(R.id.linearlayout_all);
    setLayoutOrientation(resources.getConfiguration().orientation);
    return view;
  }
}
