/*
 * A service whose base context is wrapped by LanguageManager before onCreate, so resources it
 * loads follow the chosen language. It supports no binding.
 */
package app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.language.LanguageManager;

public class LocaleService extends Service {

    @Override
    public void attachBaseContext(Context base) { //KEY: attachBaseContext is earlier than onCreate
        super.attachBaseContext(LanguageManager.wrapContext(base));
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
