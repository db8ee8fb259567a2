// Part of the stand-in server for the app's back ends (a test/dev replacement).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {

    /** One endpoint: reads the request through {@link Http} and answers it. */
    public interface Handler {
        void handle(Http http) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();

    /** Registers a handler for a path; the same path answers on every host and on both ports. */
    public static void on(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    public static void main(String[] args) {
        try {
            run(args);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void run(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opt.put(args[i], args[i + 1]);
        }
        int httpsPort = Integer.parseInt(opt.getOrDefault("--https-port", "443"));
        int httpPort = Integer.parseInt(opt.getOrDefault("--http-port", "8089"));
        String tlsDir = opt.getOrDefault("--tls-dir", ".");
        String bind = opt.getOrDefault("--bind", "127.0.0.1");

        if (opt.containsKey("--seed")) {
            State.load(Path.of(opt.get("--seed")));
        }

        // Endpoint classes: one register() line each.
        StubControl.register();
        WalletApi.register();
        Shared.register();
        AdminApi.register();
        StoreApi.register();
        PayApi.register();
        OldBuyApi.register();
        BuyApi.register();
        TransferApi.register();
        TopUpApi.register();
        AccountApi.register();

        ExecutorService pool = Executors.newFixedThreadPool(16);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(Path.of(tlsDir, "server.p12"))));
        https.createContext("/", Server::dispatch);
        https.setExecutor(pool);

        HttpServer http = HttpServer.create(new InetSocketAddress(bind, httpPort), 0);
        http.createContext("/", Server::dispatch);
        http.setExecutor(pool);

        https.start();
        http.start();
        System.out.println("stand-in server: https " + bind + ":" + httpsPort + ", http " + bind + ":" + httpPort
                + ", " + ROUTES.size() + " paths, " + State.accountCount() + " accounts");

        if (opt.containsKey("--watch")) {
            watch(Long.parseLong(opt.get("--watch")));
        }
    }

    private static SSLContext sslContext(Path p12) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12.toFile())) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Stops the server once the given process (the build that started it) is gone. */
    private static void watch(long pid) {
        Thread t = new Thread(() -> {
            while (true) {
                boolean alive = ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
                if (!alive) {
                    System.out.println("watched process " + pid + " is gone, stopping");
                    System.exit(0);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "watch");
        t.setDaemon(true);
        t.start();
    }

    /** Routes on the path only (absolute proxy URIs included), one request at a time on the state. */
    private static void dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            Handler handler = ROUTES.get(path);
            if (handler == null) {
                System.out.println("UNHANDLED " + method + " " + path);
                Http.raw(exchange, 404, "text/plain; charset=UTF-8", "not found: " + path);
                return;
            }
            Http http = new Http(exchange);
            synchronized (State.class) {
                handler.handle(http);
            }
            System.out.println(method + " " + path + " -> " + http.sentStatus());
        } catch (Exception e) {
            System.out.println("ERROR " + method + " " + path + ": " + e);
            e.printStackTrace(System.out);
            try {
                Http.raw(exchange, 500, "text/plain; charset=UTF-8", "error: " + e);
            } catch (IOException | RuntimeException ignored) {
                // headers were already sent
            }
        } finally {
            exchange.close();
        }
    }
}
