/*
 * Stand-in for the "Когда намаз?" timetable server: registers users and
 * serves the month's timetable of a city from a data file. It listens on
 * 127.0.0.1 and answers by the request's path, whatever host the request
 * names, so the application reaches it through the JVM's HTTP proxy setting.
 *
 *   java stubs/server/KonServer.java PORT FILE
 *
 * The data file has one entry a line: "ad TEXT", "info TEXT" (one for each
 * day, in order), "emergency TEXT", and
 * "CITY DAY HH:MM HH:MM HH:MM HH:MM HH:MM HH:MM HH:MM".
 */
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class KonServer {

    private final List<String> ads = new ArrayList<String>();
    private final List<String> infos = new ArrayList<String>();
    private final Map<String, String[]> times = new HashMap<String, String[]>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private String emergency;
    private int lastId;
    private HttpServer http;

    public KonServer(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split(" ", 2);
            if (parts.length < 2) {
                continue;
            }
            if (parts[0].equals("ad")) {
                ads.add(parts[1]);
            } else if (parts[0].equals("info")) {
                infos.add(parts[1]);
            } else if (parts[0].equals("emergency")) {
                emergency = parts[1];
            } else {
                String[] row = parts[1].split(" ");
                String[] dayTimes = new String[7];
                System.arraycopy(row, 1, dayTimes, 0, 7);
                times.put(parts[0] + " " + row[0], dayTimes);
            }
        }
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public List<String> getRequests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + "?" + query);
        String answer;
        if (path.endsWith("/yananiqabulitu.php")) {
            answer = register();
        } else if (path.endsWith("/waqitcibaru.php")) {
            answer = timetable(parseQuery(query).get("CITY"));
        } else {
            answer = null;
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized String register() {
        lastId++;
        return "1\n" + lastId;
    }

    private String timetable(String city) {
        List<String> lines = new ArrayList<String>();
        lines.add(String.valueOf(ads.size()));
        lines.addAll(ads);
        int days = YearMonth.now().lengthOfMonth();
        lines.add(String.valueOf(days));
        for (int day = 1; day <= days; day++) {
            String[] dayTimes = times.get(city + " " + day);
            StringBuilder hours = new StringBuilder();
            StringBuilder minutes = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                String separator = i == 0 ? "" : " ";
                String[] time = dayTimes == null ? new String[] {"-1", "-1"} : dayTimes[i].split(":");
                hours.append(separator).append(Integer.parseInt(time[0]));
                minutes.append(separator).append(Integer.parseInt(time[1]));
            }
            lines.add(hours.toString());
            lines.add(minutes.toString());
        }
        lines.add(String.valueOf(infos.size()));
        lines.addAll(infos);
        if (emergency == null) {
            lines.add("0");
        } else {
            lines.add("1");
            lines.add(emergency);
        }
        return String.join("\n", lines);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                result.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
            }
        }
        return result;
    }

    public static void main(String[] args) throws IOException {
        int port = new KonServer(args[1]).start(Integer.parseInt(args[0]));
        System.out.println("Timetable server stand-in on 127.0.0.1:" + port);
    }

}
