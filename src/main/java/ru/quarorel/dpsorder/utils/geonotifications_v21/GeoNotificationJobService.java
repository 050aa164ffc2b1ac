/*
 * Runs a position check as a periodic JobScheduler job. scheduleJob registers this service under
 * JOB_ID to run every fifteen minutes. onStartJob asks PositionManager for the location and
 * reports the job finished.
 */
package ru.quarorel.dpsorder.utils.geonotifications_v21;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import ru.quarorel.dpsorder.utils.PositionManager;

/**
 * From Lollipop on, a periodic job that checks the position for the near-restaurant notification.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GeoNotificationJobService extends JobService {
    private static final int JOB_ID = 1;

    public static void scheduleJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling again with the same JOB_ID replaces the pending job rather than adding
        // another.
        jobScheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, GeoNotificationJobService.class))
                .setPeriodic(AlarmManager.INTERVAL_FIFTEEN_MINUTES)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PositionManager.getInstance().getLocation(true);
        // false tells the system the work is done once this method returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means a stopped run is not retried; the next period still runs.
        return false;
    }
}
