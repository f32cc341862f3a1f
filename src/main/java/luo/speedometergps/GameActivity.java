/*
 * Shows a promotional screen whose layout matches the current orientation; its image button opens
 * a store page for another app and then closes this screen. The layout is rebuilt on creation and
 * on every configuration change, and the click listener is attached again each time.
 */
package luo.speedometergps;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import luo.speedometergpspro.R;

public class GameActivity extends BaseAppCompatActivity 
{
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// After the super call the resources reflect the new configuration, so this reads the new
		// orientation.
		int orientation = getResources().getConfiguration().orientation;
		applyLayout( orientation );
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		applyLayout( getResources().getConfiguration().orientation );
	}
	
	/****************************************************************
	 * PRIVATE METHODS                                               
	 ****************************************************************/
	private void applyLayout( int orientation )
	{
		if( orientation == Configuration.ORIENTATION_PORTRAIT )
		{
			setContentView(R.layout.fragment_welcome_fragment_cookie_blast_mania);
		}
		else
		{
			setContentView(R.layout.fragment_welcome_fragment_cookie_blast_mania_land);
		}
		// setContentView replaced the whole view tree, so the button has to be looked up and given
		// its listener again.
		ImageView imageButton = (ImageView) findViewById(R.id.download_game);
		imageButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=luo.cookieblastmania"));
				startActivity(i);
				finish();
			}
		});
	}
}
