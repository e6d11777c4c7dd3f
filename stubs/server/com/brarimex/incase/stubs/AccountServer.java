/*
 * A stand-in for the app's account server, which can't be reached from here. It keeps the accounts
 * created through it in memory and answers the calls the app makes, from those accounts:
 *   .../signup.php?email&password                 creates an account (an email taken already fails)
 *   .../signin.php?email&password&login_type      checks the password
 *   .../forgotpassword.php?email                  checks that the account exists (no mail is sent)
 *   .../notification_status.php?email&enable_push_notification&enable_news
 *                                                 checks the account and stores its news setting
 * Only the file name of the path counts, whatever the directories before it. Each answer is JSON
 * {"status": "success" | "fail", "message": "..."}.
 *
 * Run: java stubs/server/com/brarimex/incase/stubs/AccountServer.java 8089   (127.0.0.1:8089)
 * and point the app at it with -Dincase.server=http://127.0.0.1:8089 (see incase/HttpHandler).
 * In-process: AccountServer.start(0), port(), news(email), stop().
 */
package com.brarimex.incase.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    private static class Account {
        final String password;
        volatile String news = "yes";

        Account(String password) {
            this.password = password;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static AccountServer start(int port) throws IOException {
        AccountServer accountServer = new AccountServer(port);
        accountServer.server.start();
        return accountServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The news setting stored for the account, or null when there is no such account. */
    public String news(String email) {
        Account account = accounts.get(key(email));
        return account == null ? null : account.news;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String file = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String[] answer;
            switch (file) {
                case "signup.php":
                    answer = signUp(query);
                    break;
                case "signin.php":
                    answer = signIn(query);
                    break;
                case "forgotpassword.php":
                    answer = forgotPassword(query);
                    break;
                case "notification_status.php":
                    answer = notificationStatus(query);
                    break;
                default:
                    respond(exchange, 404, "fail", "Unknown call: " + file);
                    return;
            }
            respond(exchange, 200, answer[0], answer[1]);
        } finally {
            exchange.close();
        }
    }

    private String[] signUp(Map<String, String> query) {
        String email = query.get("email");
        String password = query.get("password");
        if (key(email).isEmpty() || password == null || password.isEmpty()) {
            return fail("Email and password are required.");
        }
        if (accounts.putIfAbsent(key(email), new Account(password)) != null) {
            return fail("An account with this email already exists.");
        }
        return success("Account created.");
    }

    private String[] signIn(Map<String, String> query) {
        Account account = accounts.get(key(query.get("email")));
        if (account == null || !account.password.equals(query.get("password"))) {
            return fail("Invalid email or password.");
        }
        return success("Signed in.");
    }

    private String[] forgotPassword(Map<String, String> query) {
        if (!accounts.containsKey(key(query.get("email")))) {
            return fail("Email not found.");
        }
        return success("A link to reset the password has been sent.");
    }

    private String[] notificationStatus(Map<String, String> query) {
        Account account = accounts.get(key(query.get("email")));
        if (account == null) {
            return fail("Email not found.");
        }
        String news = query.get("enable_news");
        if (news != null) {
            account.news = news;
        }
        return success("Settings updated.");
    }

    private static String[] success(String message) {
        return new String[]{"success", message};
    }

    private static String[] fail(String message) {
        return new String[]{"fail", message};
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void respond(HttpExchange exchange, int code, String status, String message) throws IOException {
        byte[] body = ("{\"status\":\"" + json(status) + "\",\"message\":\"" + json(message) + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String json(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        AccountServer accountServer = start(port);
        System.out.println("AccountServer listening on http://127.0.0.1:" + accountServer.port());
    }
}
