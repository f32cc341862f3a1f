package com.fenronor.jedai.core.api;

import com.fenronor.jedai.core.crashreporting.CrashReportFactory;
import com.fenronor.jedai.core.internal.JedAIApiImpl;
import com.fenronor.jedai.core.internal.KeyDecoder;

public final class JedAIApiWrapperThreadSafe$30 implements Runnable {
    private JedAIApiWrapperThreadSafe wrapper;

    public JedAIApiWrapperThreadSafe$30(JedAIApiWrapperThreadSafe jedAIApiWrapperThreadSafe) {
        this.wrapper = jedAIApiWrapperThreadSafe;
    }

    @Override
    public final void run() {
        try {
            JedAIApiImpl jedAIApiImpl = this.wrapper.implProvider.get();
            if (!jedAIApiImpl.settings.preferences.getBoolean(KeyDecoder.decodeString(new int[]{}, 10).intern(), false)) {
                JedAIApiImpl.logger.warning(JedAIApiImpl.decodeString(57, 236, '\ucde4').intern());
                return;
            }
            jedAIApiImpl.eventLog.record(JedAIApiImpl.decodeString(14, 293, '\u620b').intern());
            jedAIApiImpl.eventLog.note(JedAIApiImpl.decodeString(23, 307, '\0').intern());
            jedAIApiImpl.scheduler.start();
        } catch (Throwable throwable) {
            if (this.wrapper.crashReporter != null) {
                this.wrapper.crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
            }
        }
    }
}
