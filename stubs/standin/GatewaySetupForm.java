package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The setup-mode web form of the gateway stand-in (the Wi-Fi module's form the setup wizard posts
 * to, HTTP POST PATH behind Basic authorization). The body is "field=value&..." with URL-encoded
 * values. It keeps every body it receives; a body that commits (net_commit=1) is applied and the
 * gateway reboots (GatewayStandIn.reboot). Answers: 200 "OK", 401 without Basic authorization, 404
 * for another path.
 */
public class GatewaySetupForm {

    public static final String PATH = "/goform/ser2netconfigAT";

    private final String host;
    private final int port;
    private final GatewayStandIn gateway;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;

    GatewaySetupForm(String host, int port, GatewayStandIn gateway) {
        this.host = host;
        this.port = port;
        this.gateway = gateway;
    }

    void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                answer(ex);
            }
        });
        http.start();
    }

    void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** Every body posted to PATH so far, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        int status = 200;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(ex.getRequestMethod()) || !PATH.equals(ex.getRequestURI().getPath())) {
            status = 404;
        } else if (auth == null || !auth.startsWith("Basic ")) {
            status = 401;
        } else {
            String body = read(ex.getRequestBody());
            received.add(body);
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            if ("1".equals(fields.get("net_commit"))) {
                gateway.reboot(fields);
            }
        }
        byte[] out = (status == 200 ? "OK" : "error " + status).getBytes(StandardCharsets.US_ASCII);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
