/*
 * Subclass of the Cordova system web view client that answers requests under a configured URL
 * prefix from an AssetManager given at construction, through a pluggable stream factory. All other
 * requests are left to the superclass. Two static counters of its own are updated on each call.
 * The response encoding name is built by getEncodingName.
 */
package com.selrotor.guardsquare.dexguard.runtime.encryption;

import android.content.res.AssetManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class EncryptedSystemWebViewClient extends SystemWebViewClient {
    /**
     * Counters shared by all instances of this class and separate from those of the Cordova
     * variant, because each class declares its own.
     */
    private static int lastValue;
    private static int nextValue = 1;
    private static final byte[] keyBytes = new byte[] { (byte)96, (byte)99, (byte)109, (byte)-109, (byte)49, (byte)-1, (byte)-108, (byte)16 };
    /**
     * Captured once at construction, unlike the Cordova variant, which asks the activity on each
     * request.
     */
    private AssetManager assetManager;
    private String urlPrefix;
    private AssetInputStreamFactory streamFactory;

    public EncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager, String urlPrefix) {
        // Uses a DefaultSystemAssetInputStreamFactory when no factory is given.
        this(engine, assetManager, urlPrefix, new DefaultSystemAssetInputStreamFactory(((byte)0)));
    }

    public EncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager, String urlPrefix, AssetInputStreamFactory streamFactory) {
        super(engine);
        this.assetManager = assetManager;
        this.urlPrefix = urlPrefix;
        this.streamFactory = streamFactory;
    }

    // Decodes the encoding name of served responses from keyBytes.
    private static String getEncodingName(byte offset) {
        byte[] data = EncryptedSystemWebViewClient.keyBytes;
        // With the offset -1 that shouldInterceptRequest passes, index starts at 3 and is
        // incremented before each read, so the reads use keyBytes[4] to keyBytes[7], all within
        // the eight bytes.
        int index = offset + 4;
        int value = 85;
        byte[] bytes = new byte[5];
        int mixed = lastValue + 113;
        nextValue = mixed % 128;
        if ((mixed % 2 == 0 ? 43 : 68) == 43) {
            throw null;
        }
        int position = 0;
        while (true) {
            int nextPosition = position + 1;
            bytes[position] = (byte) value;
            if (nextPosition == 5) {
                return new String(bytes, 0);
            }
            index++;
            byte delta = data[index];
            int mixedStep = nextValue + 91;
            lastValue = mixedStep % 128;
            // nextValue does not change inside the loop, so mixedStep and its parity are the same
            // on every pass, and one rule applies to all four steps.
            if ((mixedStep % 2 != 0 ? 73 : 36) != 73) {
                value = value + delta - 7;
            } else {
                value = (value >> delta) + 93;
            }
            position = nextPosition;
        }
    }

    // Serves URLs under urlPrefix from the assets through the stream factory.
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        int next = nextValue;
        int mixed = ((next | 0x67) << 1) - (next ^ 0x67);
        lastValue = mixed % 128;
        int two = 2;
        int parity = mixed % 2;
        // Requests outside the prefix get SystemWebViewClient's own handling.
        if ((url.startsWith(this.urlPrefix) ? 15 : 44) != 15) {
            WebResourceResponse response = super.shouldInterceptRequest(view, url);
            int mixedAfter = nextValue + 57;
            lastValue = mixedAfter % 128;
            int parityAfter = mixedAfter % 2;
            return response;
        }

        int last = lastValue;
        int mixedPrefix = (last ^ 0x4F) + ((last & 0x4F) << 1);
        nextValue = mixedPrefix % 128;
        int parityPrefix = mixedPrefix % 2;
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String assetPath = url.substring(this.urlPrefix.length());
        String mimeType;
        if ((assetPath.lastIndexOf(46) >= 0 ? 1 : 0) != 1) {
            mimeType = null;
        } else {
            int nextExt = nextValue;
            int mixedExt = (nextExt ^ 0x29) + ((nextExt & 0x29) << 1);
            lastValue = mixedExt % 128;
            int parityExt = mixedExt % 2;
            int dotIndex = assetPath.lastIndexOf(46);
            // (dotIndex ^ 1) + ((dotIndex & 1) << 1) equals dotIndex + 1, the first character
            // after the dot, so img/logo.png gives png.
            mimeType = mimeTypeMap.getMimeTypeFromExtension(assetPath.substring((dotIndex ^ 1) + ((dotIndex & 1) << 1)));
            int mixedAfterExt = nextValue + 23;
            lastValue = mixedAfterExt % 128;
            if ((mixedAfterExt % 2 != 0 ? 99 : two) == 99) {
                int crash = 20 / 0;
            }
        }

        try {
            InputStream stream = this.streamFactory.createInputStream(this.assetManager, assetPath);
            return new WebResourceResponse(mimeType, EncryptedSystemWebViewClient.getEncodingName((byte) -1).intern(), stream);
        }
        catch(IOException exception) {
            // If the open fails, null is returned so the WebView loads the URL itself.
            return null;
        }
    }
}
