/*
 * Stand-in for the anti-addiction server at auth.provider.example, which can't be had here.
 * HTTPS on 127.0.0.1:443 with stubs/auth.p12 (self-signed, for auth.provider.example); the tests
 * reach it through stubs/hosts and that trust store. Run from the project root:
 *     java stubs/AuthServer.java [minorSeconds] [guestSeconds]
 * It keeps, per access_token, the age reported and the seconds played today:
 * age 18 or more: unlimited (-1), type 2; age 1 to 17: the minor's allowance left, type 1;
 * no age or 0: the guest's allowance left, type 0. Allowances default to 5400 s and 3600 s.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AuthServer {
    static int minorSeconds = 5400;
    static int guestSeconds = 3600;
    static final Map<String, Integer> ages = new HashMap<>();
    static final Map<String, Integer> played = new HashMap<>();
    static LocalDate today = LocalDate.now();

    public static void main(String[] args) throws Exception {
        if (args.length > 0) minorSeconds = Integer.parseInt(args[0]);
        if (args.length > 1) guestSeconds = Integer.parseInt(args[1]);
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/auth.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (IOException e) {
            System.out.println("AuthServer: port 443 is taken (" + e.getMessage() + "); using the one running");
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v1/userCenter/otherAntiAddiction", AuthServer::handle);
        server.createContext("/v1/userCenter/userAntiCheck", AuthServer::handle);
        server.createContext("/v1/userCenter/addictionUI", exchange -> send(exchange, "text/html",
                "<html><body><h3>防沉迷规则</h3><p>未实名用户每日可玩" + guestSeconds / 60 + "分钟；未成年人每日可玩"
                        + minorSeconds / 60 + "分钟；成年人不限时长。</p></body></html>"));
        server.start();
        System.out.println("AuthServer: https://auth.provider.example on 127.0.0.1:443, minor "
                + minorSeconds + " s, guest " + guestSeconds + " s");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String token = form.get("access_token");
        if (token == null || token.isEmpty()) {
            send(exchange, "application/json", "{\"ret\":0,\"msg\":\"access_token missing\"}");
            return;
        }
        if (exchange.getRequestURI().getPath().endsWith("/otherAntiAddiction")) {
            ages.put(token, number(form.get("age")));
            send(exchange, "application/json", "{\"ret\":1,\"msg\":\"ok\"}");
            return;
        }
        if (!today.equals(LocalDate.now())) {
            today = LocalDate.now();
            played.clear();
        }
        int seconds = played.getOrDefault(token, 0) + number(form.get("online_time"));
        played.put(token, seconds);
        int age = ages.getOrDefault(token, 0);
        int left;
        int type;
        if (age >= 18) {
            left = -1;
            type = 2;
        } else if (age > 0) {
            left = Math.max(0, minorSeconds - seconds);
            type = 1;
        } else {
            left = Math.max(0, guestSeconds - seconds);
            type = 0;
        }
        String minutes = left < 0 ? "不限" : left / 60 + "分钟";
        send(exchange, "application/json", "{\"ret\":1,\"content\":{\"online_time\":" + left
                + ",\"user_anti_type\":" + type
                + ",\"anti_notify\":\"您尚未实名认证，今日剩余游戏时间：" + minutes
                + "\",\"wallow_notify\":\"未成年人今日剩余游戏时间：" + minutes + "\"}}");
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
