// Stand-in for the app's backend server (the address in the string yqsyuxMachlo), because that
// server can't be had here. Written from the app's callers: BackendRegistrar (push/api-user/),
// TransgrGemiro (push/img/ and push/img/img_N.jpg), the web banner of GraisseLarche and IsaacLamert
// (a/<package>.banner.html) and the BigImg picture of NotificationHelper (any served image).
// JDK only. Run it alone with: java stubs/backend/BackendServer.java [port] [dir]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * A small HTTP server on 127.0.0.1 that answers the app's requests. It keeps every request it
 * receives in memory, so a test that starts it in-process can read them.
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 8917;
    public static final String DEFAULT_DIR = "stubs/backend";

    // Image names the server lists and serves: img_N.jpg in the img folder of the data dir.
    private static final Pattern IMAGE_NAME = Pattern.compile("img_(\\d+)\\.jpg");
    private static final Pattern BANNER_PATH = Pattern.compile("/a/[A-Za-z0-9_.]+\\.banner\\.html");

    /**
     * One request as received: its method, its path and its body as UTF-8 text.
     */
    public record Received(String method, String path, String body) {
    }

    private final HttpServer server;
    private final Path dir;
    private final List<Received> received = new ArrayList<>();
    private boolean printRequests = false;

    private BackendServer(HttpServer server, Path dir) {
        this.server = server;
        this.dir = dir;
    }

    /**
     * Starts the server on 127.0.0.1 at the given port (0 picks a free one), serving the files of
     * dir: img/img_N.jpg and banner.html.
     */
    public static BackendServer start(int port, Path dir) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(httpServer, dir);
        httpServer.createContext("/", backend::handle);
        httpServer.start();
        return backend;
    }

    /**
     * Stops the server at once and frees the port.
     */
    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Every request received so far, oldest first.
     */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /**
     * The JSON bodies posted to push/api-user/ so far, oldest first.
     */
    public synchronized List<String> registrations() {
        List<String> bodies = new ArrayList<>();
        for (Received request : received) {
            if (request.method().equals("POST") && request.path().equals("/push/api-user/")) {
                bodies.add(request.body());
            }
        }
        return bodies;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            synchronized (this) {
                received.add(new Received(method, path, body));
            }
            if (printRequests) {
                System.out.println(method + " " + path + (body.isEmpty() ? "" : " " + body));
            }

            // A path push/img/img_N.jpg names a file of the img folder.
            String imageName = path.substring(path.lastIndexOf('/') + 1);
            boolean imagePath = path.equals("/push/img/" + imageName) && IMAGE_NAME.matcher(imageName).matches();
            if (method.equals("POST") && path.equals("/push/api-user/")) {
                // BackendRegistrar's JsonObjectRequest needs a JSON object back; its content is
                // only logged.
                send(exchange, 200, "application/json; charset=utf-8", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && path.equals("/push/img/")) {
                // TransgrGemiro reads the text as ISO-8859-1 and re-reads it as UTF-8, so no
                // charset is named.
                String list = "{\"img\":\"" + imageNumbers() + "\"}";
                send(exchange, 200, "application/json", list.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && imagePath && Files.isRegularFile(imageDir().resolve(imageName))) {
                send(exchange, 200, "image/jpeg", Files.readAllBytes(imageDir().resolve(imageName)));
            } else if (method.equals("GET") && BANNER_PATH.matcher(path).matches() && Files.isRegularFile(dir.resolve("banner.html"))) {
                // One banner page serves every package name.
                send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(dir.resolve("banner.html")));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private Path imageDir() {
        return dir.resolve("img");
    }

    /**
     * The numbers N of the files img/img_N.jpg, in increasing order and comma-separated, e.g.
     * "4,7". It is empty when the folder holds none.
     */
    private String imageNumbers() throws IOException {
        TreeSet<Integer> numbers = new TreeSet<>();
        if (Files.isDirectory(imageDir())) {
            try (Stream<Path> files = Files.list(imageDir())) {
                files.forEach(file -> {
                    Matcher matcher = IMAGE_NAME.matcher(file.getFileName().toString());
                    if (matcher.matches()) {
                        numbers.add(Integer.parseInt(matcher.group(1)));
                    }
                });
            }
        }
        StringBuilder list = new StringBuilder();
        for (Integer number : numbers) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(number);
        }
        return list.toString();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs the server until the process is stopped and prints each request it receives. Arguments:
     * the port (default 8917) and the data dir (default stubs/backend).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dir = Paths.get(args.length > 1 ? args[1] : DEFAULT_DIR);
        BackendServer backend = start(port, dir);
        backend.printRequests = true;
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port() + "/ serving " + dir.toAbsolutePath());
    }
}
