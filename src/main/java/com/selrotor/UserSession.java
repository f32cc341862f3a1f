package com.selrotor;

import android.content.Context;

import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.IPersistence;
import com.selrotor.core.storage.ISharedPreferences;
import com.selrotor.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public final class UserSession implements Provider {
    private static long xorKey;
    private static char[] cipherChars;
    private static int rollingIndex = 1;
    private static final ILogger logger;
    private static int rollingState;
    private final String template;
    private final IPersistence<MapConfig> persistence;
    private final ISharedPreferences preferences;
    private final String userId;
    private String sessionToken;
    public ValueBundle sessionData;

    static {
        initCipherTables();
        logger = new Logger();
        int pos = rollingIndex + 99;
        rollingState = pos % 128;
        if (pos % 2 != 0) {
            throw new NullPointerException();
        }
    }
    public UserSession(Context c, String userId, IPersistence<MapConfig> p, ISharedPreferences prefs) {
        String defaultToken = decryptString(1, '\u620e',12).intern();
        String uidPrefKey = decryptString(16, '\u6811',34).intern();
        this.template = decryptString(12, '\u0000',0).intern();
        this.persistence = p;
        this.preferences = prefs;
        this.userId = userId;
        this.sessionToken = defaultToken;
        this.sessionData = null;
        try {
            MapConfig loaded = p.read(); MapConfig.relinkParents(loaded); this.sessionData = loaded;
            this.sessionToken = prefs.getString(decryptString(21,'\u0000',13).intern(), defaultToken);
            String storedUid = prefs.getString(uidPrefKey, null);
            if (storedUid != null && !storedUid.equals(userId))
                logger.user(decryptString(57,'\u0000',50).intern(), userId, storedUid);
        } catch (FileNotFoundException ex) {
            String storedMarker=prefs.getString(decryptString(31,(char)57643,107).intern(), defaultToken);
            if (!defaultToken.equals(storedMarker)) {
                decryptString(94, (char) 7687, 138).intern();
                ex.getMessage();
                ExceptionManager.handleCaughtException(ex,SDKSection.DC.getValue());
            }
            decryptString(52, '\u0000', 232).intern(); ex.getMessage();
        } catch (Throwable ex) {

            ExceptionManager.handleCaughtException(ex,SDKSection.DC.getValue()); decryptString(52,'\u0000',232).intern(); ex.getMessage();
            try {
                String resetKey=decryptString(21,'\u0000',13).intern(); prefs.commitString(resetKey, defaultToken); this.persistence.delete();
            } catch (FileNotFoundException e2) {
                ExceptionManager.handleCaughtException(e2,SDKSection.DC.getValue());
                decryptString(57, '\u0000', 284).intern(); 
            }
        } finally {
            this.preferences.commitString(uidPrefKey, userId);
            if (this.sessionData == null) this.sessionData = DeviceInfo2.loadSecureConfig(c);
        }
    }

    // Decodes `length` chars of the cipher table starting at `index`.
    private static String decryptString ( int length, char shiftChar, int index){
        int pos = rollingIndex + 99;
        rollingState = pos % 128;
        int bugged = pos % 2;
        char[] out;
        int startIdx;
        if (bugged != 0) {
            out = new char[length];
            startIdx = 1;
        } else {
            out = new char[length];
            startIdx = 0;
        }
        for (int i=startIdx; i<length; i++) {
            out[i]=(char)(cipherChars[index+i]^(((long)i)*xorKey)^shiftChar);
            pos = rollingState + 49;
            rollingIndex = pos % 128;
        }
        String result = new String(out);
        pos = rollingIndex + 61;
        rollingState = pos % 128;
        bugged = pos % 2;
        if (bugged != 0) {
            throw new NullPointerException();
        }
        return result;
    }
    @Override public final ValueBundle getConfig() {
        int pos = rollingState + 35;
        rollingIndex = pos % 128;
        int bugged = pos % 2;
        ValueBundle bundle;
        if (bugged != 0) {
            bundle = this.sessionData;
        } else {
            bundle = this.sessionData;
            int zero = 23 / 0;
        }
        return bundle;
    }
    public final String formatRequest(String req) {
        int pos = rollingIndex + 61;
        rollingState = pos % 128;
        int bugged = pos % 2;

        String tplKey = decryptString(12, '\u0000', 0).intern();
        String out = String.format(Locale.US, tplKey, req, this.userId, this.sessionToken);

        pos = rollingIndex + 9;
        rollingState = pos % 128;
        bugged = pos % 2;

        return out;
    }
    public final void saveSession(String newToken, ValueBundle newSession){ int pos = rollingIndex + 75;
        rollingState = pos % 128;
        int bugged = pos % 2;
        this.sessionToken=newToken; this.sessionData=newSession;
        try {
            this.persistence.save((MapConfig)newSession);
            this.preferences.commitString(decryptString(21,'\u0000',13).intern(),newToken);
            this.preferences.commitString(decryptString(31,(char)57643,107).intern(),Long.toString(System.currentTimeMillis()));
        } catch (IOException e) {
            ExceptionManager.handleCaughtException(e,SDKSection.DC.getValue());
            decryptString(46,'\u0000',362).intern(); e.getMessage();
            return;
        } catch (SerializeException e) {
            ExceptionManager.handleCaughtException(e,SDKSection.DC.getValue());
            decryptString(46,'\u0000',362).intern(); e.getMessage();
            return;
        }
        pos = rollingState + 113;
        rollingIndex = pos % 128;
        bugged = pos % 2;
    }
    public final String getToken(){
        int pos=rollingState+75;
        rollingIndex=pos%128;

        int bugged = pos % 2;
        String token;
        if (bugged != 0) {
            token = this.sessionToken;
        } else {
            token = this.sessionToken;
            int zero = 47 / 0;
        }
        return token;
    }
    public final boolean isExpired(){
        int pos=rollingIndex+107; rollingState=pos%128;
        int bugged = pos % 2;
        boolean expired;
        try {
            ValueBundle vessel = this.sessionData.getBundle(decryptString(4,'\u9069',341).intern());
            String metaKey = decryptString(4, '\u81eb', 408).intern(); 
            expired=vessel.getBoolean(metaKey);
        }
        catch (Throwable e) {
            decryptString(14, '\u0000', 412).intern(); 
            return true;
        }
        pos=rollingState+47; rollingIndex=pos%128;
        bugged = pos % 2;
        return expired;
    }
    @Override public final String getName() {
        int pos = rollingIndex + 99;
        rollingState = pos % 128;
        int bugged = pos % 2;
        String name = this.sessionData.getBundle(decryptString(4, '\u9069', 341).intern()).getString(decryptString(3, '\uc325', 345).intern());
        boolean miss = (name == null);
        if (miss) {
            pos = rollingState + 61;
            rollingIndex = pos % 128;
            bugged = pos % 2;
            decryptString(14, '\u0000', 348).intern(); 
            this.sessionData.getAll().toString();
        }
        return formatRequest(name);
    }
    public static void initCipherTables() { xorKey=1235090502254633178L; cipherChars=new char[]{}; }
}
