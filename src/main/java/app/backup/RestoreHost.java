package app.backup;

/**
 * 恢复回调的持有者
 * 恢复完成后通过回调通知UI层
 */
public class RestoreHost {
	public static final String TAG = "l";

	// 恢复完成的回调接口
	public RestoreCallback callback;

	/**
	 * 恢复回调接口
	 * 用于通知UI层恢复操作已完成
	 */
	public interface RestoreCallback {
		void loadTracks();
	}
}
