// Stand-in for the android-upload-service library's UploadService: only the namespace the app
// sets; it names the notification channel of the uploads (see MultipartUploadRequest).
package net.gotev.uploadservice;

public class UploadService {
    public static String NAMESPACE = "net.gotev";
}
