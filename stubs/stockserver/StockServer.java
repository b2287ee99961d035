// Stand-in for the stock quote server (not reachable here): a small working replacement that answers
// GET <any host>/stock/1.0/quote/?name=NAME from the quotes file it ships (quotes.csv:
// market,code,name,status,price,open,preClose,high,low,volume,amount). The first stock whose name contains NAME,
// whose name NAME contains, or whose code is NAME is answered with one line:
// market,code,name,status,date,time,price,open,preClose,high,low,volume,amount (today's date, the time now);
// no such stock gets 404. Reach it through the HTTP proxy setting.
package stockserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class StockServer implements HttpHandler {
    public static final String PATH = "/stock/1.0/quote/";
    private final List<String[]> quotes = new ArrayList<>();

    public StockServer(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split(",");
            if (f.length == 11 && !line.startsWith("#")) {
                quotes.add(f);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String name = query != null && query.startsWith("name=")
                ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : "";
        String answer = "";
        for (String[] f : quotes) {
            if (!name.isEmpty() && (f[2].contains(name) || name.contains(f[2]) || f[1].equals(name))) {
                answer = String.join(",", f[0], f[1], f[2], f[3], LocalDate.now().toString(),
                        LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                        f[4], f[5], f[6], f[7], f[8], f[9], f[10]) + "\n";
                break;
            }
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(answer.isEmpty() ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
