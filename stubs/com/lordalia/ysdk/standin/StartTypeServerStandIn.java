/*
 * Stand-in for the splash's start-type server, which this machine cannot reach.
 * Start call (tests, examples): String url = com.lordalia.ysdk.standin.StartTypeServerStandIn.start();
 * It listens on 127.0.0.1 (a free port) and points ApiConstant.GET_START_TYPE at itself. A form POST with the device
 * fields is answered {"code":0,"msg":"ok","data":{"startSessionId","startType","forced"}}, computed from the fields:
 * startType 1 (cloud) when memory < 3072 MB or availableDiskSpace < 2048 MB, else 0 (native);
 * forced 1 when memory < 2048 MB or availableDiskSpace < 1024 MB (too small to run natively), else 0.
 * A request without gameId/machineUuid or with unreadable sizes is answered 400.
 */
package com.lordalia.ysdk.standin;

import com.alibaba.fastjson.JSONObject;
import com.lordalia.ysdk.constant.ApiConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class StartTypeServerStandIn {
    private static final String PATH = "/start/type";
    private static final AtomicLong SESSIONS = new AtomicLong();
    private static HttpServer server;

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext(PATH, StartTypeServerStandIn::handle);
            server.start();
        }
        ApiConstant.GET_START_TYPE = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        return ApiConstant.GET_START_TYPE;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body = null;
        try {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if ("POST".equals(exchange.getRequestMethod()) && !form.getOrDefault("gameId", "").isEmpty()
                    && !form.getOrDefault("machineUuid", "").isEmpty()) {
                long memory = Long.parseLong(form.get("memory"));
                long availableDiskSpace = Long.parseLong(form.get("availableDiskSpace"));
                JSONObject data = new JSONObject();
                data.put("startSessionId", UUID.nameUUIDFromBytes((form.get("gameId") + "|" + form.get("channelId") + "|"
                        + form.get("machineUuid") + "|" + SESSIONS.incrementAndGet()).getBytes(StandardCharsets.UTF_8)).toString());
                data.put("startType", memory < 3072 || availableDiskSpace < 2048 ? 1 : 0);
                data.put("forced", memory < 2048 || availableDiskSpace < 1024 ? 1 : 0);
                body = new JSONObject().fluentPut("code", 0).fluentPut("msg", "ok").fluentPut("data", data)
                        .toJSONString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (NumberFormatException e) {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 400 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
