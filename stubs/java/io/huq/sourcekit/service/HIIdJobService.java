/*
 * Stand-in for a job service of the Huq SourceKit SDK (not served): once the EULA is accepted,
 * AppHelper.startServices schedules its job through AnalyticsLogger.scheduleIdJob; the job finishes
 * at once.
 */
package io.huq.sourcekit.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class HIIdJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
