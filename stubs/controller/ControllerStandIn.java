// Stands in for the controller (the house's device): its HTTP API (POST /api/0000/auc), its MQTT
// broker (a real moquette broker) and its mDNS advertisement (_auracontrols._udp.local.), on this
// machine only. Start by hand with
//   mvn -q -o compile exec:java -Dexec.mainClass=controller.ControllerStandIn -Dexec.arguments=--http,9980,--mqtt,1883,--user,admin,--password,secret
// or in-process from a test with ControllerStandIn.startOnFreePorts(...).
package controller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * The controller stand-in: HTTP API, MQTT broker and (optionally) mDNS, all bound to one address
 * (127.0.0.1 by default). Tests use {@link #startOnFreePorts}, {@link #state()} and {@link #stop()}.
 */
public class ControllerStandIn implements AutoCloseable {

    /** mDNS service type that the app browses for. */
    public static final String SERVICE_TYPE = "_auracontrols._udp.local.";

    /** What to start and how; every field has a default. */
    public static class Options {
        public String bind = "127.0.0.1";
        /** The address the controller reports (cluster/get_details) and advertises; defaults to bind. */
        public String advertiseIp;
        public int httpPort = 9980;
        public int mqttPort = 1883;
        public boolean mdns;
        public String macid = "02:00:00:00:00:01";
        public String deviceName = "Aura Controller";
        public String location = "Home";
        /** The user that user/signin accepts; none when null. */
        public String user;
        public String password;
        /** The Tuya account that tuya/signin accepts; none when null. */
        public String tuyaUser;
        public String tuyaPassword;
        public long zwaveDelayMs = 1500;
    }

    private static final Gson GSON = new Gson();

    private final Options options;
    private final ControllerState state;
    private HttpServer http;
    private ExecutorService httpExecutor;
    private Server broker;
    private JmDNS jmdns;

    public ControllerStandIn(Options options) {
        this.options = options;
        String ip = options.advertiseIp != null ? options.advertiseIp : options.bind;
        this.state = new ControllerState(options.macid, options.deviceName, options.location, ip);
        if (options.user != null) state.addUser(options.user, options.password == null ? "" : options.password);
        if (options.tuyaUser != null) state.setTuyaAccount(options.tuyaUser, options.tuyaPassword == null ? "" : options.tuyaPassword);
        state.setZwaveDelayMs(options.zwaveDelayMs);
    }

    /** Starts on free ports of 127.0.0.1, without mDNS, with one user. */
    public static ControllerStandIn startOnFreePorts(String user, String password) throws IOException {
        Options o = new Options();
        o.httpPort = freePort();
        o.mqttPort = freePort();
        o.user = user;
        o.password = password;
        o.zwaveDelayMs = 200;
        return new ControllerStandIn(o).start();
    }

    public synchronized ControllerStandIn start() throws IOException {
        startBroker();
        startHttp();
        if (options.mdns) startMdns();
        return this;
    }

    public synchronized void stop() {
        if (jmdns != null) {
            try {
                jmdns.unregisterAllServices();
                jmdns.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            jmdns = null;
        }
        if (http != null) {
            http.stop(0);
            httpExecutor.shutdownNow();
            http = null;
        }
        state.setPublisher(null);
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
        state.shutdown();
    }

    @Override
    public void close() {
        stop();
    }

    public ControllerState state() {
        return state;
    }

    public int httpPort() {
        return options.httpPort;
    }

    public int mqttPort() {
        return options.mqttPort;
    }

    public String host() {
        return options.bind;
    }

    /** http://host:port/api/0000/auc */
    public String apiUrl() {
        return "http://" + options.bind + ":" + options.httpPort + "/api/0000/auc";
    }

    /** tcp://host:port */
    public String mqttUrl() {
        return "tcp://" + options.bind + ":" + options.mqttPort;
    }

    // ------------------------------------------------------------------ HTTP

    private void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(options.bind), options.httpPort), 16);
        http.createContext("/api/", this::serve);
        httpExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "controller-stand-in-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(httpExecutor);
        http.start();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            JsonObject answer;
            int code = 200;
            // Any method other than POST gets HTTP 405 with a JSON failure body. Every POST,
            // including one that fails, gets HTTP 200, and the failure shows only as success
            // false, status and status_msg in the body.
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                answer = ControllerState.fail(405, "POST only");
                code = 405;
            } else {
                String body = readAll(ex.getRequestBody());
                answer = state.handleHttp(ex.getRequestURI().getPath(), body);
            }
            byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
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

    // ------------------------------------------------------------------ MQTT

    private void startBroker() throws IOException {
        Properties p = new Properties();
        p.setProperty("host", options.bind);
        p.setProperty("port", String.valueOf(options.mqttPort));
        p.setProperty("websocket_port", "disabled");
        // Any MQTT client may connect without a user name or password. With persistence off the
        // broker keeps its sessions in memory only, so nothing survives stop(). The user in
        // Options is checked only by the HTTP user/signin operation.
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.mqtt.message_size", "262144");
        broker = new Server();
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "controller-stand-in";
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                try {
                    if ("aura/api".equals(msg.getTopicName())) {
                        ByteBuf b = msg.getPayload();
                        byte[] bytes = new byte[b.readableBytes()];
                        b.getBytes(b.readerIndex(), bytes);
                        state.handleMqtt(msg.getTopicName(), new String(bytes, StandardCharsets.UTF_8));
                    }
                } finally {
                    super.onPublish(msg);
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        }));
        final Server b = broker;
        // State changes go out through internalPublish at QoS 0 and are never retained, so a
        // client that subscribes after a publish never sees it. ControllerState delays its
        // system_uptodate event for this reason.
        state.setPublisher((topic, json) -> b.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8))
                .build(), "controller-stand-in"));
    }

    // ------------------------------------------------------------------ mDNS

    private void startMdns() throws IOException {
        String ip = options.advertiseIp != null ? options.advertiseIp : options.bind;
        // The mDNS record is registered only when mdns is set. main turns it on, while
        // startOnFreePorts leaves it off so tests send no multicast.
        jmdns = JmDNS.create(InetAddress.getByName(ip), "aura-" + options.macid.replace(":", ""));
        Map<String, String> props = new HashMap<>();
        props.put("macid", options.macid);
        props.put("devicename", options.deviceName);
        props.put("location", state.location());
        props.put("http_port", String.valueOf(options.httpPort));
        props.put("mqtt_port", String.valueOf(options.mqttPort));
        jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, options.deviceName, options.httpPort, 0, 0, props));
    }

    // ------------------------------------------------------------------ running by hand

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            s.setReuseAddress(true);
            return s.getLocalPort();
        }
    }

    private static final String USAGE = "options: --http PORT (9980) --mqtt PORT (1883) --bind ADDRESS (127.0.0.1)"
            + " --advertise-ip ADDRESS (the bind address) --no-mdns --user NAME --password PASSWORD"
            + " --tuya-user NAME --tuya-password PASSWORD --mac MAC --name DEVICE_NAME --location LOCATION";

    public static void main(String[] args) throws Exception {
        Options o = new Options();
        o.mdns = true;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--no-mdns")) {
                o.mdns = false;
                continue;
            }
            if (a.equals("--help") || i + 1 >= args.length) {
                System.out.println(USAGE);
                return;
            }
            String v = args[++i];
            switch (a) {
                case "--http": o.httpPort = Integer.parseInt(v); break;
                case "--mqtt": o.mqttPort = Integer.parseInt(v); break;
                case "--bind": o.bind = v; break;
                case "--advertise-ip": o.advertiseIp = v; break;
                case "--user": o.user = v; break;
                case "--password": o.password = v; break;
                case "--tuya-user": o.tuyaUser = v; break;
                case "--tuya-password": o.tuyaPassword = v; break;
                case "--mac": o.macid = v; break;
                case "--name": o.deviceName = v; break;
                case "--location": o.location = v; break;
                default:
                    System.out.println("unknown option " + a + "\n" + USAGE);
                    return;
            }
        }
        ControllerStandIn c = new ControllerStandIn(o).start();
        Runtime.getRuntime().addShutdownHook(new Thread(c::stop));
        System.out.println("controller stand-in: HTTP " + c.apiUrl() + ", MQTT " + c.mqttUrl()
                + (o.mdns ? ", mDNS " + SERVICE_TYPE : "") + (o.user != null ? ", user " + o.user : ", no user")
                + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
