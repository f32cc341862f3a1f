/*
 * Wraps another Cordova web view client so that requests whose URL starts with a configured prefix
 * are answered from the app's asset files, opened through a pluggable stream factory. Every other
 * callback is forwarded unchanged to the wrapped client. Each forwarding method first updates two
 * static counters shared by all instances, then calls the same method on the delegate and returns
 * its result where there is one. shouldInterceptRequest is the only method that does its own work.
 * It strips the prefix, looks up a MIME type from the file extension, opens the asset stream and
 * builds the response, with an encoding name made by getEncodingName.
 */
package com.selrotor.guardsquare.dexguard.runtime.encryption;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.AuthenticationToken;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class EncryptedCordovaWebViewClient extends CordovaWebViewClient {
    /**
     * Counters shared by every instance and thread of this class, each kept in 0 to 127 by the
     * modulo after each update; lastValue starts at 0.
     */
    private static int lastValue;
    /**
     * Starts at 1, so the first call of any method begins from a known value.
     */
    private static int nextValue = 1;
    /**
     * Source bytes that getEncodingName reads, starting at index 4.
     */
    private static final byte[] keyBytes = new byte[] { (byte)77, (byte)-21, (byte)-117, (byte)-123, (byte)-20, (byte)23, (byte)56, (byte)-113 };
    /**
     * Supplies the activity whose AssetManager shouldInterceptRequest reads, so an activity must
     * be available whenever an intercepted request arrives.
     */
    private CordovaInterface cordovaInterface;
    /**
     * Receives every callback this class does not handle itself, and handles interception for URLs
     * outside urlPrefix.
     */
    private CordovaWebViewClient delegateClient;
    /**
     * Opens the stream for an asset path; constructors without a factory argument use a
     * DefaultAssetInputStreamFactory.
     */
    private AssetInputStreamFactory streamFactory;
    /**
     * A URL must start with exactly this text to be served from assets, and the rest of the URL
     * after it becomes the asset path.
     */
    private String urlPrefix;

    /**
     * The super constructor receives only the Cordova interface, while all forwarded callbacks go
     * to client instead.
     */
    public EncryptedCordovaWebViewClient(CordovaWebViewClient client, CordovaInterface cordovaInterface, String urlPrefix) {
        this(client, cordovaInterface, urlPrefix, new DefaultAssetInputStreamFactory(((byte)0)));
    }

    public EncryptedCordovaWebViewClient(CordovaWebViewClient client, CordovaInterface cordovaInterface, String urlPrefix, AssetInputStreamFactory streamFactory) {
        super(cordovaInterface);
        this.cordovaInterface = cordovaInterface;
        this.urlPrefix = urlPrefix;
        this.delegateClient = client;
        this.streamFactory = streamFactory;
    }

    /**
     * Same as the variant above, but the CordovaWebView is also handed to the super constructor.
     */
    public EncryptedCordovaWebViewClient(CordovaWebViewClient client, CordovaInterface cordovaInterface, CordovaWebView view, String urlPrefix) {
        this(client, cordovaInterface, view, urlPrefix, new DefaultAssetInputStreamFactory(((byte)0)));
    }

    public EncryptedCordovaWebViewClient(CordovaWebViewClient client, CordovaInterface cordovaInterface, CordovaWebView view, String urlPrefix, AssetInputStreamFactory streamFactory) {
        super(cordovaInterface, view);
        this.cordovaInterface = cordovaInterface;
        this.urlPrefix = urlPrefix;
        this.delegateClient = client;
        this.streamFactory = streamFactory;
    }

    // Decodes the encoding name of served responses from keyBytes.
    private static String getEncodingName() {
        // Reads the shared counter, so the result of a call depends on what methods ran before it.
        int mixed = nextValue + 9;
        lastValue = mixed % 128;
        int parity = mixed % 2;
        byte[] data = EncryptedCordovaWebViewClient.keyBytes;
        int value = 85;
        byte[] bytes = new byte[5];
        int position = 0;
        int index = 4;
        // Each pass writes the current value before checking whether slot 4 is filled, so a call
        // makes five writes and four key-byte reads.
        while (true) {
            bytes[position] = (byte) value;
            if (position == 4) {
                return new String(bytes, 0);
            }
            position++;
            byte delta = data[index];
            int mixedStep = lastValue + 81;
            int step = mixedStep % 128;
            // Rewrites the shared nextValue, which changes the value later forwarding methods
            // start from.
            nextValue = step;
            // The parity of mixedStep picks one of two update rules. Each pass then adds 81 and 91
            // to lastValue modulo 128, that is 172, which is even, so lastValue keeps its parity
            // and one rule is used for all four steps of a call.
            if ((mixedStep % 2 == 0 ? 68 : 34) != 68) {
                value = value - delta - 7;
                index++;
            } else {
                value = value >> delta | 34;
                index += 75;
            }
            step += 91;
            lastValue = step % 128;
            int stepParity = step % 2;
        }
    }

    @Override
    public void clearAuthenticationTokens() {
        int next = nextValue;
        // (next ^ 0x35) + ((next & 0x35) << 1) equals next + 0x35, because XOR gives the sum
        // without carries and the shifted AND adds the carries; with nextValue 1 this is 0x34 + 2
        // = 54.
        int mixed = (next ^ 0x35) + ((next & 0x35) << 1);
        lastValue = mixed % 128;
        if ((mixed % 2 != 0 ? 78 : 44) != 44) {
            this.delegateClient.clearAuthenticationTokens();
            throw null;
        }
        this.delegateClient.clearAuthenticationTokens();
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        int next = nextValue;
        // Twice the OR minus the XOR equals OR plus AND, so this is next + 0x65.
        int mixed = ((next | 0x65) << 1) - (next ^ 0x65);
        lastValue = mixed % 128;
        if ((mixed % 2 != 0 ? 0 : 1) != 0) {
            this.delegateClient.doUpdateVisitedHistory(view, url, isReload);
        } else {
            this.delegateClient.doUpdateVisitedHistory(view, url, isReload);
            int crash = 53 / 0;
        }
    }

    @Override
    public boolean equals(Object other) {
        // Adds 51 to the counter.
        int mixed = lastValue + 52 - 1;
        nextValue = mixed % 128;
        int branch = mixed % 2 != 0 ? 3 : 2;
        CordovaWebViewClient delegate = this.delegateClient;
        if (branch != 3) {
            // Equality is decided by the delegate's equals, with the other object passed as it is
            // and not unwrapped.
            delegate.equals(other);
            throw null;
        }
        return delegate.equals(other);
    }

    @Override
    public AuthenticationToken getAuthenticationToken(String host, String realm) {
        int last = lastValue;
        int mixed = ((last | 0x7D) << 1) - (last ^ 0x7D);
        nextValue = mixed % 128;
        int parity = mixed % 2;
        // Token lookup is left to the delegate; this wrapper holds no tokens of its own.
        AuthenticationToken token = this.delegateClient.getAuthenticationToken(host, realm);
        int next = nextValue;
        int mixedAfter = (next ^ 0x3F) + ((next & 0x3F) << 1);
        lastValue = mixedAfter % 128;
        if ((mixedAfter % 2 != 0 ? 1 : 0) == 1) {
            throw null;
        }
        return token;
    }

    @Override
    public int hashCode() {
        int next = nextValue;
        int mixed = (next ^ 7) + ((next & 7) << 1);
        lastValue = mixed % 128;
        int branch = mixed % 2 != 0 ? 0 : 1;
        CordovaWebViewClient delegate = this.delegateClient;
        if (branch == 0) {
            delegate.hashCode();
            throw null;
        }
        // The hash comes from the delegate alone, so urlPrefix and streamFactory do not affect it.
        int hash = delegate.hashCode();
        int mixedAfter = lastValue + 49;
        nextValue = mixedAfter % 128;
        int parity = mixedAfter % 2;
        return hash;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        int mixed = nextValue + 81;
        lastValue = mixed % 128;
        int parity = mixed % 2;
        this.delegateClient.onFormResubmission(view, dontResend, resend);
        int last = lastValue;
        int mixedAfter = (last & 0x55) + (last | 0x55);
        nextValue = mixedAfter % 128;
        if ((mixedAfter % 2 == 0 ? 1 : 0) != 0) {
            throw null;
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        int mixed = lastValue + 18 - 1;
        nextValue = mixed % 128;
        int parity = mixed % 2;
        this.delegateClient.onLoadResource(view, url);
        int mixedAfter = nextValue + 7;
        lastValue = mixedAfter % 128;
        int parityAfter = mixedAfter % 2;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        int mixed = nextValue + 72 - 1;
        lastValue = mixed % 128;
        int parity = mixed % 2;
        this.delegateClient.onPageFinished(view, url);
        int mixedAfter = nextValue + 105;
        lastValue = mixedAfter % 128;
        if ((mixedAfter % 2 != 0 ? 88 : 58) != 58) {
            throw null;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        int last = lastValue;
        int mixed = ((last | 0x7D) << 1) - (last ^ 0x7D);
        nextValue = mixed % 128;
        if ((mixed % 2 == 0 ? 0 : 1) != 1) {
            this.delegateClient.onPageStarted(view, url, favicon);
            int crash = 71 / 0;
        } else {
            this.delegateClient.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        int mixed = nextValue + 22 - 1;
        lastValue = mixed % 128;
        if ((mixed % 2 != 0 ? 1 : 0) != 1) {
            this.delegateClient.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            this.delegateClient.onReceivedError(view, errorCode, description, failingUrl);
            int crash = 86 / 0;
        }
        int mixedAfter = lastValue + 19;
        nextValue = mixedAfter % 128;
        int parityAfter = mixedAfter % 2;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        int mixed = nextValue + 116 - 1;
        lastValue = mixed % 128;
        int branch = mixed % 2 != 0 ? 0 : 1;
        this.delegateClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        if (branch == 0) {
            throw null;
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        int next = nextValue;
        // (next & 0x51) + (next | 0x51) equals next + 0x51, since AND plus OR counts each bit of
        // both operands once.
        int mixed = (next & 0x51) + (next | 0x51);
        lastValue = mixed % 128;
        int parity = mixed % 2;
        this.delegateClient.onReceivedLoginRequest(view, realm, account, args);
        int mixedAfter = lastValue + 61;
        nextValue = mixedAfter % 128;
        int parityAfter = mixedAfter % 2;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        int last = lastValue;
        int mixed = ((last | 9) << 1) - (last ^ 9);
        nextValue = mixed % 128;
        int parity = mixed % 2;
        // The SSL error decision is left wholly to the delegate, which receives the handler
        // unchanged.
        this.delegateClient.onReceivedSslError(view, handler, error);
        int mixedAfter = lastValue + 99;
        nextValue = mixedAfter % 128;
        int parityAfter = mixedAfter % 2;
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        int next = nextValue;
        int mixed = (next ^ 0x53) + ((next & 0x53) << 1);
        lastValue = mixed % 128;
        int parity = mixed % 2;
        this.delegateClient.onScaleChanged(view, oldScale, newScale);
        int nextAfter = nextValue;
        int mixedAfter = (nextAfter & 0x75) + (nextAfter | 0x75);
        lastValue = mixedAfter % 128;
        int parityAfter = mixedAfter % 2;
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        int next = nextValue;
        int mixed = (next ^ 1) + ((next & 1) << 1);
        lastValue = mixed % 128;
        int parity = mixed % 2;
        this.delegateClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        int last = lastValue;
        int mixedAfter = ((last | 1) << 1) - (last ^ 1);
        nextValue = mixedAfter % 128;
        if ((mixedAfter % 2 == 0 ? 1 : 0) == 1) {
            throw null;
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        int last = lastValue;
        int mixed = ((last | 0x77) << 1) - (last ^ 0x77);
        nextValue = mixed % 128;
        if ((mixed % 2 == 0 ? 1 : 0) == 1) {
            this.delegateClient.onUnhandledKeyEvent(view, event);
            throw null;
        }
        this.delegateClient.onUnhandledKeyEvent(view, event);
    }

    @Override
    public AuthenticationToken removeAuthenticationToken(String host, String realm) {
        int mixed = lastValue + 73;
        nextValue = mixed % 128;
        int parity = mixed % 2;
        AuthenticationToken token = this.delegateClient.removeAuthenticationToken(host, realm);
        int next = nextValue;
        int mixedAfter = (next & 0x29) + (next | 0x29);
        lastValue = mixedAfter % 128;
        int parityAfter = mixedAfter % 2;
        return token;
    }

    @Override
    public void setAuthenticationToken(AuthenticationToken token, String host, String realm) {
        int mixed = lastValue + 105;
        nextValue = mixed % 128;
        if ((mixed % 2 == 0 ? 1 : 0) != 0) {
            this.delegateClient.setAuthenticationToken(token, host, realm);
            int crash = 70 / 0;
        } else {
            this.delegateClient.setAuthenticationToken(token, host, realm);
        }
    }

    @Override
    public void setWebView(CordovaWebView view) {
        int last = lastValue;
        int mixed = (last & 0x35) + (last | 0x35);
        nextValue = mixed % 128;
        if ((mixed % 2 == 0 ? 0 : 1) != 0) {
            this.delegateClient.setWebView(view);
        } else {
            this.delegateClient.setWebView(view);
            int crash = 81 / 0;
        }
        int lastAfter = lastValue;
        int mixedAfter = (lastAfter ^ 0x39) + ((lastAfter & 0x39) << 1);
        nextValue = mixedAfter % 128;
        int parityAfter = mixedAfter % 2;
    }

    // Serves URLs under urlPrefix from the app assets through the stream factory.
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        int next = nextValue;
        int mixed = (next ^ 0x53) + ((next & 0x53) << 1);
        lastValue = mixed % 128;
        if ((mixed % 2 != 0 ? 46 : 5) == 46) {
            url.startsWith(this.urlPrefix);
            throw null;
        }
        // URLs outside the prefix are passed to the delegate, so its own interception still
        // applies to them.
        if ((url.startsWith(this.urlPrefix) ? 0 : 1) != 0) {
            return this.delegateClient.shouldInterceptRequest(view, url);
        }

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String assetPath = url.substring(this.urlPrefix.length());
        String mimeType;
        // 46 is the character code of '.'; a path with no dot gets no MIME type.
        if ((assetPath.lastIndexOf(46) >= 0 ? 0 : 1) != 1) {
            int mixedExt = lastValue + 63;
            nextValue = mixedExt % 128;
            String extension;
            if ((mixedExt % 2 == 0 ? 1 : 0) != 0) {
                int lastIndex = assetPath.lastIndexOf(23);
                extension = assetPath.substring((lastIndex ^ 0) + ((lastIndex & 0) << 1));
            } else {
                // The text after the last dot is the extension, so www/index.html gives html.
                extension = assetPath.substring(assetPath.lastIndexOf(46) + 2 - 1);
            }
            // getMimeTypeFromExtension returns null for an unknown extension, leaving the MIME
            // type unset.
            mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        } else {
            mimeType = null;
        }
        // The asset manager is fetched from the current activity on each request.
        AssetManager assets = this.cordovaInterface.getActivity().getAssets();
        try {
            InputStream stream = this.streamFactory.createInputStream(assets, assetPath);
            // The encoding name is rebuilt on every served request; intern returns the pooled copy
            // of the string.
            return new WebResourceResponse(mimeType, EncryptedCordovaWebViewClient.getEncodingName().intern(), stream);
        }
        catch(IOException exception) {
            // If the asset cannot be opened, null is returned, which makes the WebView load the
            // URL in its usual way.
            return null;
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        int next = nextValue;
        int mixed = (next & 0x47) + (next | 0x47);
        lastValue = mixed % 128;
        boolean result;
        if ((mixed % 2 != 0 ? 15 : 89) != 89) {
            result = this.delegateClient.shouldOverrideKeyEvent(view, event);
            int crash = 32 / 0;
        } else {
            result = this.delegateClient.shouldOverrideKeyEvent(view, event);
        }
        return result;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        int mixed = nextValue + 111;
        lastValue = mixed % 128;
        int parity = mixed % 2;
        // Navigation decisions are left entirely to the delegate.
        boolean result = this.delegateClient.shouldOverrideUrlLoading(view, url);
        int mixedAfter = lastValue + 68 - 1;
        nextValue = mixedAfter % 128;
        int parityAfter = mixedAfter % 2;
        return result;
    }

    @Override
    public String toString() {
        int next = nextValue;
        int mixed = (next ^ 0x3F) + ((next & 0x3F) << 1);
        lastValue = mixed % 128;
        CordovaWebViewClient delegate = this.delegateClient;
        if ((mixed % 2 != 0 ? 1 : 0) == 1) {
            delegate.toString();
            throw null;
        }
        // The text comes from the delegate, so it does not show the prefix or the factory.
        String text = delegate.toString();
        int nextAfter = nextValue;
        int mixedAfter = ((nextAfter | 0x77) << 1) - (nextAfter ^ 0x77);
        lastValue = mixedAfter % 128;
        int parityAfter = mixedAfter % 2;
        return text;
    }
}
