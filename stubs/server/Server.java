// Stand-in for the app's PHP server, which is not available: it answers the app's form posts
// (register, testEMAIL, task, status, balance, request) in JSON from users loaded from a file,
// one a line: name,email,password,earning,level,paytm,tasks,referral code.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {
    public final Map<String, String[]> users = new LinkedHashMap<>();
    public final Map<String, Long> seen = new HashMap<>();
    public final List<String> requests = new ArrayList<>();
    public HttpServer http;

    // Arguments: port (default 8080, as Pref.Init names) and users file (default stubs/users.txt).
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get(args.length > 1 ? args[1] : "stubs/users.txt"));
    }

    public static Server start(int port, Path usersFile) throws IOException {
        Server server = new Server();
        for (String line : Files.readAllLines(usersFile)) {
            if (!line.isBlank()) {
                String[] user = line.split(",");
                server.users.put(user[1], user);
            }
        }
        server.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.http.createContext("/", exchange -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            byte[] body;
            try {
                body = server.answer(exchange.getRequestURI().getPath().substring(1), params).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.http.start();
        return server;
    }

    synchronized JSONObject answer(String php, Map<String, String> params) throws JSONException {
        JSONObject out = new JSONObject();
        String email = params.getOrDefault("email", params.getOrDefault("u", params.get("number")));
        String[] user = users.get(email);
        switch (php) {
            case "register.php":
                if (user != null) {
                    return out.put("message", "2");
                }
                users.put(email, new String[]{params.get("name"), email, params.get("password"), "0", "0", "0", "0", "TR" + (1001 + users.size())});
                return out.put("message", "1");
            case "testEMAIL.php":
                if (user == null) {
                    return out.put("message", "2");
                }
                return out.put("message", "1").put("ed_name", user[2]).put("ed_tsk", user[6]).put("ed_rfr", user[7]);
            case "task.php":
                return out.put("message", user == null ? "0" : user[6]);
            case "status.php":
                seen.put(email, System.currentTimeMillis());
                return out.put("message", "1");
            case "balance.php":
                JSONArray balance = new JSONArray();
                if (user != null) {
                    balance.put(new JSONObject().put("earning", user[3]).put("level", user[4]).put("paytm", user[5]));
                }
                return out.put("balance", balance);
            case "request.php":
                int amount = Integer.parseInt(params.get("amt"));
                int earning = user == null ? 0 : Integer.parseInt(user[3]);
                if (earning < amount) {
                    return out.put("message", "Not enough balance").put("balance", String.valueOf(earning));
                }
                user[3] = String.valueOf(earning - amount);
                user[5] = String.valueOf(Integer.parseInt(user[5]) + amount);
                requests.add(email + "," + amount + "," + params.get("dt"));
                return out.put("message", "Request of Rs " + amount + " sent").put("balance", user[3]);
            default:
                return out.put("message", "0");
        }
    }
}
