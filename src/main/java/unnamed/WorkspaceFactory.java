package unnamed;

import java.io.File;

/**
 * Where the p7zip path makes its temporary workspaces. When instance is set, workspaces are made
 * below its base folder; otherwise P7zipExtractor uses the app's cache folder.
 */
public class WorkspaceFactory {
    public static volatile WorkspaceFactory instance;

    public final File baseDir;

    public WorkspaceFactory(File baseDir) {
        this.baseDir = baseDir;
    }

    public File createWorkspace(String prefix) throws Exception {
        File dir = new File(baseDir, StringBuilders.of(prefix).append(System.currentTimeMillis())
                .append('_').append(Math.abs((int) System.nanoTime())).toString());
        if (!dir.exists() && !dir.mkdirs()) {
            throw new Exception("Unable to create p7zip workspace");
        }
        return dir;
    }
}
