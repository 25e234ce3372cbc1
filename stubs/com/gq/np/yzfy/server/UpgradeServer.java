package com.gq.np.yzfy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the hospital's upgrade server, which can't be had here. It
 * answers POST /upgradeAPK/CheckUpgrade on 127.0.0.1 at the port that the
 * JVM's proxy setting (http.proxyPort) names, so the app's requests to its
 * fixed address arrive here. The answer is built from the posted
 * currentVersion and the latest version this server is given: an update is
 * needed unless the posted version is the latest.
 */
public class UpgradeServer {

    private final JSONObject latest = new JSONObject();
    private HttpServer server;
    /** the last request body posted to CheckUpgrade */
    public volatile String posted;

    public UpgradeServer(String version, int versionIndex, String description, String url, String versionType)
            throws Exception {
        latest.put("version", version).put("versionIndex", versionIndex).put("updateDescription", description)
                .put("versionUrl", url).put("versionType", versionType);
    }

    public UpgradeServer start() throws IOException {
        int port = Integer.parseInt(System.getProperty("http.proxyPort"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upgradeAPK/CheckUpgrade", this::checkUpgrade);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void checkUpgrade(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            posted = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            String current = new JSONObject(posted).getJSONObject("content").getString("currentVersion");
            JSONObject content = new JSONObject(latest.toString())
                    .put("isUpdateNeeded", current.equals(latest.getString("version")) ? "0" : "1");
            answer = new JSONObject().put("content", content).toString().getBytes("UTF-8");
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
