/*
 * Stand-in for the plugin DNS, update and download services, which this machine cannot reach.
 * Start call (tests, examples): int port = com.alibaba.cloudgame.plugins.LocalPluginServer.start();
 * It listens on 127.0.0.1 (a free port) and points the SDK at itself through the system properties
 * debug.ac.game.paas.dns_url and debug.ac.game.paas.plugin_update_url (and the ping of the plugin failure path through
 * debug.ac.game.paas.ping_host). Every answer is computed from the request:
 * GET /resolve?host=a,b     -> every host asked for resolves to 127.0.0.1
 * GET /agileplugin/update?name=N&...  -> version, download url, md5 and entry class of the stand-in plugin N (404 if none)
 * GET /agileplugin/files/N-V.bin      -> the plugin file of N at version V (404 if none)
 */
package com.alibaba.cloudgame.plugins;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class LocalPluginServer {
    static final String VERSION_CODE = "1";
    static final String VERSION_NAME = "1.0.0";
    static final String DOWNLOAD_HOST = "download.vendor.example";
    static final String UPDATE_HOST = "upgrade.partner-one.example";
    private static final Map<String, Class<?>> ENTRIES = new HashMap<>();
    private static HttpServer server;

    static {
        ENTRIES.put("emas-plugin", EmasPluginEntry.class);
        ENTRIES.put("cg-crash-plugin", CrashPluginEntry.class);
        ENTRIES.put("gamecore-plugin", GameCorePluginEntry.class);
        ENTRIES.put("acgse-plugin", AcgsePluginEntry.class);
        ENTRIES.put("com.alibaba.cloudgame.bizHelperPlugin", BizHelperPluginEntry.class);
    }

    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", LocalPluginServer::handle);
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("debug.ac.game.paas.dns_url", "http://127.0.0.1:" + port + "/resolve?host="
                + DOWNLOAD_HOST + "," + UPDATE_HOST + ",upgrade.partner-two.example");
        System.setProperty("debug.ac.game.paas.ping_host", "127.0.0.1");
        System.setProperty("debug.ac.game.paas.plugin_update_url", "http://" + UPDATE_HOST + ":" + port + "/agileplugin/update");
        return port;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = null;
        if ("/resolve".equals(path) && query.containsKey("host")) {
            JSONArray dns = new JSONArray();
            for (String host : query.get("host").split(",")) {
                JSONObject item = new JSONObject();
                item.put("host", host);
                item.put("ips", new JSONArray().fluentAdd("127.0.0.1"));
                dns.add(item);
            }
            body = new JSONObject().fluentPut("dns", dns).toJSONString().getBytes(StandardCharsets.UTF_8);
        } else if ("/agileplugin/update".equals(path) && ENTRIES.containsKey(query.get("name"))) {
            String name = query.get("name");
            JSONObject answer = new JSONObject();
            answer.put("versionCode", VERSION_CODE);
            answer.put("versionName", VERSION_NAME);
            answer.put("entry", ENTRIES.get(name).getName());
            answer.put("url", "http://" + DOWNLOAD_HOST + ":" + server.getAddress().getPort() + "/agileplugin/files/"
                    + name + "-" + VERSION_CODE + ".bin");
            answer.put("md5", md5(pluginFile(name, VERSION_CODE)));
            body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/agileplugin/files/") && path.endsWith(".bin")) {
            String file = path.substring("/agileplugin/files/".length(), path.length() - ".bin".length());
            int dash = file.lastIndexOf('-');
            if (dash > 0 && ENTRIES.containsKey(file.substring(0, dash))) {
                body = pluginFile(file.substring(0, dash), file.substring(dash + 1));
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /** The stand-in plugin's file: its classes are already on the class path, so it only names them. */
    private static byte[] pluginFile(String name, String versionCode) {
        return ("stand-in plugin " + name + " " + versionCode + " entry " + ENTRIES.get(name).getName())
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
