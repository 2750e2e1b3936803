// Stand-in for the expansion and key-code server: a small HTTP server on this machine that serves the expansion zips of stubs/expansion/ and refuses every key code.
package com.elnofen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Answers the two kinds of request HTTPRetriever sends (point it here with
 * -Delnofen.downloads.url=http://localhost:PORT/expansion/):
 * - GET /expansion/keycodes/NAME: 404 for every name, since this server holds no key file;
 *   HTTPRetriever.downloadKeyFile then ends with taskSuccessful false.
 * - GET /expansion/NAME: the file NAME of the folder (stubs/expansion by default), or 404.
 * The basic-authentication header is not checked.
 * From the project root: java stubs/com/elnofen/stubs/ExpansionServer.java 8080
 */
public class ExpansionServer {

    private static final String TAG = "ExpansionServer";

    private final File folder;
    private HttpServer server;

    public ExpansionServer(File in_folder) {
        folder = in_folder;
    }

    /**
     * Starts listening on localhost; port 0 takes a free port. Returns the port in use.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/expansion/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String name = path.substring("/expansion/".length());
                File file = new File(folder, name);

                if (name.startsWith("keycodes/")) {
                    System.out.println(TAG + " : " + path + " -> 404 (no key code is valid)");
                    answer(exchange, 404, new byte[0]);
                } else if (name.contains("/") || name.contains("..") || !file.isFile()) {
                    System.out.println(TAG + " : " + path + " -> 404");
                    answer(exchange, 404, new byte[0]);
                } else {
                    System.out.println(TAG + " : " + path + " -> 200 " + file.getPath());
                    answer(exchange, 200, Files.readAllBytes(file.toPath()));
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange, int statusCode, byte[] body) throws IOException {
        exchange.sendResponseHeaders(statusCode, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Arguments: [port, default 8080] [folder, default stubs/expansion].
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/expansion");
        int usedPort = new ExpansionServer(folder).start(port);
        System.out.println(TAG + " : serving " + folder.getPath() + " at http://localhost:" + usedPort + "/expansion/");
    }
}
