/*
 * Turns a saved language choice into a Locale and applies it to a context. resolveLocale reads the
 * integer "id" from the "language_choice" preferences, stores it in languageId, maps it to a
 * locale and sets isRtlLocale. On API 24 and up wrapContext returns a configuration context using
 * that locale; below that updateLocale writes it into the application resources instead, so each
 * of the two acts on only one side of the version check. languageId and prefs are static state
 * shared with the dialog listeners of this package.
 */
package app.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LanguageManager
{
   // 当前语言是否从右向左书写
   public static boolean isRtlLocale = false;
   /**
    * Current choice: 0 follows the system locale and 1 to 24 pick a fixed locale in resolveLocale;
    * the dialog listeners change it before it is saved.
    */
   public static int languageId;
   /**
    * Preferences the dialog listeners use to load and save the "id" key.
    */
   public static SharedPreferences prefs;

   public static Context wrapContext(final Context context) {
      Context wrapContext = context;
      // Only from API 24 (N) up; below that the context comes back unchanged and updateLocale does
      // the work.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         final Locale resolveLocale = resolveLocale(context);
         final Configuration configuration = context.getResources().getConfiguration();
         configuration.setLocale(resolveLocale);
         wrapContext = context.createConfigurationContext(configuration);
      }
      return wrapContext;
   }

   public static final Locale resolveLocale(final Context context) {
      // Storing the saved id here overwrites any unsaved selection made in the dialog.
      LanguageManager.languageId = context.getSharedPreferences("language_choice", Context.MODE_PRIVATE).getInt("id", 0);
      // The system locale is the starting value, so id 0 and unknown ids both end up with it.
      Locale locale = Resources.getSystem().getConfiguration().locale;
      switch (LanguageManager.languageId) {
         // Ids outside 0 to 24 land here and act like 0; RTL is judged from the process default
         // locale, which can differ from the system locale returned.
         default: {
            locale = Resources.getSystem().getConfiguration().locale;
            LanguageManager.isRtlLocale = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
            break;
         }
         case 24: {
            locale = new Locale("no", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 23: {
            locale = new Locale("vi", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 22: {
            locale = new Locale("fi", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 21: {
            locale = new Locale("hi", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 20: {
            // "iw" is Java's legacy code for Hebrew, so this case and Arabic (12) are the RTL
            // ones.
            locale = new Locale("iw", "");
            LanguageManager.isRtlLocale = true; break;
         }
         case 19: {
            locale = new Locale("ja", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 18: {
            locale = new Locale("si", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 17: {
            locale = new Locale("sk", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 16: {
            locale = new Locale("tr", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 15: {
            locale = new Locale("ko", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 14: {
            locale = new Locale("uk", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 13: {
            locale = new Locale("es", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 12: {
            locale = new Locale("ar", "");
            LanguageManager.isRtlLocale = true; break;
         }
         case 11: {
            locale = new Locale("pl", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 10: {
            locale = new Locale("hu", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 9: {
            locale = new Locale("it", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 8: {
            locale = new Locale("nl", "");
            LanguageManager.isRtlLocale = false; break;
         }
         case 7: {
            // Brazilian Portuguese and Russian carry a country, as do the France, Germany and
            // Chinese constants; the other languages leave the country empty.
            locale = new Locale("pt", "BR");
            LanguageManager.isRtlLocale = false; break;
         }
         case 6: {
            locale = new Locale("ru", "RU");
            LanguageManager.isRtlLocale = false; break;
         }
         case 5: {
            locale = Locale.FRANCE;
            LanguageManager.isRtlLocale = false; break;
         }
         case 4: {
            locale = Locale.GERMANY;
            LanguageManager.isRtlLocale = false; break;
         }
         case 3: {
            locale = Locale.TRADITIONAL_CHINESE;
            LanguageManager.isRtlLocale = false; break;
         }
         case 2: {
            locale = Locale.SIMPLIFIED_CHINESE;
            LanguageManager.isRtlLocale = false; break;
         }
         case 1: {
            locale = Locale.ENGLISH;
            LanguageManager.isRtlLocale = false; break;
         }
         // Keeps the system locale assigned before the switch.
         case 0: {
            LanguageManager.isRtlLocale = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
            break;
         }
      }
      // Logs the chosen display language and country to standard output.
      final StringBuilder sb = new StringBuilder();
      sb.append("LanguageManager:locale.getDisplayLanguage()=");
      sb.append(locale.getDisplayLanguage());
      System.out.println(sb.toString());
      final StringBuilder sb2 = new StringBuilder();
      sb2.append("LanguageManager:locale.getCountry()=");
      sb2.append(locale.getCountry());
      System.out.println(sb2.toString());
      return locale;
   }

   public static final void updateLocale(final Context context) {
      // Acts only below API 24; on newer versions wrapContext applies the locale instead.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
         final Locale resolveLocale = resolveLocale(context);
         final Configuration configuration = new Configuration();
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(resolveLocale);
         }
         else {
            configuration.locale = resolveLocale;
         }
         // A new Configuration holding only the locale goes into the application's resources, so
         // later lookups through them use the chosen language.
         context.getApplicationContext().getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
      }
   }

   /**
    * This version has no theme setting, so the selected theme is the one the manifest gives the app.
    */
   public static int getSelectedTheme(final Context context) {
      return context.getApplicationInfo().theme;
   }
}
