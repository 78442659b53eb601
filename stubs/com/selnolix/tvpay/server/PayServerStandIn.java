/*
 * Stand-in for the TV pay server (billing service) that PayApi and TradeStatusPoller talk to: a small HTTP server on
 * 127.0.0.1 (any free port) serving payChannel/f2f.do, v2/PreCreate/createOrder.do, v2/QRTradeStatus/getTradeStatus.do,
 * the order's QR picture and the pay agreement. start() points the client at it (PayApi.baseUrl).
 * It checks each request's client_sign and answers unpaid: an order's status stays UNKNOWN.
 */
package com.selnolix.tvpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnolix.tvpay.data.pay.PayApi;
import com.selnolix.tvpay.utils.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * handle serves every route under one base path: it merges the query and form-body params, with
 * the body winning on a clash, and dispatches on the rest of the path. Channel listing and order
 * creation need a client_sign keyed with their own sign param. Creation then stores a random token
 * per order number, and a status query must be signed with that token. An unknown order number is
 * refused before any signature check. Order numbers count up per server instance, and an unknown
 * route gets an empty 404.
 */
public class PayServerStandIn {
    private static final String BASE_PATH = "/kkpayserver/";

    private final Map<String, String> orderTokens = new ConcurrentHashMap<>();
    private final AtomicInteger orderCount = new AtomicInteger();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE_PATH, this::handle);
        server.start();
        PayApi.baseUrl = getBaseUrl();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The status of a known order: UNKNOWN, as nobody pays it here.
     */
    protected String tradeStatus(String orderNo) {
        return "UNKNOWN";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parseForm(query == null ? "" : query);
        params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        respond(exchange, exchange.getRequestURI().getPath().substring(BASE_PATH.length()), params);
    }

    private void respond(HttpExchange exchange, String route, Map<String, String> params) throws IOException {
        switch (route) {
            case "payChannel/f2f.do":
                if (!signed(params, params.get("sign"))) {
                    send(exchange, 200, "application/json", error("265001", "签名错误"));
                    return;
                }
                JsonObject channels = new JsonObject();
                JsonArray list = new JsonArray();
                list.add(channel("alipay", "支付宝"));
                list.add(channel("wechat", "微信支付"));
                list.add(channel("baidu", "百度钱包"));
                channels.add("pay_channels", list);
                channels.addProperty("agreement_url", getBaseUrl() + "agreement");
                send(exchange, 200, "application/json", answer(encode(channels)));
                return;
            case "v2/PreCreate/createOrder.do":
                if (!signed(params, params.get("sign"))) {
                    send(exchange, 200, "application/json", error("265001", "签名错误"));
                    return;
                }
                String orderNo = "KK" + params.get("app_id") + "-" + orderCount.incrementAndGet();
                String token = UUID.randomUUID().toString().replace("-", "");
                orderTokens.put(orderNo, token);
                JsonObject order = new JsonObject();
                order.addProperty("order_no", orderNo);
                order.addProperty("qrcode_url", getBaseUrl() + "qrcode?order_no=" + orderNo + "&channel_id=" + params.get("channel_id"));
                order.addProperty("token", token);
                JsonObject data = new JsonObject();
                data.addProperty("encrypt", encode(order));
                JsonObject ans = new JsonObject();
                ans.add("ret", ret("0", "success"));
                ans.add("data", data);
                send(exchange, 200, "application/json", ans.toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "v2/QRTradeStatus/getTradeStatus.do":
                String statusOrderNo = params.get("order_no");
                if (!orderTokens.containsKey(statusOrderNo)) {
                    send(exchange, 200, "application/json", error("265004", "订单不存在"));
                    return;
                }
                if (!signed(params, orderTokens.get(statusOrderNo))) {
                    send(exchange, 200, "application/json", error("265001", "签名错误"));
                    return;
                }
                JsonObject status = new JsonObject();
                status.addProperty("trade_status", tradeStatus(statusOrderNo));
                send(exchange, 200, "application/json", answer(encode(status)));
                return;
            case "qrcode":
                send(exchange, 200, "image/png", picture(params.get("order_no") + "/" + params.get("channel_id")));
                return;
            case "agreement":
                send(exchange, 200, "text/plain; charset=utf-8", ("支付协议\n\n扫码支付即表示您同意按订单金额付款；"
                        + "支付完成后商品即时到账，虚拟商品一经售出不予退款。").getBytes(StandardCharsets.UTF_8));
                return;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * The client_sign rule of the requests: MD5 of the sorted "k=v" params and "&key=KEY", upper case.
     */
    private static boolean signed(Map<String, String> params, String key) {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        String clientSign = sorted.remove("client_sign");
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return key != null && MD5Util.MD5Encode(content + "&key=" + key, "UTF-8").toUpperCase().equals(clientSign);
    }

    private static JsonObject channel(String id, String name) {
        JsonObject channel = new JsonObject();
        channel.addProperty("channel_id", id);
        channel.addProperty("channel_name", name);
        return channel;
    }

    private static JsonObject ret(String code, String msg) {
        JsonObject ret = new JsonObject();
        ret.addProperty("ret_code", code);
        ret.addProperty("ret_msg", msg);
        return ret;
    }

    private static byte[] error(String code, String msg) {
        JsonObject ans = new JsonObject();
        ans.add("ret", ret(code, msg));
        return ans.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] answer(String data) {
        JsonObject ans = new JsonObject();
        ans.add("ret", ret("0", "success"));
        ans.addProperty("data", data);
        return ans.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The protocol's "data" encoding, which CryptoUtils.decrypt reverses: Base64 of the UTF-8 JSON.
     */
    private static String encode(JsonObject json) {
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A 25x25 black-and-white PNG whose cells come from the MD5 of the content (a stand-in, not a readable QR code).
     */
    private static byte[] picture(String content) throws IOException {
        String hash = MD5Util.MD5Encode(content, "UTF-8");
        int size = 25;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int bit = y * size + x;
                boolean dark = ((Character.digit(hash.charAt(bit / 4 % 32), 16) >> (bit % 4)) & 1) == 1;
                raw.write(dark ? 0 : 255);
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            deflater.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerData = new DataOutputStream(header);
        headerData.writeInt(size);
        headerData.writeInt(size);
        headerData.write(new byte[]{8, 0, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new TreeMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
