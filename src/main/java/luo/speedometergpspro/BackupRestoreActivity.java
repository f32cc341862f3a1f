/*
 * A screen with two image buttons, one for backing up into a folder and one for restoring from it.
 * onCreate fixes the folder paths before setting the layout. The backup folder comes from a stored
 * preference, falls back to a default under the storage root, and is created if absent. The GPX
 * folder path is built from string resources. Each click listener gets this activity, and can
 * reach the package-private fields (paths, preferences, progress dialog, labels) within the
 * package. The content layout is horizontal in any non-portrait orientation.
 */
package luo.speedometergpspro;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import luo.g.StorageUtils;

public class BackupRestoreActivity
extends BaseActivity
{
	private LinearLayout contentLayout;
	private ImageView	backupButton;
	private ImageView	restoreButton;
	TextView	backupLabel;
	TextView	restoreLabel;
	SharedPreferences preferences;
	String 	backupFolder;
	String 	gpxFolder;
	ProgressDialog progressDialog;
	Resources resources;
	
	
	private void applyOrientation (int orientation)	{
		if (orientation != Configuration.ORIENTATION_PORTRAIT) contentLayout.setOrientation (LinearLayout.HORIZONTAL);
		else contentLayout.setOrientation (LinearLayout.VERTICAL);
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig)	{
		super.onConfigurationChanged (newConfig);
		// Re-applies the layout direction each time the device configuration changes.
		applyOrientation (resources.getConfiguration().orientation);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		resources = getResources();
		progressDialog = new ProgressDialog (this);                     
		progressDialog.setProgressStyle	(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable (false);
		preferences = PreferenceManager.getDefaultSharedPreferences (this);
		// The default backup path is the storage root, then "backupGPX", a separator and the app
		// folder name, concatenated with no separator after the root.
		String defaultPath = new StringBuilder().append (StorageUtils.getStorageRoot()).append ("backupGPX").append (File.separator).append (resources.getString (R.string.app_floder)).toString();
		backupFolder = preferences.getString ("pathBackupToGPXFolder", defaultPath);
		if (!StorageUtils.exists (backupFolder)) StorageUtils.createFolder (backupFolder);
		gpxFolder = new StringBuilder().append (StorageUtils.getStorageRoot()).append (resources.getString (R.string.app_floder)).append (File.separator).append (resources.getString (R.string.gpx_floder)).toString();
		setContentView (R.layout.activity_backup_restore);
		backupButton  = (ImageView)findViewById (R.id.backup_to_folder);
		restoreButton = (ImageView)findViewById (R.id.restore_from_folder);
		backupLabel = (TextView)findViewById (R.id.text_backup_to_folder);
		restoreLabel = (TextView)findViewById (R.id.text_restore_from_folder);
		contentLayout = (LinearLayout)findViewById (R.id.linearlayout_all);
		// Applied once here because onConfigurationChanged only fires on later changes.
		applyOrientation (resources.getConfiguration().orientation);
		backupButton.setOnClickListener (new BackupFolderClickListener (this));
		restoreButton.setOnClickListener (new RestoreFolderClickListener (this));
	}
}
