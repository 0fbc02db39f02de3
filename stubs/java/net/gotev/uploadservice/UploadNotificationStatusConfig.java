// Stand-in for the android-upload-service library's UploadNotificationStatusConfig: title and
// message of the upload notification in one state (progress, completed or error).
package net.gotev.uploadservice;

public class UploadNotificationStatusConfig {
    public String title;
    public String message;
}
