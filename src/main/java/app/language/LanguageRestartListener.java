/*
 * Handles the confirming click of the language dialog: when languageId differs from the id held
 * when the dialog opened, it saves the new id and restarts at SplashActivity. Equal ids do
 * nothing.
 */
package app.language;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import luo.speedometergps.SplashActivity;

public final class LanguageRestartListener implements DialogInterface.OnClickListener
{
   public final Context context;
   public final int initialLanguageId;

   @Override
   public void onClick(final DialogInterface dialogInterface, final int which) {
      final int initialId = this.initialLanguageId;
       final Context activity = this.context;
       // 语言有变化时保存选择并重新启动
       if(initialId != LanguageManager.languageId) {
           // commit writes synchronously, so the id is stored before the splash screen reads it;
           // the context must be an Activity or the cast fails.
           LanguageManager.prefs.edit().putInt("id", LanguageManager.languageId).commit();
           ((Activity)activity).finish();
           final Intent intent = new Intent();
           intent.setClass(activity, SplashActivity.class);
           activity.startActivity(intent);
       }
   }

   public LanguageRestartListener(final int initialLanguageId, final Context context) {
      this.initialLanguageId = initialLanguageId;
      this.context = context;
   }
}
