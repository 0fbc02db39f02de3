// Stand-in for the android-upload-service library's UploadNotificationConfig: the texts of the
// upload notification for each state. Messages may hold [[UPLOAD_RATE]], [[PROGRESS]] and
// [[ELAPSED_TIME]], filled in by MultipartUploadRequest.
package net.gotev.uploadservice;

public class UploadNotificationConfig {
    private final UploadNotificationStatusConfig progress = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig completed = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig error = new UploadNotificationStatusConfig();

    public UploadNotificationConfig setTitleForAllStatuses(String title) {
        progress.title = title;
        completed.title = title;
        error.title = title;
        return this;
    }

    public UploadNotificationStatusConfig getProgress() {
        return progress;
    }

    public UploadNotificationStatusConfig getCompleted() {
        return completed;
    }

    public UploadNotificationStatusConfig getError() {
        return error;
    }
}
