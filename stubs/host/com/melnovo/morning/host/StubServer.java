// Stand-in for the game's log collector, a weather service and a download server, on 127.0.0.1:
// POST /flume answers 200 and keeps and prints each body; GET /weather?city=NAME answers that city's
// JSON object from stubs/host/weather.json (404 for a city it does not know); GET /files/NAME serves
// a file from the folder it is given.
package com.melnovo.morning.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class StubServer {
    private final HttpServer server;
    private final JSONObject weather;
    private final List<String> flumeBodies = Collections.synchronizedList(new ArrayList<String>());

    public StubServer(final File filesFolder) throws Exception {
        weather = new JSONObject(new String(Files.readAllBytes(new File("stubs/host/weather.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/flume", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            flumeBodies.add(body);
            System.out.println("StubServer POST " + exchange.getRequestURI() + " " + body);
            answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/weather", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String city = query != null && query.startsWith("city=") ? URLDecoder.decode(query.substring(5), "UTF-8") : "";
            JSONObject found = weather.optJSONObject(city);
            if (found == null) {
                answer(exchange, 404, ("unknown city " + city).getBytes(StandardCharsets.UTF_8));
            } else {
                answer(exchange, 200, found.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/files/", exchange -> {
            File file = new File(filesFolder, exchange.getRequestURI().getPath().substring("/files/".length()));
            if (file.isFile()) {
                answer(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The bodies POSTed to /flume so far. */
    public List<String> flumeBodies() {
        synchronized (flumeBodies) {
            return new ArrayList<String>(flumeBodies);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
