/*
 * Wraps one JobWorkItem for a JobEngine so callers can read its intent and later report it done.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;

// JobService 工作项 Intent 来源实现
// 包装 JobWorkItem 提供 Intent 获取和完成回调
public final class JobWorkItemSource implements IntentSource {

    public final JobWorkItem item;
    public final JobEngine service;

    // 创建工作项来源
    public JobWorkItemSource(JobEngine service, JobWorkItem item) {
        this.service = service;
        this.item = item;
    }

    // 获取工作项中的 Intent
    @Override
    public Intent getIntent() {
        return item.getIntent();
    }

    // 标记工作项为已完成
    // 通过 JobParameters.completeWork() 通知系统该项已处理完毕
    @Override
    public void execute() {
        // Reads params under the engine's lock, the same monitor other code can hold while
        // changing it; if params is null the item is left uncompleted.
        synchronized (service.lock) {
            JobParameters params = service.params;
            if (params != null) {
                params.completeWork(item);
            }
        }
    }
}
