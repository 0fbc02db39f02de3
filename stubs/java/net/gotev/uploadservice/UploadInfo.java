// Stand-in for the android-upload-service library's UploadInfo: start time and byte counts
// of one upload.
package net.gotev.uploadservice;

import android.os.SystemClock;

public class UploadInfo {
    private final long startTime;
    private final long uploadedBytes;
    private final long totalBytes;

    UploadInfo(long startTime, long uploadedBytes, long totalBytes) {
        this.startTime = startTime;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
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
