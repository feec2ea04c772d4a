/*
 * Plain stand-in for the FE2 alarm server, which can't be had here; it is not FE2. It takes the
 * simulator's POSTs on the external HTTP interface, prints each with its path and body, and answers
 * 200 with a small JSON body, or 400 with {"error": "..."} when the body is not a JSON object with
 * a "type". JDK only: java stubs/FE2StandIn.java [port]   (default port 8083, loopback only)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FE2StandIn
{
    private static final Set<String> PATHS = Set.of("/rest/external/http/v2", "/rest/external/http/");
    private static final Pattern TYPE = Pattern.compile("^\\s*\\{.*\"type\"\\s*:\\s*\"(\\w+)\".*}\\s*$", Pattern.DOTALL);

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8083;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", FE2StandIn::handle);
        server.start();
        System.out.println("FE2-Stand-in hoert auf http://localhost:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + path + " " + body);

        if(!PATHS.contains(path) || !"POST".equals(exchange.getRequestMethod()))
        {
            answer(exchange, 404, "{\"error\": \"Unbekannter Pfad oder Methode\"}");
            return;
        }
        Matcher matcher = TYPE.matcher(body);
        if(!matcher.matches())
        {
            answer(exchange, 400, "{\"error\": \"Kein JSON-Objekt mit type\"}");
            return;
        }
        answer(exchange, 200, "{\"type\": \"" + matcher.group(1) + "\", \"status\": \"OK\"}");
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException
    {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try(OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
