// Local stand-in for the weather, NOTAM and error-report servers the app calls: java stubs/server/LocalServer.java <port> [dataDir]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LocalServer {
    static final Pattern NOTAM = Pattern.compile("^(\\S+) Q\\) (\\S+) A\\) (\\S+) B\\) (.+?) C\\) (.+?) E\\) (.+)$");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("LocalServer listening on http://127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port, final File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                answer(ex, dataDir);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", e.toString());
            }
        });
        server.start();
        return server;
    }

    static void answer(HttpExchange ex, File dir) throws Exception {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        p.putAll(params(body));
        String path = ex.getRequestURI().getPath();
        if (path.equals("/metar/data")) {
            StringBuilder sb = new StringBuilder("<html><body>\n");
            Map<String, String> metars = reports(dir, "metar.txt"), tafs = reports(dir, "taf.txt");
            for (String s : stations(p.get("ids"))) {
                if (metars.containsKey(s)) sb.append("<code>").append(metars.get(s)).append("</code><br/>\n");
                if (tafs.containsKey(s)) sb.append("<code>").append(tafs.get(s)).append("</code><br/>\n");
            }
            send(ex, 200, "text/html", sb.append("</body></html>\n").toString());
        } else if (path.equals("/adds/dataserver1_3/httpparam")) {
            boolean taf = "tafs".equalsIgnoreCase(p.get("datasource"));
            // Each station yields at most one report here, the last line for it in the data file,
            // while the ADDS dataserver can return several per station across the requested hours.
            Map<String, String> raw = reports(dir, taf ? "taf.txt" : "metar.txt");
            String tag = taf ? "TAF" : "METAR";
            StringBuilder sb = new StringBuilder();
            int n = 0;
            for (String s : stations(p.get("stationString"))) {
                if (!raw.containsKey(s)) continue;
                n++;
                // Each report carries only raw_text and station_id, and the response has no
                // request_index, data_source, errors or warnings elements, all of which the ADDS
                // dataserver sends along with observation time, position and decoded fields.
                sb.append(String.format("<%s><raw_text>%s</raw_text><station_id>%s</station_id></%s>\n", tag, raw.get(s), s, tag));
            }
            send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response version=\"1.2\"><data num_results=\""
                    + n + "\">\n" + sb + "</data></response>\n");
        } else if (path.equals("/PilotWeb/notamRetrievalByICAOAction.do")) {
            StringBuilder sb = new StringBuilder("<html><body>\n");
            int n = 0;
            for (String s : stations(p.get("retrieveLocId"))) {
                for (Matcher m : notams(dir, s)) {
                    sb.append(String.format("<div id=\"resultsHomeLeft\">\n<div id=\"checkBoxLeft\"><input type=\"checkbox\" name=\"notamSelect\" value=\"%d\" id=\"%s\"></div>\n"
                            + "<div id=\"notamRight\"><span> <PRE>%s NOTAMN\nQ) %s\nA) %s B) %s C) %s\nE) %s\nCREATED: %s SOURCE: %s</PRE></span></div>\n</div>\n",
                            ++n, s, m.group(1), m.group(2), m.group(3), m.group(4), m.group(5), m.group(6), date(m.group(4), "dd MMM yyyy HH:mm:ss"), s));
                }
            }
            send(ex, 200, "text/html", sb.append("</body></html>\n").toString());
        } else if (path.equals("/Script/IHM/Bul_Aerodrome.php")) {
            List<String> asked = new ArrayList<>();
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (e.getKey().startsWith("AERO_Tab_Aero")) asked.add(e.getValue().trim().toUpperCase(Locale.ENGLISH));
            }
            List<String> known = known(dir);
            StringBuilder sb = new StringBuilder("<html><body><table><tr><td>Bulletin</td></tr></table>\n");
            for (String s : asked) {
                if (!known.contains(s)) {
                    sb = new StringBuilder("<html><body>\n<div align='left'><font class='MSG_ERREUR'>The OACI code '" + s
                            + "' doesn't exist for an aerodrome.</font></div>\n");
                    break;
                }
                for (Matcher m : notams(dir, s)) {
                    sb.append(String.format("<pre>%s-%s %s%s%s%s%s</pre>\n", s, m.group(1), sia("Q", m.group(2)), sia("A", m.group(3)),
                            sia("B", siaDate(m.group(4))), sia("C", siaDate(m.group(5))), sia("E", m.group(6))));
                }
            }
            send(ex, 200, "text/html", sb.append("</body></html>\n").toString());
        } else if (path.equals("/submit.php")) {
            String signed = body.substring(0, body.lastIndexOf("&id=") + 1);
            boolean ok = hmac(signed).equals(p.get("id")) && p.containsKey("airportICAOIdentifier") && p.containsKey("report")
                    && !new File(dir, "refuse").exists();
            p.put("answer", ok ? "1" : "0");
            StringBuilder line = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) {
                line.append(line.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            synchronized (LocalServer.class) {
                try (Writer w = new FileWriter(new File(dir, "reports.txt"), StandardCharsets.UTF_8, true)) {
                    w.write(line.append("}\n").toString());
                }
            }
            send(ex, 200, "text/plain", ok ? "1" : "0");
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static Map<String, String> params(String s) {
        Map<String, String> p = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    static List<String> stations(String list) {
        return list == null ? new ArrayList<String>() : Arrays.asList(list.trim().toUpperCase(Locale.ENGLISH).split("[,\\s]+"));
    }

    static List<String> lines(File dir, String name) throws IOException {
        File f = new File(dir, name);
        return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }

    // raw report lines by station: the first four-letter word of each line
    static Map<String, String> reports(File dir, String name) throws IOException {
        Map<String, String> r = new LinkedHashMap<>();
        for (String l : lines(dir, name)) {
            Matcher m = Pattern.compile("\\b([A-Z]{4})\\b").matcher(l);
            if (m.find()) r.put(m.group(1), l.trim());
        }
        return r;
    }

    static List<Matcher> notams(File dir, String station) throws IOException {
        List<Matcher> r = new ArrayList<>();
        for (String l : lines(dir, "notam.txt")) {
            Matcher m = NOTAM.matcher(l.trim());
            if (m.matches() && m.group(3).equals(station)) r.add(m);
        }
        return r;
    }

    static List<String> known(File dir) throws IOException {
        List<String> k = new ArrayList<>(reports(dir, "metar.txt").keySet());
        k.addAll(reports(dir, "taf.txt").keySet());
        for (String l : lines(dir, "notam.txt")) {
            Matcher m = NOTAM.matcher(l.trim());
            if (m.matches()) k.add(m.group(3));
        }
        return k;
    }

    static String sia(String key, String value) {
        return String.format("<font class='NOTAM-ENT'>%s) </font><font class='NOTAM-CORPS'>%s</font>\n", key, value);
    }

    // yyMMddHHmm[ rest] -> "yyyy MMM dd  HH:mm[ rest]"; PERM and other words stay as they are
    static String siaDate(String s) throws Exception {
        return s.matches("\\d{10}.*") ? date(s, "yyyy MMM dd  HH:mm") + s.substring(10) : s;
    }

    static String date(String yyMMddHHmm, String pattern) throws Exception {
        SimpleDateFormat in = new SimpleDateFormat("yyMMddHHmm", Locale.ENGLISH), out = new SimpleDateFormat(pattern, Locale.ENGLISH);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        return out.format(in.parse(yyMMddHHmm.substring(0, 10)));
    }

    static String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(System.getProperty("airports.report.key", "local-report-key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }
}
