// Stand-in for the TTS server (not reachable here). It answers POST <any host>/tts/tv/1.0/short/ and
// /tts/1.0/short/audio/ as the app expects: the body is the text (UTF-8), the header "language" a locale such as
// zh_CN. It hands the text on to Debian's espeak-ng and answers with its speech as audio/wav; a language that
// espeak-ng has no voice for gets {"code":"1"} (TTS unsupported). It does not check the request's signature.
// Register it on a com.sun.net.httpserver.HttpServer at both PATHS and reach it through the HTTP proxy setting
// (http.proxyHost/http.proxyPort) or by pointing the host names at 127.0.0.1.
package ttsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TtsServer implements HttpHandler {
    public static final String[] PATHS = {"/tts/tv/1.0/short/", "/tts/1.0/short/audio/"};

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] text = ex.getRequestBody().readAllBytes();
        String language = ex.getRequestHeaders().getFirst("language");
        String lang = language == null || language.isEmpty() ? "zh" : language.split("[_-]")[0];
        String voice = "zh".equals(lang) ? ("zh_HK".equals(language) ? "yue" : "cmn") : lang;
        byte[] audio = speak(voice, text);
        String type = "audio/wav";
        if (audio == null || audio.length == 0) {
            audio = "{\"code\":\"1\",\"msg\":\"language not supported\"}".getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, audio.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(audio);
        }
    }

    private static byte[] speak(String voice, byte[] text) throws IOException {
        Process p = new ProcessBuilder("espeak-ng", "-v", voice, "--stdout", "--stdin")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(text);
        }
        byte[] wav = p.getInputStream().readAllBytes();
        try {
            return p.waitFor() == 0 ? wav : null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
