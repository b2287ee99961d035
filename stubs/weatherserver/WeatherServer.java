// Stand-in for the weather server (not reachable here): a small working replacement that answers
// GET <any host>/weather/1.0/forecast/?city=NAME from the forecasts file it ships (forecasts.txt: one city a line,
// "city|temperature now|weather,low,high,wind|..." from today on). The answer is
// {"code":0,"city":...,"temp_now":...,"forecast":[{"week","weather","temp_low","temp_high","wind"},...]}, the
// days dated from today; a city not in the file gets 404 {"code":1}. Reach it through the HTTP proxy setting.
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer implements HttpHandler {
    public static final String PATH = "/weather/1.0/forecast/";
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private final Map<String, String[]> cities = new HashMap<>();

    public WeatherServer(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f.length > 2 && !line.startsWith("#")) {
                cities.put(f[0], f);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String city = query != null && query.startsWith("city=")
                ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : "";
        String[] f = cities.get(city);
        StringBuilder json = new StringBuilder();
        if (f == null) {
            json.append("{\"code\":1,\"msg\":\"unknown city\"}");
        } else {
            json.append("{\"code\":0,\"city\":\"").append(f[0]).append("\",\"temp_now\":\"").append(f[1])
                    .append("\",\"forecast\":[");
            LocalDate day = LocalDate.now();
            for (int i = 2; i < f.length; i++, day = day.plusDays(1)) {
                String[] d = f[i].split(",");
                json.append(i > 2 ? "," : "").append("{\"week\":\"").append(WEEK[day.getDayOfWeek().getValue() - 1])
                        .append("\",\"weather\":\"").append(d[0]).append("\",\"temp_low\":\"").append(d[1])
                        .append("\",\"temp_high\":\"").append(d[2]).append("\",\"wind\":\"").append(d[3]).append("\"}");
            }
            json.append("]}");
        }
        byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(f == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
