package unnamed;

/**
 * Posted to the progress helper's handler when a job succeeded: shows the success result dialog
 * (title, message, output path and the result URI to open).
 */
public final class ResultNoticeTask implements Runnable {
    public final OpenTargetHelper helper;
    public final String title;
    public final String message;
    public final String path;
    public final String resultUri;

    public ResultNoticeTask(OpenTargetHelper helper, String title, String message, String path, String resultUri) {
        this.helper = helper;
        this.title = title;
        this.message = message;
        this.path = path;
        this.resultUri = resultUri;
    }

    @Override
    public void run() {
        new ResultDialogTask(helper, true, title, message, path, resultUri, 1).run();
    }
}
