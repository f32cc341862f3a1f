package com.fenronor.jedai.core.api;

import android.content.Context;

import com.fenronor.jedai.core.crashreporting.CrashReportFactory;
import com.fenronor.jedai.core.internal.ServiceBinder;
import com.fenronor.jedai.core.internal.SdkLogger;
import com.fenronor.jedai.core.internal.SdkUtils;
import com.fenronor.jedai.core.internal.SessionManagerBuilder;

final class JedAIApiWrapperThreadSafe$2 implements Runnable {
    private JedAIApiWrapperThreadSafe wrapper;
    private Context context;
    private static final long decodeKey = 3787744691322682489L;
    private static int opBase = 1, opIndex = 0;

    JedAIApiWrapperThreadSafe$2(JedAIApiWrapperThreadSafe wrapper, Context context) {
        this.wrapper = wrapper;

        this.context = context;
    }

    // Decodes a string whose first char is the key for the remaining chars
    private static String decodeString(String str) {
        char[] chars = null;
        if (str != null) {
            int step = opBase + 7;
            opIndex = step % 128;
            chars = str.toCharArray();
            if (step % 2 != 0) {
                ((JedAIApiWrapperThreadSafe$2) null).superHashCode();
            }
        }

        char key = chars[0];
        char[] result = new char[chars.length - 1];

        int index = 1;
        while (index < chars.length) {
            int step = opIndex + 65;
            opBase = step % 128;
            if (step % 2 == 0) {
                result[index] = (char) ((chars[index] | index >>> key) & decodeKey);
                index += 55;
                continue;
            }
            result[index - 1] = (char) (chars[index] ^ index * key ^ decodeKey);
            index++;
        }

        return new String(result);
    }

    @Override
    public final void run() {
        int step = opBase + 31;
        opIndex = step % 128;

        try {
            wrapper.sessionManager = SessionManagerBuilder.builder().withContext(context).withHandler(wrapper.handler).withListenerRegistry(wrapper.listenerRegistry).withConfigRegistry(wrapper.configRegistry).build();


            wrapper.crashReporter = wrapper.sessionManager.getCrashReporter();


            ServiceBinder.builder().withContext(context).withHandler(wrapper.handler).withSessionManager(wrapper.sessionManager).build().attach(wrapper);




            wrapper.reportState.setTag(JedAIApiWrapperThreadSafe.tag);


            String rid = wrapper.sessionManager.getReportIdCreator().createReportId(decodeString("").intern());


            SdkUtils.startSession(context, rid, JedAIApiWrapperThreadSafe.apiKey);


            SdkLogger sdkLogger = wrapper.sdkLogger;

            sdkLogger.apiKey = JedAIApiWrapperThreadSafe.apiKey;

            SdkLogger.logger.info(SdkLogger.decodeString("").intern(), sdkLogger.apiKey);
        } catch (Throwable throwable) {
            if (wrapper.crashReporter != null) {
                wrapper.crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);

                step = opIndex + 81;
                opBase = step % 128;
                wrapper.initLatch.countDown();
            } else {
                wrapper.initLatch.countDown();
            }
            return;
        }
        step = opIndex + 17;
        opBase = step % 128;

        wrapper.initLatch.countDown();
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
