/*
 * Stand-in for the app's API server: a small JDK-only HTTP server on loopback that serves the JSON
 * files of a folder. GET /<path> answers <folder>/<path>.json with an ETag of its content (304
 * when If-None-Match matches, 404 when there is no such file); POST /<path> appends the posted
 * JSON array's objects to <folder>/<path>.json and answers 201.
 * On its own: java stubs/api/ApiServer.java <folder> [port]
 */
package com.zenmebex.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Every request goes through one synchronized handler, so two POSTs to the same file never
 * interleave. A path that normalizes to somewhere outside the folder gets 404 for any method. A
 * POST is spliced in as text: the outer brackets of the posted and stored arrays are cut off, with
 * no JSON parsing. An empty posted array leaves the file untouched and still answers 201.
 */
public class ApiServer {
    final Path folder;
    final HttpServer server;

    public ApiServer(Path folder, int port) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The base URL of the API, e.g. http://127.0.0.1:41234/
     */
    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1) + ".json").normalize();
        if (!file.startsWith(folder)) {
            send(exchange, 404, null);
        } else if (exchange.getRequestMethod().equals("POST")) {
            String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            String existing = Files.exists(file) ? Files.readString(file).trim() : "[]";
            String objects = posted.substring(1, posted.length() - 1).trim();
            if (!objects.isEmpty()) {
                String before = existing.substring(0, existing.length() - 1).trim();
                Files.createDirectories(file.getParent());
                Files.writeString(file, before + (before.equals("[") ? "" : ",\n") + objects + "]\n");
            }
            send(exchange, 201, null);
        } else if (!Files.isRegularFile(file)) {
            send(exchange, 404, null);
        } else {
            byte[] body = Files.readAllBytes(file);
            String eTag = "\"" + sha1(body) + "\"";
            exchange.getResponseHeaders().set("ETag", eTag);
            if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                send(exchange, 304, null);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                send(exchange, 200, body);
            }
        }
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static String sha1(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + server.folder + " at " + server.getUrl());
    }
}
