package unnamed;

import android.app.job.JobParameters;

/**
 * The job engine of a JobIntentService as its work items see it: the lock and the parameters of
 * the running job (null when none runs).
 */
public class JobEngine {
    public final Object lock = new Object();
    public JobParameters params;
}
