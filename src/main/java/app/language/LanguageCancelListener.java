/*
 * Cancelling the language dialog reloads languageId from the saved "id" preference, default 0,
 * dropping an unsaved pick.
 */
package app.language;

import android.content.DialogInterface;

public class LanguageCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        LanguageManager.languageId = LanguageManager.prefs.getInt("id", 0);
    }
}
