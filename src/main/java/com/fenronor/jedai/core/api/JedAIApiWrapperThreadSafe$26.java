package com.fenronor.jedai.core.api;

import com.fenronor.jedai.core.crashreporting.CrashReportFactory;

public final class JedAIApiWrapperThreadSafe$26 implements Runnable {
    private JedAIApiWrapperThreadSafe wrapper;

    public JedAIApiWrapperThreadSafe$26(JedAIApiWrapperThreadSafe wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void run() {
        try {
            this.wrapper.implProvider.get().initialize();
        } catch (Throwable throwable) {
            if (wrapper.crashReporter != null) {
                wrapper.crashReporter.report(throwable, CrashReportFactory.Severity.ERROR);
            }
        }
    }
}
