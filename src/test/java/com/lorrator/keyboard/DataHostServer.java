package com.lorrator.keyboard;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import datahost.DataHost;

/**
 * Runs the data host stand-in where the data.host property points the app.
 */
public final class DataHostServer {
    private static HttpServer server;

    private DataHostServer() {
    }

    /** Serves the shipped data unless a server already runs. */
    public static synchronized void ensureRunning() {
        if (server == null) serve(Paths.get(System.getProperty("data.dir")));
    }

    /** (Re)starts the server on the app's port with the files of this folder. */
    public static synchronized void serve(Path data) {
        stop();
        try {
            server = DataHost.start(port(), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Answers every request with this text instead. */
    public static synchronized void serveText(String body) {
        stop();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    /** The port of the data.host address that the build gives the app. */
    private static int port() {
        return URI.create(System.getProperty("data.host")).getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }
}
