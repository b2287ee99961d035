package tts;

/** The TTS server answered with an error status instead of audio. */
public class ServiceException extends Exception {
    private final int status;

    public ServiceException(int status, String message) {
        super("HTTP " + status + (message == null ? "" : ": " + message));
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
