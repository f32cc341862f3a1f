/*
 * A JSON array that, once built, holds one element: the result of calling toJson, with the value
 * CrashReportFactory.access$2000 reads from the given factory, on the object that
 * CrashReportFactory.access$2100 returns for that same factory.
 */
package com.fenronor.jedai.core.crashreporting;

import org.json.JSONArray;

final class CrashReportFactory$2 extends JSONArray {

    private CrashReportFactory factory;

    CrashReportFactory$2(CrashReportFactory factory) {
        this.factory = factory;
        // The factory field is assigned first because both accessor calls read it through
        // this.factory, so the array starts with exactly that one element.
        put
                (
                        CrashReportFactory.access$2100
                                (
                                        this.factory
                                )
                                .toJson
                                        (
                                                CrashReportFactory.access$2000
                                                        (
                                                                this.factory
                                                        )
                                        )
                );
    }
}
