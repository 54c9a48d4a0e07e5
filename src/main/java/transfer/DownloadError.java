package transfer;

/**
 * Why a download failed: a code (1 bad task, 2 URL check failed, 3 server answer, 4 thread, 5 local
 * file) and a message.
 */
public class DownloadError {
    private final int code;
    private final String message;

    public DownloadError(int code) {
        this(code, "download error " + code);
    }

    public DownloadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
