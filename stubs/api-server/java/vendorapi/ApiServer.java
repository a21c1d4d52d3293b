/*
 * Stand-in for the vendor's API server, which cannot be had here: a small working replacement on
 * 127.0.0.1 and a free port, started by the tests and the README's start command, which point
 * HamburgerMenu.baseUrl at baseUrl(). It keeps accounts, access tokens and saved transactions in
 * memory and serves the app families and promotions of catalogue.json (beside this file's
 * resources), whose "{base}" stands for this server's address, and the files under static/.
 */
package vendorapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ApiServer implements AutoCloseable {

    private static final class Account {
        String email;
        String passwordHash;
        String name;
        String app;
        final Set<String> purchases = new HashSet<>();
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonObject catalogue;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> accessTokens = new HashMap<>();

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try (InputStream in = ApiServer.class.getResourceAsStream("catalogue.json")) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", baseUrl());
            catalogue = new JsonParser().parse(json).getAsJsonObject();
        }
        server.createContext("/", exchange -> {
            try {
                synchronized (this) {
                    handle(exchange);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    /** The address to put in HamburgerMenu.baseUrl, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String route = exchange.getRequestMethod() + " " + path[0] + "/" + (path.length > 1 ? path[1] : "");
        switch (route) {
            case "POST accounts/register":
                register(exchange, readBody(exchange));
                break;
            case "POST accounts/login":
                login(exchange, readBody(exchange));
                break;
            case "POST accounts/google":
            case "POST accounts/facebook":
                socialLogin(exchange, path[1]);
                break;
            case "POST inapps/add_transaction":
                addTransaction(exchange, readBody(exchange));
                break;
            case "GET v2/promotions":
                promotions(exchange, path);
                break;
            case "GET v2/apps":
                families(exchange, path);
                break;
            default:
                if (route.startsWith("GET static/")) {
                    staticFile(exchange, path[1]);
                } else {
                    sendResult(exchange, 404, "No such endpoint: " + route);
                }
        }
    }

    private void register(HttpExchange exchange, JsonObject request) throws IOException {
        String login = string(request, "login");
        if (login == null || string(request, "passwordHash") == null) {
            sendResult(exchange, 400, "Login and password are required.");
        } else if (accounts.containsKey(login)) {
            sendResult(exchange, 409, "Login " + login + " is already taken.");
        } else {
            Account account = new Account();
            account.email = string(request, "email");
            account.passwordHash = string(request, "passwordHash");
            account.name = string(request, "name");
            account.app = string(request, "app");
            accounts.put(login, account);
            sendResult(exchange, 200, "Registered.");
        }
    }

    private void login(HttpExchange exchange, JsonObject request) throws IOException {
        Account account = accounts.get(string(request, "login"));
        if (account == null || !account.passwordHash.equals(string(request, "passwordHash"))) {
            sendResult(exchange, 401, "Wrong login or password.");
        } else {
            sendTokens(exchange, account);
        }
    }

    /** The provider's token stands for the person: the first use makes the account. */
    private void socialLogin(HttpExchange exchange, String provider) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || token.isEmpty()) {
            sendResult(exchange, 401, "No " + provider + " token.");
            return;
        }
        Account account = accounts.computeIfAbsent(provider + ":" + token, login -> new Account());
        sendTokens(exchange, account);
    }

    private void addTransaction(HttpExchange exchange, JsonObject request) throws IOException {
        Account account = caller(exchange);
        String purchase = string(request, "purchase");
        if (account == null) {
            sendResult(exchange, 401, "Unknown access token.");
        } else if (purchase == null || purchase.isEmpty()) {
            sendResult(exchange, 400, "No purchase.");
        } else if (!account.purchases.add(purchase)) {
            send(exchange, 200, result(16, "Transaction already saved."));
        } else {
            send(exchange, 200, result(0, "Transaction saved."));
        }
    }

    /** GET v2/promotions/{language}/{app}: registration URLs only for a caller with a saved transaction. */
    private void promotions(HttpExchange exchange, String[] path) throws IOException {
        JsonObject app = path.length == 4 ? catalogue.getAsJsonObject(path[3]) : null;
        if (app == null) {
            sendResult(exchange, 404, "Unknown app.");
            return;
        }
        Account account = caller(exchange);
        boolean paid = account != null && !account.purchases.isEmpty();
        JsonArray promotions = app.getAsJsonArray("promotions").deepCopy();
        for (JsonElement promotion : promotions) {
            if (!paid) {
                promotion.getAsJsonObject().add("registrationUrls", new JsonArray());
            }
        }
        send(exchange, 200, promotions);
    }

    /** GET v2/apps/{menu|about}/{language}/{app}. */
    private void families(HttpExchange exchange, String[] path) throws IOException {
        JsonObject app = path.length == 5 ? catalogue.getAsJsonObject(path[4]) : null;
        if (app == null) {
            sendResult(exchange, 404, "Unknown app.");
        } else {
            send(exchange, 200, app.get("families"));
        }
    }

    private void staticFile(HttpExchange exchange, String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("static/" + name)) {
            if (in == null) {
                sendResult(exchange, 404, "No such file.");
                return;
            }
            byte[] body = in.readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "text/html");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private Account caller(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return accessTokens.get(authorization.substring("Bearer ".length()));
    }

    private void sendTokens(HttpExchange exchange, Account account) throws IOException {
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, account);
        JsonObject response = new JsonObject();
        response.addProperty("tokenType", "Bearer");
        response.addProperty("accessToken", accessToken);
        response.addProperty("refreshToken", UUID.randomUUID().toString());
        send(exchange, 200, response);
    }

    private JsonObject readBody(HttpExchange exchange) {
        JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject result(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        return result;
    }

    /** An answer with a CallResult body whose code is the HTTP status. */
    private void sendResult(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, result(status, message));
    }

    private void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
