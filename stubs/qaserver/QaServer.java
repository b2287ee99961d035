// Stand-in for the Q&A server (no served package can answer questions here). It answers POST <any host>
// /interact/tv/1.0/query/ (the body is the question, UTF-8) from a small question-and-answer file: each line
// "key words|answer"; the first line whose key words (separated by spaces) all occur in the question gives the
// answer, streamed one sentence a line as {"code":0,"say":...}. To any other question it says it doesn't know:
// {"code":1,"msg":"unknown question"}. Reach it through the HTTP proxy setting, as the TTS stand-in.
package qaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class QaServer implements HttpHandler {
    public static final String PATH = "/interact/tv/1.0/query/";
    private final List<String[]> answers = new ArrayList<>();

    public QaServer(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            int bar = line.indexOf('|');
            if (bar > 0 && !line.startsWith("#")) {
                answers.add(new String[]{line.substring(0, bar).trim(), line.substring(bar + 1).trim()});
            }
        }
    }

    /** The answer to the question, or null. */
    public String answer(String question) {
        for (String[] qa : answers) {
            boolean all = true;
            for (String word : qa[0].split("\\s+")) {
                all &= question.contains(word);
            }
            if (all) {
                return qa[1];
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String answer = answer(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream os = ex.getResponseBody()) {
            if (answer == null) {
                os.write("{\"code\":1,\"msg\":\"unknown question\"}\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // one sentence a line, each sent as soon as it is written
            for (String sentence : answer.split("(?<=[。！？!?])")) {
                JSONObject chunk = new JSONObject();
                try {
                    chunk.put("code", 0).put("say", sentence);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                os.write((chunk + "\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        }
    }
}
