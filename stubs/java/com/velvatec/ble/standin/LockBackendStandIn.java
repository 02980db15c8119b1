/*
 * Stand-in for the lock backend (a server that commands locks, not part of this project): a plain
 * HTTP server on 127.0.0.1 that takes what a lock sent (POST zallerex-data-proxy/zallerex/, form
 * fields bikeId and data, as com.velvatec.ble.api.LockApi posts it) and answers {"data":"<ack>"},
 * the ack being computed from the posted lock reply (see ackFor). Started with start(port).
 */
package com.velvatec.ble.standin;

import com.sun.net.httpserver.HttpServer;

import h.i.a.common.CrcUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LockBackendStandIn {

    private static final Map<Integer, HttpServer> servers = new HashMap<>();

    /** Starts the server on 127.0.0.1:port; a second call with the same port does nothing. */
    public static synchronized void start(int port) {
        if (servers.containsKey(port)) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/zallerex-data-proxy/zallerex/", exchange -> {
                Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
                String data = form.get("data");
                int status = 200;
                String body;
                if (!"POST".equals(exchange.getRequestMethod()) || data == null || data.isEmpty()) {
                    status = 400;
                    body = "{\"error\":\"a POST with the lock's data is expected\"}";
                } else {
                    body = "{\"data\":\"" + ackFor(data) + "\"}";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            servers.put(port, server);
        } catch (IOException e) {
            throw new IllegalStateException("lock backend stand-in cannot listen on 127.0.0.1:" + port, e);
        }
    }

    /**
     * The backend's ack for a lock reply: "AC", the CRC-16 of the reply (4 hex digits), then the
     * reply itself. The lock stand-in checks an ack the same way.
     */
    public static String ackFor(String lockReply) {
        byte[] bytes = lockReply.getBytes(StandardCharsets.US_ASCII);
        return String.format("AC%04X", (int) CrcUtil.crc16(bytes, bytes.length)) + lockReply;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
