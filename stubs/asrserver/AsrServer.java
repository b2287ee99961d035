// Stand-in for the speech recognition server (not reachable here). It answers POST <any host>/voice/1.0/service/asr
// as the app expects: the body is raw 16 kHz 16-bit mono PCM, the answer {"result":"success","msg":<text>} when the
// audio matches one of the recordings in its folder (NAME.wav, its words in NAME.txt), else {"result":"fail"}.
// It recognises nothing else: it compares the loudness and zero-crossing envelopes of the voiced part.
// Reach it by pointing the HTTP proxy (http.proxyHost/http.proxyPort) at it, or its host names at 127.0.0.1.
package asrserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class AsrServer {
    private static final int FRAME = 160;
    private static final int POINTS = 48;
    private final Map<String, double[]> commands = new LinkedHashMap<>();
    private final HttpServer server;
    /** How many recognition requests came in. */
    public volatile int requests;

    public AsrServer(File folder, int port) throws IOException {
        File[] wavs = folder.listFiles((d, n) -> n.endsWith(".wav"));
        if (wavs == null || wavs.length == 0) {
            throw new IOException("no recordings in " + folder);
        }
        for (File wav : wavs) {
            File txt = new File(wav.getPath().replaceAll("\\.wav$", ".txt"));
            String words = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).trim();
            commands.put(words, features(wavSamples(Files.readAllBytes(wav.toPath()))));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/voice/1.0/service/asr", ex -> {
            requests++;
            byte[] body = ex.getRequestBody().readAllBytes();
            String text = "POST".equals(ex.getRequestMethod()) ? recognise(pcmSamples(body, 0, body.length)) : null;
            String json = text == null ? "{\"result\":\"fail\",\"msg\":\"\"}"
                    : "{\"result\":\"success\",\"msg\":\"" + text.replace("\"", "\\\"") + "\"}";
            byte[] out = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The words of the recording the audio matches, or null. */
    public String recognise(short[] samples) {
        double[] f = features(samples);
        if (f == null) {
            return null;
        }
        String best = null;
        double bestScore = 0.9;
        for (Map.Entry<String, double[]> e : commands.entrySet()) {
            double[] g = e.getValue();
            double ratio = f[0] / g[0];
            if (ratio < 0.8 || ratio > 1.25) {
                continue;
            }
            double score = correlation(f, g);
            if (score > bestScore) {
                bestScore = score;
                best = e.getKey();
            }
        }
        return best;
    }

    /** [voiced length in frames, loudness envelope (POINTS), zero-crossing envelope (POINTS)], or null for silence. */
    private static double[] features(short[] s) {
        int frames = s.length / FRAME;
        double[] rms = new double[frames];
        double[] zcr = new double[frames];
        double peak = 0;
        for (int i = 0; i < frames; i++) {
            double sum = 0;
            int crossings = 0;
            for (int j = i * FRAME; j < (i + 1) * FRAME; j++) {
                sum += (double) s[j] * s[j];
                if (j > i * FRAME && (s[j] >= 0) != (s[j - 1] >= 0)) {
                    crossings++;
                }
            }
            rms[i] = Math.sqrt(sum / FRAME);
            zcr[i] = crossings;
            peak = Math.max(peak, rms[i]);
        }
        if (peak < 300) {
            return null;
        }
        int first = 0;
        int last = frames - 1;
        while (rms[first] < peak * 0.05) {
            first++;
        }
        while (rms[last] < peak * 0.05) {
            last--;
        }
        int n = last - first + 1;
        double[] f = new double[1 + 2 * POINTS];
        f[0] = n;
        for (int k = 0; k < POINTS; k++) {
            int i = first + (int) ((long) k * n / POINTS);
            f[1 + k] = Math.log(1 + rms[i] / peak * 1000);
            f[1 + POINTS + k] = zcr[i] / FRAME * 10;
        }
        return f;
    }

    private static double correlation(double[] a, double[] b) {
        double ma = 0;
        double mb = 0;
        for (int i = 1; i < a.length; i++) {
            ma += a[i];
            mb += b[i];
        }
        ma /= a.length - 1;
        mb /= b.length - 1;
        double ab = 0;
        double aa = 0;
        double bb = 0;
        for (int i = 1; i < a.length; i++) {
            ab += (a[i] - ma) * (b[i] - mb);
            aa += (a[i] - ma) * (a[i] - ma);
            bb += (b[i] - mb) * (b[i] - mb);
        }
        return aa == 0 || bb == 0 ? 0 : ab / Math.sqrt(aa * bb);
    }

    private static short[] pcmSamples(byte[] data, int off, int len) {
        short[] s = new short[len / 2];
        ByteBuffer.wrap(data, off, len & ~1).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    /** The samples of a 16-bit mono WAV file. */
    public static short[] wavSamples(byte[] wav) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int pos = 12;
        while (pos + 8 <= wav.length) {
            String id = new String(wav, pos, 4, StandardCharsets.US_ASCII);
            int size = b.getInt(pos + 4);
            if (id.equals("data")) {
                return pcmSamples(wav, pos + 8, Math.min(size, wav.length - pos - 8));
            }
            pos += 8 + size + (size & 1);
        }
        throw new IOException("no data chunk");
    }
}
