package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the update host: a plain HTTP file server for the app's update file (the JSON that
 * AppVersionInfo.parse reads, e.g. {"versionCode":2,"downloadUrl":"http://host:port/app.apk"}) and
 * the package it names. It serves the files a test puts in, else the files of a folder (by their
 * path below it), else 404, and records the paths asked for.
 */
public class UpdateFileServer {

    public static final int DEFAULT_PORT = 8083;

    private final String host;
    private final int port;
    private final File folder;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;

    /**
     * port 0 takes a free port; folder may be null.
     */
    public UpdateFileServer(String host, int port, File folder) {
        this.host = host;
        this.port = port;
        this.folder = folder;
    }

    /**
     * Usage: UpdateFileServer folder [host [port]] (update file at folder/update/android.json).
     */
    public static void main(String[] args) throws IOException {
        UpdateFileServer s = new UpdateFileServer(args.length > 1 ? args[1] : "127.0.0.1",
                args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_PORT, new File(args[0]));
        s.start();
        System.out.println("update host stand-in: " + s.url("/update/android.json") + " from " + args[0]);
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    String path = ex.getRequestURI().getPath();
                    requested.add(path);
                    byte[] body = find(path);
                    ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                    if (body != null) {
                        OutputStream out = ex.getResponseBody();
                        out.write(body);
                    }
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /**
     * Serves content at path (e.g. "/update/android.json") from now on.
     */
    public void put(String path, byte[] content) {
        files.put(path, content);
    }

    /**
     * The address of path on this server.
     */
    public String url(String path) {
        return "http://" + host + ":" + http.getAddress().getPort() + path;
    }

    /**
     * The paths asked for (every GET, HEAD, ...), in order.
     */
    public List<String> requested() {
        synchronized (requested) {
            return new ArrayList<>(requested);
        }
    }

    private byte[] find(String path) throws IOException {
        byte[] body = files.get(path);
        if (body == null && folder != null) {
            File f = new File(folder, path);
            if (f.isFile()) {
                body = Files.readAllBytes(f.toPath());
            }
        }
        return body;
    }
}
