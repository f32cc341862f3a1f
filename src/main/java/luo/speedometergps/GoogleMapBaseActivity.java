package luo.speedometergps;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;

import luo.app.ActivityRegistry;
import luo.app.App;
import luo.f.ActivityThemeHelper;
import luo.f.LocaleHelper;

// ACTIVITY -> FragmentActivity
public class GoogleMapBaseActivity extends FragmentActivity
{
	/**
	 * Cached application object; onResume dereferences it, so onCreate must run first.
	 */
	private App app = null;
	private PowerManager.WakeLock wakeLock = null;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#attachBaseContext(android.content.Context)
	 */
	@Override
	protected void attachBaseContext(Context newBase) 
	{
		// Wrapping the base context here makes resources resolve in the chosen language from the
		// very first lookup.
		super.attachBaseContext( LocaleHelper.wrapContext(newBase) );
	}
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		//根据配置重新设置语言
		LocaleHelper.applyLanguage( this );
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//设置界面主题样式
		ActivityThemeHelper.applyTheme( this, LocaleHelper.getThemeSetting(this) );
		//根据配置重新设置语言
		LocaleHelper.applyLanguage( this );
		
		app = (App) getApplication();

		//注册活动到管理器中
		ActivityRegistry.getInstance().add( this );
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() 
	{
		//从管理器中移除活动
		ActivityRegistry.getInstance().remove( this );
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		//释放设备唤醒锁
		if( wakeLock != null && wakeLock.isHeld() )
		{
			// The lock is released on a pause after a resume that acquired it, so the screen
			// stays on only while this activity is visible.
			wakeLock.release();
		}
		super.onPause();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		//根据配置重新设置语言
		LocaleHelper.applyLanguage( this );
		//是否保持用户操作期间屏幕亮度
		if( app.isKeepScreenOn() )
		{
			if( wakeLock == null ) 
			{
				// The lock object is fetched once and reused for later acquire calls.
				wakeLock = app.getWakeLock();
			}
			wakeLock.acquire();
		}
		super.onResume();
	}
}
