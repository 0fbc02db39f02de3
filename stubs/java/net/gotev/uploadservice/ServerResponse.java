// Stand-in for the android-upload-service library's ServerResponse: HTTP status of the server's
// answer to an upload.
package net.gotev.uploadservice;

public class ServerResponse {
    private final int httpCode;

    ServerResponse(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
