/*
 * Sends caught exceptions to a remote report endpoint off the caller's thread. report wraps the
 * throwable in a ReportTask and queues it on a single-thread executor, so reports run one at a
 * time in submission order. Each task builds an HTTPS URI on the configured API host and fills a
 * JSONObject with the install id, package name, SDK label, API level and details from the
 * throwable. It then hands the object to HttpSender as a POST with do-nothing callbacks. Any
 * exception while building or sending is swallowed, so a failed report leaves no trace.
 */
package app.crashreport;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import app.Config;
import app.http.Callback;
import app.http.HttpSender;
import app.location.LocationHelper;
import app.visit.AppIdentity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CrashReporter {

    public Context context;
    public LocationHelper libInfo;
    public AppIdentity deviceInfo;
    /**
     * One worker thread shared by every task of this reporter, so a slow request delays the
     * reports queued behind it.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public CrashReporter(Context context) {
        this.context = context;
        this.libInfo = new LocationHelper(context);
        this.deviceInfo = new AppIdentity(context);
    }

    public void report(Throwable throwable) {

        ReportTask task = new ReportTask(throwable);
        // Returns at once and discards the Future; run catches its own exceptions, so nothing
        // reaches the caller.
        executor.submit(task);
    }

    public class ReportTask implements Runnable {

        public Throwable throwable;

        public ReportTask(Throwable throwable) {
            this.throwable = throwable;
        }

        @Override
        public void run() {

            try {
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .authority(Config.apiHost)
                        .appendPath("sdk_report");

                JSONObject json = new JSONObject();
                json.put("deviceid", deviceInfo.getInstallId());
                json.put("bundleid", context.getPackageName());
                json.put("sdkversion", "android_3.0.6.luo");
                json.put("platform", "Android " + Build.VERSION.SDK_INT);
                // getCause may be null, and JSONObject.put with a null value removes the key, so
                // the report then has no cause entry.
                json.put("cause", throwable.getCause());
                json.put("message", throwable.getMessage());
                // The top frame gives the throwing class and line; an empty stack trace throws
                // here, and the catch below drops the whole report.
                json.put("class", throwable.getStackTrace()[0].getClassName());
                json.put("line", Integer.toString(throwable.getStackTrace()[0].getLineNumber()));

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                String sStackTrace = sw.toString(); // stack trace as a string
                json.put("full_trace", sStackTrace);

                HttpSender sender = new HttpSender();
                // 2 = POST request
                sender.send(builder.build(), json, 2, new Callback(), new Callback());
            } catch (Exception e) { }

        }
    }
}
