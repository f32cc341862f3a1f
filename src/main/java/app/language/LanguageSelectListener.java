/*
 * Records the tapped row of the language list in LanguageManager.languageId without saving it; the
 * restart listener saves it, and cancelling restores the stored value.
 */
package app.language;

import android.content.DialogInterface;

public class LanguageSelectListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        // which is the list position, mapped one-to-one onto the ids resolveLocale knows: row 13
        // sets 13, which resolveLocale turns into Spanish.
        switch (which) {
            // Any position outside 0 to 24, such as a negative value, falls back to 0, which
            // resolveLocale treats as the system locale.
            default: {
                LanguageManager.languageId = 0;
                break;
            }
            case 0: {
                LanguageManager.languageId = 0;
                break;
            }
            case 1: {
                // Row order must match the case numbers in LanguageManager.resolveLocale;
                // inserting a language means renumbering both.
                LanguageManager.languageId = 1;
                break;
            }
            case 2: {
                LanguageManager.languageId = 2;
                break;
            }
            case 3: {
                LanguageManager.languageId = 3;
                break;
            }
            case 4: {
                LanguageManager.languageId = 4;
                break;
            }
            case 5: {
                LanguageManager.languageId = 5;
                break;
            }
            case 6: {
                LanguageManager.languageId = 6;
                break;
            }
            case 7: {
                LanguageManager.languageId = 7;
                break;
            }
            case 8: {
                LanguageManager.languageId = 8;
                break;
            }
            case 9: {
                LanguageManager.languageId = 9;
                break;
            }
            case 10: {
                LanguageManager.languageId = 10;
                break;
            }
            case 11: {
                LanguageManager.languageId = 11;
                break;
            }
            case 12: {
                LanguageManager.languageId = 12;
                break;
            }
            case 13: {
                LanguageManager.languageId = 13;
                break;
            }
            case 14: {
                LanguageManager.languageId = 14;
                break;
            }
            case 15: {
                LanguageManager.languageId = 15;
                break;
            }
            case 16: {
                LanguageManager.languageId = 16;
                break;
            }
            case 17: {
                LanguageManager.languageId = 17;
                break;
            }
            case 18: {
                LanguageManager.languageId = 18;
                break;
            }
            case 19: {
                LanguageManager.languageId = 19;
                break;
            }
            case 20: {
                LanguageManager.languageId = 20;
                break;
            }
            case 21: {
                LanguageManager.languageId = 21;
                break;
            }
            case 22: {
                LanguageManager.languageId = 22;
                break;
            }
            case 23: {
                LanguageManager.languageId = 23;
                break;
            }
            case 24: {
                // 24 is the highest id; a longer list needs a case here and in resolveLocale, or
                // extra rows select the system language.
                LanguageManager.languageId = 24;
                break;
            }
        }
    }
}
