// Stand-in for the android-upload-service library's MultipartUploadRequest: sends one
// multipart/form-data POST (fields and files) with HttpURLConnection on a background thread,
// retries on I/O errors and 5xx answers, shows a notification and calls the delegate on the
// main thread.
package net.gotev.uploadservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Each upload here runs on a new plain thread started by startUpload, whereas the library hands
 * the request to its UploadService. There is no way to cancel an upload in this stub, so the
 * delegate's onCancelled is never called.
 */
public class MultipartUploadRequest {
    private static final String TAG = "MultipartUploadRequest";
    private static final String NEW_LINE = "\r\n";
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Context context;
    private final URL url;
    private final List<String[]> parameters = new ArrayList<>();
    private final List<String[]> files = new ArrayList<>(); // {path, field name}
    private String userAgent;
    private boolean fixedLength;
    private Charset charset = StandardCharsets.US_ASCII;
    private UploadNotificationConfig notificationConfig;
    private UploadStatusDelegate delegate;
    private int maxRetries;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String uploadId;
    private long startTime;
    private long lastProgressTime;

    public MultipartUploadRequest(Context context, String serverUrl) throws MalformedURLException {
        if (serverUrl == null) throw new MalformedURLException("no server URL");
        url = new URL(serverUrl);
        String protocol = url.getProtocol();
        if (!"http".equals(protocol) && !"https".equals(protocol)) {
            throw new MalformedURLException("not an http(s) URL: " + serverUrl);
        }
        this.context = context;
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName)
            throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("no such file: " + path);
        }
        files.add(new String[]{path, parameterName});
        return this;
    }

    public MultipartUploadRequest setCustomUserAgent(String customUserAgent) {
        userAgent = customUserAgent;
        return this;
    }

    public MultipartUploadRequest setUsesFixedLengthStreamingMode(boolean fixedLength) {
        this.fixedLength = fixedLength;
        return this;
    }

    public MultipartUploadRequest setUtf8Charset() {
        charset = StandardCharsets.UTF_8;
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        parameters.add(new String[]{name, value == null ? "" : value});
        return this;
    }

    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        notificationConfig = config;
        return this;
    }

    public MultipartUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = Math.max(0, maxRetries);
        return this;
    }

    /** Starts the upload on a background thread and returns its id at once. */
    public String startUpload() {
        uploadId = UUID.randomUUID().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                runUpload();
            }
        }, "upload-" + uploadId).start();
        return uploadId;
    }

    private void runUpload() {
        startTime = SystemClock.elapsedRealtime();
        final String boundary = "-------UploadService" + UUID.randomUUID().toString().replace("-", "");
        List<byte[]> heads = new ArrayList<>();
        byte[] fieldsBytes;
        byte[] tail = ("--" + boundary + "--" + NEW_LINE).getBytes(charset);
        long total;
        {
            ByteArrayOutputStream fields = new ByteArrayOutputStream();
            for (String[] p : parameters) {
                String head = "--" + boundary + NEW_LINE
                        + "Content-Disposition: form-data; name=\"" + p[0] + "\"" + NEW_LINE + NEW_LINE;
                byte[] h = head.getBytes(charset);
                byte[] v = (p[1] + NEW_LINE).getBytes(charset);
                fields.write(h, 0, h.length);
                fields.write(v, 0, v.length);
            }
            fieldsBytes = fields.toByteArray();
            total = fieldsBytes.length + tail.length;
            for (String[] f : files) {
                File file = new File(f[0]);
                String head = "--" + boundary + NEW_LINE
                        + "Content-Disposition: form-data; name=\"" + f[1] + "\"; filename=\""
                        + file.getName() + "\"" + NEW_LINE
                        + "Content-Type: " + contentType(file.getName()) + NEW_LINE + NEW_LINE;
                byte[] h = head.getBytes(charset);
                heads.add(h);
                total += h.length + file.length() + NEW_LINE.length();
            }
        }

        postProgress(0, total, true);

        ServerResponse response = null;
        Exception error = null;
        // The library waits between attempts, with a delay that grows after each failure. This
        // stub starts the next attempt at once. For example, with setMaxRetries(2) and a server
        // that keeps answering 503, the three requests go out back to back.
        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            response = null;
            error = null;
            try {
                response = send(boundary, fieldsBytes, heads, tail, total);
                if (response.getHttpCode() < 500) break;
                Log.w(TAG, "server answered " + response.getHttpCode() + " (attempt " + (attempt + 1) + ")");
            } catch (IOException e) {
                error = e;
                Log.w(TAG, "upload failed (attempt " + (attempt + 1) + ")", e);
            }
        }

        final boolean success = response != null && response.getHttpCode() < 400;
        final UploadInfo info = new UploadInfo(startTime, success ? total : 0, total);
        final ServerResponse finalResponse = response;
        final Exception finalError = error;
        showNotification(success ? Status.COMPLETED : Status.ERROR, info);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) return;
                if (success) delegate.onCompleted(context, info, finalResponse);
                else delegate.onError(context, info, finalResponse, finalError);
            }
        });
    }

    private ServerResponse send(String boundary, byte[] fieldsBytes, List<byte[]> heads, byte[] tail,
                                long total) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setRequestProperty("Connection", "close");
            if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
            if (fixedLength) conn.setFixedLengthStreamingMode(total);
            else conn.setChunkedStreamingMode(0);

            long sent = 0;
            OutputStream out = conn.getOutputStream();
            try {
                out.write(fieldsBytes);
                sent += fieldsBytes.length;
                byte[] buffer = new byte[8192];
                for (int i = 0; i < files.size(); i++) {
                    byte[] head = heads.get(i);
                    out.write(head);
                    sent += head.length;
                    InputStream in = new FileInputStream(files.get(i)[0]);
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            sent += n;
                            postProgress(sent, total, false);
                        }
                    } finally {
                        in.close();
                    }
                    out.write(NEW_LINE.getBytes(charset));
                    sent += NEW_LINE.length();
                }
                out.write(tail);
                out.flush();
            } finally {
                out.close();
            }
            postProgress(total, total, true);

            return new ServerResponse(conn.getResponseCode());
        } finally {
            conn.disconnect();
        }
    }

    private static String contentType(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".webp")) return "image/webp";
        if (name.endsWith(".bmp")) return "image/bmp";
        String guessed = URLConnection.guessContentTypeFromName(fileName);
        return guessed != null ? guessed : "application/octet-stream";
    }

    /** Progress notification and onProgress, at most every PROGRESS_INTERVAL_MS unless forced. */
    private void postProgress(long uploaded, long total, boolean force) {
        long now = SystemClock.elapsedRealtime();
        if (!force && now - lastProgressTime < PROGRESS_INTERVAL_MS) return;
        lastProgressTime = now;
        final UploadInfo info = new UploadInfo(startTime, uploaded, total);
        showNotification(Status.PROGRESS, info);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.onProgress(context, info);
            }
        });
    }

    private enum Status { PROGRESS, COMPLETED, ERROR }

    private void showNotification(Status status, UploadInfo info) {
        if (notificationConfig == null || context == null) return;
        try {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) return;
            String channelId = UploadService.NAMESPACE + ".uploads";
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(channelId, "Uploads",
                        NotificationManager.IMPORTANCE_LOW));
            }
            UploadNotificationStatusConfig texts;
            int icon;
            if (status == Status.PROGRESS) {
                texts = notificationConfig.getProgress();
                icon = android.R.drawable.stat_sys_upload;
            } else if (status == Status.COMPLETED) {
                texts = notificationConfig.getCompleted();
                icon = android.R.drawable.stat_sys_upload_done;
            } else {
                texts = notificationConfig.getError();
                icon = android.R.drawable.stat_notify_error;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(icon)
                    .setContentTitle(texts.title)
                    .setContentText(fillPlaceholders(texts.message, info))
                    .setOnlyAlertOnce(true);
            if (status == Status.PROGRESS) {
                int percent = percent(info);
                builder.setOngoing(true).setProgress(100, percent, false);
            } else {
                builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false);
            }
            manager.notify(uploadId.hashCode(), builder.build());
        } catch (RuntimeException e) {
            Log.w(TAG, "notification not shown", e);
        }
    }

    private static int percent(UploadInfo info) {
        if (info.getTotalBytes() <= 0) return 0;
        return (int) (info.getUploadedBytes() * 100 / info.getTotalBytes());
    }

    private static String fillPlaceholders(String message, UploadInfo info) {
        if (message == null) return null;
        long elapsed = Math.max(1, info.getElapsedTime());
        long kbPerSecond = info.getUploadedBytes() * 1000 / elapsed / 1024;
        long seconds = elapsed / 1000;
        String elapsedText = seconds < 60 ? seconds + "s" : (seconds / 60) + "m " + (seconds % 60) + "s";
        return message.replace("[[UPLOAD_RATE]]", kbPerSecond + " kB/s")
                .replace("[[PROGRESS]]", percent(info) + "%")
                .replace("[[ELAPSED_TIME]]", elapsedText);
    }
}
