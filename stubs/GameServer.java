/*
 * Stand-in for the game's server, which is not rebuilt here: it takes every call the game's
 * APIClient makes, prints each with its fields, keeps the submitted scores, and answers as the
 * client expects. Billing is not rebuilt either: every purchase is answered "unpaid".
 *
 * Start: java stubs/GameServer.java <port> [challenges file]
 * The challenges file has one challenge a line: id|name|score|ghost data ("plane;alt,x,y;...").
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        List<String> challenges = args.length > 1 ? Files.readAllLines(Path.of(args[1])) : List.of();
        List<String> scores = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String call = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> fields = new LinkedHashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            System.out.println(call + " " + fields);
            String answer;
            switch (call) {
                case "sendScore":
                    scores.add(fields.get("score"));
                    System.out.println("scores kept: " + scores);
                    answer = "OK";
                    break;
                case "setAward":
                case "challengeFinished":
                    answer = "OK";
                    break;
                case "buyItem":
                    answer = "unpaid";
                    break;
                case "getChallenges":
                    StringBuilder xml = new StringBuilder("<challenges>\n");
                    for (String line : challenges) {
                        String[] parts = line.split("\\|", 4);
                        if (parts.length == 4) {
                            xml.append("<challenge><id>").append(escape(parts[0])).append("</id><name>").append(escape(parts[1]))
                                    .append("</name><score>").append(escape(parts[2])).append("</score><ghost>")
                                    .append(escape(parts[3])).append("</ghost></challenge>\n");
                        }
                    }
                    answer = xml.append("</challenges>\n").toString();
                    break;
                default:
                    answer = null;
            }
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("GameServer listening on 127.0.0.1:" + port);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
