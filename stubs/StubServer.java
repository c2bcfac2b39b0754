// Stand-in for the servers the app calls, which cannot be reached here: the app's own server
// (image.php, bio.php, news.php, poem.php under MainActivity.baseUrl), the scansion service
// (api/default/gettaqti and getislah), the Urdu dictionary (urdudictionary/index.php?action=raw)
// and the publisher's app list (googleplay/ourapps/). Every answer is computed from the request
// and the data files in stubs/data and stubs/images.
//
// Start: java stubs/StubServer.java [port]   (then set the app's "server" setting to
// http://127.0.0.1:<port>)

package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    final Path dir;
    final ServerSocket server;
    final Thread acceptor;

    // A plain socket rather than the JDK's HttpServer, which turns away a raw UTF-8 request line.
    public StubServer(Path dir, int port) throws IOException {
        this.dir = dir;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The address the app's "server" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(System.getProperty("stubs.dir", "stubs"));
        StubServer stub = new StubServer(dir, args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in servers at " + stub.url());
        stub.acceptor.join();
    }

    /** One request, one answer, then the connection closes. */
    void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] request = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // headers are not needed
            }
            if (request.length < 2) return;
            // the request line's bytes, one char each, whether percent-encoded or raw UTF-8
            String target = request[1];
            int mark = target.indexOf('?');
            handle(socket.getOutputStream(), decode(mark < 0 ? target : target.substring(0, mark)),
                    parseQuery(mark < 0 ? null : target.substring(mark + 1)));
        } catch (IOException e) {
            // the client went away
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read())
            if (b != '\r') line.write(b);
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    void handle(OutputStream out, String path, Map<String, String> query) throws IOException {
        try {
            if (path.endsWith("/image.php")) {
                file(out, dir.resolve("images").resolve(query.getOrDefault("image", "") + ".png"));
            } else if (path.endsWith("/bio.php")) {
                String bio = row("bio.txt", query.get("type") + "|" + query.get("item"));
                text(out, 200, bio == null ? "" : bio);
            } else if (path.endsWith("/news.php")) {
                text(out, 200, read("news.txt"));
            } else if (path.endsWith("/poem.php")) {
                String poem = row("poems.txt", query.get("id"));
                text(out, poem == null ? 404 : 200, poem == null ? "" : poem.replace("\\n", "\n"));
            } else if (path.endsWith("/gettaqti") || path.endsWith("/getislah")) {
                text(out, 200, scan(query.getOrDefault("text", ""), path.endsWith("/getislah")));
            } else if (path.endsWith("/urdudictionary/index.php")) {
                String entry = dictionary(query.getOrDefault("title", "").trim());
                text(out, entry == null ? 404 : 200, entry == null ? "" : entry);
            } else if (path.endsWith("/googleplay/ourapps/index.php")) {
                text(out, 200, String.join("#", lines("apps.txt")));
            } else if (path.contains("/googleplay/ourapps/")) {
                file(out, dir.resolve("images").resolve(path.substring(path.lastIndexOf('/') + 1)));
            } else {
                text(out, 404, "");
            }
        } catch (RuntimeException e) {
            text(out, 500, e.toString());
        }
    }

    /** Query values as UTF-8, percent-encoded or raw ('+' stays '+'). */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        return map;
    }

    /** Request bytes (one char each) with %XX turned to bytes, read as UTF-8. */
    static String decode(String bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length(); i++) {
            char c = bytes.charAt(i);
            if (c == '%' && i + 2 < bytes.length() && Character.digit(bytes.charAt(i + 1), 16) >= 0
                    && Character.digit(bytes.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(bytes.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- scansion: a plain syllable rule and a small table of meters ----

    static boolean isLong(char c) {
        return "اآویےہ".indexOf(c) >= 0;
    }

    /** One code per word: a letter before a long vowel, or a closing pair, is long (=), else short (-). */
    static String code(String word) {
        String letters = word.replaceAll("[^\\p{L}]", "");
        StringBuilder code = new StringBuilder();
        int i = 0;
        while (i < letters.length()) {
            if (i + 1 < letters.length() && (isLong(letters.charAt(i + 1)) || i + 2 == letters.length())) {
                code.append('=');
                i += 2;
            } else {
                code.append('-');
                i++;
            }
        }
        return code.toString();
    }

    String scan(String text, boolean islah) {
        if (!text.matches("(?s).*\\p{L}.*")) return "{\"ERROR\":\"no text\"}";
        List<String> meters = lines("meters.txt");
        List<String> results = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (line.trim().isEmpty()) continue;
            String[] words = line.trim().split("\\s+");
            List<String> codes = new ArrayList<>();
            for (String word : words) codes.add(code(word));
            String joined = String.join("", codes);
            // taqti: the meter whose pattern is the line's codes; islah: the nearest one of that length
            String[] meter = null;
            int best = Integer.MAX_VALUE;
            for (String row : meters) {
                String[] m = row.split("\\|");
                if (m[0].length() != joined.length()) continue;
                int diff = 0;
                for (int k = 0; k < joined.length(); k++) if (m[0].charAt(k) != joined.charAt(k)) diff++;
                if (diff < best && (islah || diff == 0)) {
                    best = diff;
                    meter = m;
                }
            }
            StringBuilder json = new StringBuilder("{\"originalLine\":").append(quote(line.trim()))
                    .append(",\"words\":").append(array(words)).append(",\"codes\":").append(array(codes.toArray(new String[0])))
                    .append(",\"meterName\":").append(quote(meter == null ? "کوئی بحر نہیں" : meter[1]))
                    .append(",\"feet\":").append(quote(meter == null ? "" : meter[2]));
            if (islah) {
                String[] errors = new String[words.length], fixes = new String[words.length];
                int at = 0;
                for (int w = 0; w < words.length; w++) {
                    String c = codes.get(w);
                    String wanted = meter == null ? c : meter[0].substring(at, at + c.length());
                    errors[w] = String.valueOf(meter == null || !wanted.equals(c));
                    fixes[w] = wanted;
                    at += c.length();
                }
                json.append(",\"error\":").append(array(errors)).append(",\"islah\":").append(array(fixes));
            }
            results.add(json.append('}').toString());
        }
        return results.size() == 1 ? results.get(0) : "[" + String.join(",", results) + "]";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String array(String[] values) {
        List<String> quoted = new ArrayList<>();
        for (String v : values) quoted.add(quote(v));
        return "[" + String.join(",", quoted) + "]";
    }

    // ---- data files ----

    /** The entry that follows the line "### word" in dictionary.txt, up to the next such line. */
    String dictionary(String word) {
        String[] entries = read("dictionary.txt").split("(?m)^### ");
        for (String entry : entries) {
            int end = entry.indexOf('\n');
            if (end > 0 && entry.substring(0, end).trim().equals(word)) return entry.substring(end + 1).trim();
        }
        return null;
    }

    /** The rest of the line of a "key|..." file whose key matches. */
    String row(String file, String key) {
        for (String line : lines(file))
            if (line.startsWith(key + "|")) return line.substring(key.length() + 1);
        return null;
    }

    List<String> lines(String file) {
        List<String> lines = new ArrayList<>();
        for (String line : read(file).split("\n")) if (!line.trim().isEmpty()) lines.add(line.trim());
        return lines;
    }

    String read(String file) {
        try {
            return new String(Files.readAllBytes(dir.resolve("data").resolve(file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void text(OutputStream out, int status, String body) throws IOException {
        send(out, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void file(OutputStream out, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            text(out, 404, "");
            return;
        }
        send(out, 200, "image/png", Files.readAllBytes(file));
    }

    static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
