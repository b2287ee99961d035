package tts;

/** The TTS server answered with an error status instead of audio. */
public class ServiceException extends Exception {
    public ServiceException(int status, String message) {
        super("HTTP " + status + (message == null ? "" : ": " + message));
    }
}
