/*
 * Collects the settings for an archive task and passes itself to ArchiveJob when build is called,
 * so fields must be set before build.
 */
package unnamed;

import java.util.ArrayList;

public final class TaskBuilder {

    public final int taskType;
    public String title;
    public String subtitle;
    public String location;
    public ArrayList paths;
    public String mimeType;
    public boolean includeHidden;
    public boolean recursive;
    public String sortOrder;
    public VolumeSet filter;

    public TaskBuilder(int type) {
        this.taskType = type;
    }

    public final ArchiveJob build() {
        // Type 0 is rejected; any other value is accepted here.
        if (this.taskType == 0) {
            throw new IllegalArgumentException("TaskType is required");
        }
        return new ArchiveJob(this);
    }
}
