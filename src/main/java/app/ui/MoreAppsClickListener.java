/*
 * When the dialog button is clicked, opens the developer's page through AppHelper and records a
 * "more_apps" analytics event tagged with the help menu.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import app.utils.AppHelper;
import app.util.AnalyticsLogger;

public final class MoreAppsClickListener implements DialogInterface.OnClickListener 
{
	public final Context context;
	
	public MoreAppsClickListener(Context context) 
	{
		super();
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Context context = this.context;
		
		AppHelper.openDeveloperPage(context);
		AnalyticsLogger.logAnalyticsEvent("more_apps", "help_menu" ,context);
	}
	
}
