// Stands in for the IR cloud gateway that resource/api/ApiInterface calls (BASE_URL
// https://gateway.example/: POST aura/tuyacloud with {"request", "payload"}, DELETE
// delremote?devID=&remoteID=), on this machine only. Start by hand with
//   mvn -q -o compile exec:java -Dexec.mainClass=irgateway.IrGatewayStandIn -Dexec.arguments=--port,9990
// or in-process from a test with IrGatewayStandIn.startOnFreePort(); the app goes to it when the
// system property auramaster.irgateway.url is http://127.0.0.1:<port>/ (read by ApiClient).
package irgateway;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The IR gateway stand-in: one HTTP server on 127.0.0.1 (unless bound elsewhere). Tests use
 * {@link #startOnFreePort()}, {@link #baseUrl()}, {@link #state()} and {@link #stop()}.
 */
public class IrGatewayStandIn implements AutoCloseable {

    /** The system property that ApiClient reads for the gateway's base URL. */
    public static final String URL_PROPERTY = "auramaster.irgateway.url";

    private static final String USAGE = "usage: IrGatewayStandIn [--port PORT (9990)] [--bind ADDRESS (127.0.0.1)]";
    private static final Gson GSON = new Gson();

    private final String bind;
    private int port;
    private final IrGatewayState state = new IrGatewayState();
    private HttpServer http;
    private ExecutorService executor;

    public IrGatewayStandIn(String bind, int port) {
        this.bind = bind;
        this.port = port;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static IrGatewayStandIn startOnFreePort() throws IOException {
        return new IrGatewayStandIn("127.0.0.1", 0).start();
    }

    public synchronized IrGatewayStandIn start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(bind), port), 16);
        port = http.getAddress().getPort();
        http.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "ir-gateway-stand-in-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    @Override
    public void close() {
        stop();
    }

    public IrGatewayState state() {
        return state;
    }

    public int port() {
        return port;
    }

    /** http://host:port/ : the value for {@link #URL_PROPERTY}. */
    public String baseUrl() {
        return "http://" + bind + ":" + port + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String body = readAll(ex.getRequestBody());
            IrGatewayState.Answer answer = state.handle(ex.getRequestMethod().toUpperCase(),
                    ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), body);
            byte[] out = GSON.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer.status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toString(StandardCharsets.UTF_8.name());
    }

    public static void main(String[] args) throws Exception {
        String bind = "127.0.0.1";
        int port = 9990;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--help") || i + 1 >= args.length) {
                System.out.println(USAGE);
                return;
            }
            String v = args[++i];
            switch (a) {
                case "--port": port = Integer.parseInt(v); break;
                case "--bind": bind = v; break;
                default:
                    System.out.println("unknown option " + a + "\n" + USAGE);
                    return;
            }
        }
        IrGatewayStandIn g = new IrGatewayStandIn(bind, port).start();
        Runtime.getRuntime().addShutdownHook(new Thread(g::stop));
        System.out.println("IR gateway stand-in: " + g.baseUrl() + " (set -D" + URL_PROPERTY + "=" + g.baseUrl()
                + " for the app; Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
