/*
 * Fills the local track database on first start from a backup, then imports bundled demo tracks.
 * run() does all file and database work itself and hands only the last step to the UI thread. It
 * queries the track table under RestoreHost.TAG. Only when that table has no rows and DB.xml
 * exists in the app's GPX folder does it call TrackBackup.readFromXml. It then always copies two
 * GPX assets into a cache folder, restores them through TrackBackup.restoreTracksFromGpx and
 * deletes that folder. Last, on the UI thread, it clears the first-start preference and calls
 * host.callback.loadTracks.
 */
package app.backup;

import android.app.Activity;
import android.database.Cursor;

import app.track.FileUtils;
import app.utils.AppHelper;

import app.util.AnalyticsLogger;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import luo.speedometergpspro.R;

import org.xml.sax.SAXException;

/**
 * 数据库恢复执行器
 * 在后台线程中执行数据库备份和演示轨迹数据的恢复操作
 */
public class DatabaseRestorer implements Runnable {
	/**
	 * Supplies the completion callback. The callback is read only when the UI-thread step runs, so
	 * one set after run() starts is still used.
	 */
	public final RestoreHost host;
	public final Activity activity;
	
	/**
	 * 构造函数
	 * @param host 持有恢复回调的实例
	 * @param activity 关联的Activity实例
	 */
	public DatabaseRestorer(RestoreHost host, Activity activity){
		this.host = host;
		this.activity = activity;
	}

	@Override
	public void run() {
		// The cursor is used only for its row count, but it stays open until the demo import ends
		// and is closed just before the database.
		Cursor cursor = DatabaseManager.getInstance().openDatabase(RestoreHost.TAG)
				.query("track", null, null, null, null, null, null);
		// 检查track表是否有数据，如果没有则尝试从备份恢复
		if (cursor.getCount() == 0) {
			// 构建GPX备份文件的路径
			String gpxFolder = FileUtils.getAppDataDir(activity) + activity.getResources().getString(R.string.app_folder) + File.separator
					+ activity.getResources().getString(R.string.gpx_folder);
			String dbPath = gpxFolder + File.separator + "DB.xml";
			// 检查备份文件是否存在
			if (FileUtils.exists(dbPath)) {
				// Parse failures are only printed, so a corrupt backup leaves the table empty and
				// the demo import below still runs.
				try {
					// 从备份文件中恢复数据
					TrackBackup.readFromXml(gpxFolder, gpxFolder, false);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}
		}

		// 恢复演示数据
		String gpxFolder = (FileUtils.getAppDataDir(activity) + activity.getResources().getString(R.string.app_folder)) + File.separator
				+ activity.getResources().getString(R.string.gpx_folder);
		// 创建临时目录用于存放演示数据
		String demoFolder = FileUtils.getExternalCacheDir(activity) + "demo";
		// 复制演示GPX文件到临时目录
		FileUtils.copyAsset(activity, demoFolder, "demo", "2016-07-30_12-49-37.gpx", true);
		FileUtils.copyAsset(activity, demoFolder, "demo", "2017-01-20_17-34-38.gpx", true);

		// 从临时目录恢复演示轨迹数据
		TrackBackup.restoreTracksFromGpx(demoFolder, gpxFolder, new app.backup.TrackBackup.ProgressListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onItemsFinished(int total, int restored) {

			}

			@Override
			public void onItemRestored(String filePath, int total, int restored) {
				AppHelper.printPair(RestoreHost.TAG, "fileName=" + filePath + "");
			}

			@Override
			public void onTotal(int total) {

			}

			@Override
			public void onComplete(int total, int restored) {

			}
		});

		// 清理临时文件
		FileUtils.deleteRecursively(new File(demoFolder));

		// 关闭游标和数据库连接
		cursor.close();
		// Closed with the same tag used to open it at the start of run().
		DatabaseManager.getInstance().closeDatabase(RestoreHost.TAG);

		// 在主线程中执行必要的UI操作
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 标记首次恢复完成
				AnalyticsLogger.getPrefEditorDefault(activity).putBoolean("is_first_start_for_restore", false).apply();
				// 通知回调加载轨迹
				RestoreHost.RestoreCallback callback = host.callback;
				// A null callback skips the reload, but the preference above is still cleared.
				if (callback != null) {
					callback.loadTracks();
				}
			}
		});
	}
}
