/*
 * Runs DocumentUtils.processFile on a stored file and name when a session calls perform, and wraps
 * the outcome with LoadResult2.of. The mode fixed at construction picks only the IndexedAction
 * code and the boolean flag. Every branch wraps the same OperationContext in a
 * CountedClickListener built with 11.
 */
package unnamed;

import java.io.File;

/**
 * 文件操作任务闭包。
 * <p>按模式选择回调，对给定文件和名称执行处理。</p>
 */
public final class FileActionTask implements SessionOperation {
    /** 模式编号，决定所用回调及标志 */
    public final int mode;
    public final File file;
    public final String name;

    public FileActionTask(File file, String archiveName, int mode) {
        this.mode = mode;
        this.file = file;
        this.name = archiveName;
    }

    /**
     * 执行任务并包装结果。
     */
    @Override
    public final LoadResult2 perform(OperationContext task) {
        // Modes 0, 1 and 2 pass true. Any other value, negatives included, falls to the default,
        // which passes false and IndexedAction(13). For example, TaskRunnable builds this task
        // with mode 2, which reaches processFile with IndexedAction(10).
        switch (mode) {
            case 0: {
                File file = this.file;
                String archiveName = this.name;
                return LoadResult2.of(DocumentUtils.processFile(file,archiveName,true,new IndexedAction(6),new CountedClickListener(11, task)));
            }
            case 1: {
                File file = this.file;
                String archiveName = this.name;
                return LoadResult2.of(DocumentUtils.processFile(file,archiveName,true,new IndexedAction(5),new CountedClickListener(11, task)));
            }
            case 2: {
                File file = this.file;
                String archiveName = this.name;
                return LoadResult2.of(DocumentUtils.processFile(file,archiveName,true,new IndexedAction(10),new CountedClickListener(11, task)));
            }
            default: {
                File file = this.file;
                String archiveName = this.name;
                return LoadResult2.of(DocumentUtils.processFile(file,archiveName,false,new IndexedAction(13),new CountedClickListener(11, task)));
            }
        }
    }
}
