package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * 替身：平台后台服务器（atj-api./vt-api. + host）的简单替身，只监听本机回环地址，走 HTTPS。
 * 证书取自 JVM 的默认 SSLContext（javax.net.ssl.keyStore，构建时用 keytool 生成）。
 * 记录每个路径最近一次收到的请求参数，供测试读取。
 */
public class BackendServer {
    private static BackendServer sInstance;
    private final HttpsServer mServer;
    private final Map<String, Map<String, String>> mLastQuery = new ConcurrentHashMap<>();
    private final Set<String> mCallbackUsers = ConcurrentHashMap.newKeySet();

    /**
     * 启动替身（每个进程一次）
     */
    public static synchronized BackendServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new BackendServer();
        }
        return sInstance;
    }

    private BackendServer() throws IOException {
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try {
            mServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public Map<String, String> getLastQuery(String path) {
        return mLastQuery.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        mLastQuery.put(path, query);
        String body;
        int code = 200;
        switch (path) {
            case "/gdt/activeCallback":
            case "/sdk/mdev":
                body = "{\"state\":1}";
                break;
            case "/gdt/rlogsCallbackCheck":
                // 同一游戏的新用户回调一次，之后是老用户
                boolean isNew = mCallbackUsers.add(query.get("gid") + "_" + query.get("uid"));
                body = "{\"state\":1,\"data\":{\"is_callback\":" + (isNew ? 1 : 0) + "}}";
                break;
            case "/gdt/getCbkLimitState/":
                body = "{\"state\":1,\"data\":{\"is_callback\":1,\"amount\":" + Integer.parseInt(query.get("amount")) + "}}";
                break;
            default:
                code = 404;
                body = "{\"state\":0}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
