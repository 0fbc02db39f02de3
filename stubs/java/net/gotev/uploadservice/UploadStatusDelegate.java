// Stand-in for the android-upload-service library's UploadStatusDelegate: upload callbacks,
// called on the main thread.
package net.gotev.uploadservice;

import android.content.Context;

public interface UploadStatusDelegate {
    void onProgress(Context context, UploadInfo uploadInfo);

    void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception);

    void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse);

    void onCancelled(Context context, UploadInfo uploadInfo);
}
