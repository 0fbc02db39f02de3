// Stand-in for the android-upload-service library's UploadInfo: id, start time and byte counts
// of one upload.
package net.gotev.uploadservice;

import android.os.SystemClock;

public class UploadInfo {
    private final String uploadId;
    private final long startTime;
    private final long uploadedBytes;
    private final long totalBytes;

    UploadInfo(String uploadId, long startTime, long uploadedBytes, long totalBytes) {
        this.uploadId = uploadId;
        this.startTime = startTime;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
    }

    public String getUploadId() {
        return uploadId;
    }

    /** Milliseconds since the upload started. */
    public long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
