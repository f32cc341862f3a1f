package com.selrotor.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.selrotor.core.async.ICallback;
import com.selrotor.core.log.Logger;

public class PackageEventsReceiver extends EventReceiver {

    private static long xorKey;
    private static char[] xorBuf;
    private static int rollingIndex;
    private static int rollingState;

    static {
        rollingState = 1;
        initDecodeKeys();
        new Logger();
        int i = rollingIndex + 123;
        rollingState = i % 128;
        int i1 = i % 2;
    }

    @Override
    public boolean hasCallbacks(GenericEventType type) {
        int i2 = rollingState + 17;
        rollingIndex = i2 % 128;
        int i3 = i2 % 2;
        boolean hasCallba =  super.hasCallbacks(type);
        int i4 = rollingState + 17;
        rollingIndex = i4 % 128;
        int i5 = i4 % 2;
        return hasCallba;
    }

    @Override
    public final void dispatchReceive(Context context, Intent intent) {
        try {
            decodeString('\0', 117, 16).intern();
            String action = intent.getAction();
            Uri data = intent.getData();
            if (data == null) {
                decodeString('\0', 133, 32).intern();
                return;
            }
            String ssp = data.getEncodedSchemeSpecificPart();
            decodeString('\0', 165, 22).intern();
            decodeString('\ufebb', 187, 1).intern();
            decodeString('\0', 188, 25).intern();
            try {
                Class<?> ownerCls = Class.forName(decodeString('\0', 213, 23).intern());
                ownerCls.getMethod(decodeString('\u0120', 236, 14).intern(), new Class[0]).invoke(context, new Object[0]);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            boolean replaceFlag2 = intent.getBooleanExtra(decodeString('\u6137', 250, 30).intern(), false);
            if (action.equals(decodeString('\u67d4', 0, 35).intern())) {
                int state = rollingState;
                int next = state + 9;
                rollingIndex = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                if (replaceFlag2) {
                    state += 47;
                    rollingIndex = state % 128;
                    if (state % 2 == 0) {
                        decodeString('\0', 280, 29).intern();
                        return;
                    }
                    decodeString('\0', 30045, 65).intern();
                    return;
                } else {
                    deliverEvent(GenericEventType.PackageInstalled, intent);
                    return;
                }
            } else {
                if (action.equals(decodeString('\0', 35, 37).intern())) {
                	int ln = rollingIndex + 25;
                    rollingState = ln % 128;
                    int ln2 = ln % 2;
                    
                    if (!replaceFlag2) {
                        deliverEvent(GenericEventType.PackageRemoved, intent);
                        return;
                    } else {
                        decodeString('\0', 309, 31).intern();
                        return;
                    }
                } else {
                	if (action.equals(decodeString('\0', 72, 38).intern())) {
                		int i8 = rollingState + 113;
                    	rollingIndex = i8 % 128;
                    	Object result;
                        try {
	                    	if (i8 % 2 != 0) {
		                        Class<?> classTemp = Class.forName(decodeString('\0', 19712, 118).intern());
		                        result = classTemp.getMethod(decodeString('\u0120', 26539, 116).intern(), new Class[0]).invoke(context, new Object[0]);
	                   	    }
	                        else {
	                       		Class<?> classTemp = Class.forName(decodeString('\0', 213, 23).intern());
	                       		result = classTemp.getMethod(decodeString('\u0120', 236, 14).intern(), new Class[0]).invoke(context, new Object[0]);
	                       	}
                   		} catch (Throwable e) {
            				Throwable cause = e.getCause();
            				if (cause != null) throw cause; else throw e;
            			}
                        if (ssp.equals(result))
                            decodeString('\0', 340, 11).intern();
                   
                       	deliverEvent(GenericEventType.PackageUpdated, intent);
                	}
                    int i9 = rollingState + 33;
                    rollingIndex = i9 % 128;
                    int i10 = i9 % 2;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean isRegistered(GenericEventType evtType, String id) {
        int i2 = rollingState + 111;
        rollingIndex = i2 % 128;
        int i3 = i2 % 2;
        boolean registered =  super.isRegistered(evtType, id);
        int i4 = rollingIndex + 53;
        rollingState = i4 % 128;
        if (i4 % 2 != 0) {
            return registered;
        }
        throw null;
    }

    @Override
    public final boolean canRegister(GenericEventType evtType) {
        int i2 = rollingIndex + 79;
        rollingState = i2 % 128;
        int i3 = i2 % 2;
        decodeString('\0', 351, 18).intern();
        switch ( evtType) {
            case PackageInstalled:
            case PackageUpdated:
            case PackageRemoved:
            case AllPackageEvents:
                return true;
            default:
                int i4 = rollingIndex + 45;
                rollingState = i4 % 128;
        int i5 = i4 % 2;
                return false;
        }
    }

    @Override
    public void registerReceiver(Context context) {
    	IntentFilter filt = new IntentFilter(decodeString('\u67d4', 0, 35).intern());
        filt.addAction(decodeString('\0', 35, 37).intern());
        filt.addAction(decodeString('\0', 72, 38).intern());
        filt.addDataScheme(decodeString('\ua667', 110, 7).intern());
        context.registerReceiver(this, filt);
        int i = rollingIndex + 111;
        rollingState = i % 128;
        if (i % 2 != 0) {
            return;
        }
        throw null;
    }

    @Override
    public void setReturnCallbackOnDefaultThread(boolean doIt) {
        int i2 = rollingState + 119;
        rollingIndex = i2 % 128;
        int i3 = i2 % 2;
        super.setReturnCallbackOnDefaultThread(doIt);
        int i4 = rollingState + 33;
        rollingIndex = i4 % 128;
        int i5 = i4 % 2;
    }

    @Override
    public void unregisterReceiver(Context context) {
        int i2 = rollingState + 57;
        rollingIndex = i2 % 128;
        boolean cond = i2 % 2 == 0;
        context.unregisterReceiver(this);
        if (cond) {
            int i4 = rollingState + 25;
            rollingIndex = i4 % 128;
            int i5 = i4 % 2;
            return;
        }
        throw null;
    }

    
    public static void initDecodeKeys() {
        xorKey = 6090968847140907377L;
        xorBuf = new char[]{};
    }
    
    // XOR-decodes a slice of the string table.
    private static String decodeString( char initialKey, int startIdx, int count ) {
    	char[] ret;
    	int i;
    	int prev = rollingIndex + 105;
    	rollingState = prev % 128;
    	if (prev % 2 == 0) {
    		 ret = new char[count];
    		 i = 1;
    	}
        else {
	        ret = new char[count];
	        i = 0;
    	}
        for (; i < count; i++) {
        		int prev2 = rollingState + 35;
        		rollingIndex = prev2 % 128;
        		int parity = prev2 % 2;
        		ret[i] = (char) (xorBuf[startIdx + i] ^ i * xorKey ^ initialKey);
	    }
        return  new String(ret);
	}

    @Override
    public final void onCallbackRegistered(GenericEventType type, ICallback<Intent> icallback) {
        int i2 = rollingState + 15;
        rollingIndex = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 40 / 0;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
