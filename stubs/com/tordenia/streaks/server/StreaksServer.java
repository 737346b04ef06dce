/*
 * Stand-in for the app's web API server (the remote service StreaksService talks to). It keeps
 * users, access tokens, tasks and responses in memory and serves them over HTTP on a free port of
 * this machine, for runs and tests. Start it with main (it prints its base URL) or in-process with
 * start(); point the app at it with the system property streaks.api.url.
 */
package com.tordenia.streaks.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StreaksServer {
    private static final Pattern TASK_PATH = Pattern.compile("/tasks/([^/]+)");
    private static final Pattern RESPONSES_PATH = Pattern.compile("/tasks/([^/]+)/responses(/bulk|/[^/]+)?");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final HttpServer http;
    private final Gson gson = new Gson();
    /** Passwords by email. */
    private final Map<String, String> users = new HashMap<>();
    /** Emails by access token. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<Long, Record> tasks = new LinkedHashMap<>();
    private final Map<Long, Record> responses = new LinkedHashMap<>();
    private long nextId = 1;
    private Instant lastChange = Instant.EPOCH;

    /** A stored task or response: its JSON fields plus what the server itself keeps. */
    private static class Record {
        long id;
        String owner;
        long taskId;
        JsonObject fields;
        Instant updatedAt;
        Instant deletedAt;
    }

    private StreaksServer(HttpServer http) {
        this.http = http;
        http.createContext("/", exchange -> {
            try {
                synchronized (this) {
                    handle(exchange);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, error("server_error", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
    }

    public static StreaksServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StreaksServer server = new StreaksServer(http);
        http.start();
        return server;
    }

    public String url() {
        InetSocketAddress address = http.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("POST") && path.equals("/users")) {
            signUp(exchange);
            return;
        }
        if (method.equals("POST") && path.equals("/sessions")) {
            login(exchange);
            return;
        }
        if (method.equals("POST") && path.equals("/passwords")) {
            String email = formValue(exchange, "email");
            if (users.containsKey(email)) {
                send(exchange, 204, null);
            } else {
                send(exchange, 404, error("not_found", "No account uses this email."));
            }
            return;
        }

        String user = tokens.get(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            send(exchange, 401, error("unauthorized", "A valid access token is needed."));
            return;
        }
        Instant since = parseTime(queryValue(exchange, "since"));
        Matcher taskPath = TASK_PATH.matcher(path);
        Matcher responsesPath = RESPONSES_PATH.matcher(path);

        if (method.equals("DELETE") && path.equals("/sessions")) {
            tokens.remove(exchange.getRequestHeaders().getFirst("Authorization"));
            send(exchange, 204, null);
        } else if (method.equals("GET") && path.equals("/tasks")) {
            JsonObject list = new JsonObject();
            list.add("tasks", changed(tasks, user, -1, since));
            list.add("deleted_task_ids", deleted(tasks, user, -1, since));
            send(exchange, 200, list);
        } else if (method.equals("POST") && path.equals("/tasks")) {
            Record task = new Record();
            task.id = nextId++;
            task.owner = user;
            task.fields = readJson(exchange);
            task.updatedAt = now();
            tasks.put(task.id, task);
            send(exchange, 201, taskJson(task));
        } else if (taskPath.matches()) {
            Record task = find(tasks, user, taskPath.group(1));
            if (task == null) {
                send(exchange, 404, error("not_found", "No such task."));
            } else if (method.equals("GET")) {
                send(exchange, 200, taskJson(task));
            } else if (method.equals("PUT")) {
                JsonObject body = readJson(exchange);
                Instant sentUpdatedAt = parseTime(string(body, "updated_at"));
                if (sentUpdatedAt == null || task.updatedAt.isAfter(sentUpdatedAt)) {
                    send(exchange, 412, error("stale", "The task was changed since."));
                    return;
                }
                task.fields = body;
                task.updatedAt = now();
                send(exchange, 200, taskJson(task));
            } else if (method.equals("DELETE")) {
                task.deletedAt = now();
                for (Record response : responses.values()) {
                    if (response.taskId == task.id && response.deletedAt == null) {
                        response.deletedAt = task.deletedAt;
                    }
                }
                send(exchange, 204, null);
            } else {
                send(exchange, 405, error("not_allowed", method));
            }
        } else if (responsesPath.matches()) {
            Record task = find(tasks, user, responsesPath.group(1));
            String rest = responsesPath.group(2);
            if (task == null) {
                send(exchange, 404, error("not_found", "No such task."));
            } else if (method.equals("GET") && rest == null) {
                JsonObject list = new JsonObject();
                list.add("responses", changed(responses, user, task.id, since));
                list.add("deleted_response_ids", deleted(responses, user, task.id, since));
                send(exchange, 200, list);
            } else if (method.equals("POST") && "/bulk".equals(rest)) {
                Instant time = now();
                JsonArray ids = new JsonArray();
                for (JsonElement element : readJson(exchange).getAsJsonArray("responses")) {
                    Record response = new Record();
                    response.id = nextId++;
                    response.owner = user;
                    response.taskId = task.id;
                    response.fields = element.getAsJsonObject();
                    response.updatedAt = time;
                    responses.put(response.id, response);
                    ids.add(response.id);
                }
                // A change to a task's responses is a change of the task, so other devices pull them.
                task.updatedAt = time;
                JsonObject reply = new JsonObject();
                reply.add("ids", ids);
                reply.addProperty("updated_at", time.toString());
                send(exchange, 201, reply);
            } else if (method.equals("DELETE") && rest != null) {
                Record response = find(responses, user, rest.substring(1));
                if (response == null || response.taskId != task.id) {
                    send(exchange, 404, error("not_found", "No such response."));
                } else {
                    response.deletedAt = now();
                    task.updatedAt = response.deletedAt;
                    send(exchange, 204, null);
                }
            } else {
                send(exchange, 405, error("not_allowed", method));
            }
        } else {
            send(exchange, 404, error("not_found", path));
        }
    }

    private void signUp(HttpExchange exchange) throws IOException {
        JsonObject user = readJson(exchange).getAsJsonObject("user");
        String email = string(user, "email");
        String password = string(user, "password");
        if (email == null || !EMAIL.matcher(email).matches()) {
            send(exchange, 422, error("invalid", "Email is invalid"));
        } else if (users.containsKey(email)) {
            send(exchange, 422, error("taken", "Email has already been taken"));
        } else if (password == null || password.length() < 6) {
            send(exchange, 422, error("too_short", "Password is too short (minimum is 6 characters)"));
        } else {
            users.put(email, password);
            send(exchange, 201, token(email));
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonObject user = readJson(exchange).getAsJsonObject("user");
        String email = string(user, "email");
        String password = users.get(email);
        if (password != null && password.equals(string(user, "password"))) {
            send(exchange, 200, token(email));
        } else {
            send(exchange, 401, error("invalid_credentials", "Invalid email or password"));
        }
    }

    private JsonObject token(String email) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        return reply;
    }

    /** Times travel with millisecond precision, and every change gets a later time than the last. */
    private Instant now() {
        Instant now = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        lastChange = now.isAfter(lastChange) ? now : lastChange.plusMillis(1);
        return lastChange;
    }

    private static Record find(Map<Long, Record> records, String user, String id) {
        Record record;
        try {
            record = records.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
        return record != null && record.owner.equals(user) && record.deletedAt == null ? record : null;
    }

    /** Live records of the user (of one task when taskId is not -1) changed after since. */
    private JsonArray changed(Map<Long, Record> records, String user, long taskId, Instant since) {
        JsonArray list = new JsonArray();
        for (Record record : records.values()) {
            if (record.owner.equals(user) && (taskId == -1 || record.taskId == taskId)
                    && record.deletedAt == null && (since == null || record.updatedAt.isAfter(since))) {
                list.add(taskId == -1 ? taskJson(record) : responseJson(record));
            }
        }
        return list;
    }

    /** Ids of the user's records (of one task when taskId is not -1) deleted after since. */
    private static JsonArray deleted(Map<Long, Record> records, String user, long taskId, Instant since) {
        JsonArray ids = new JsonArray();
        for (Record record : records.values()) {
            if (record.owner.equals(user) && (taskId == -1 || record.taskId == taskId)
                    && record.deletedAt != null && (since == null || record.deletedAt.isAfter(since))) {
                ids.add(String.valueOf(record.id));
            }
        }
        return ids;
    }

    private static JsonObject taskJson(Record task) {
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(task.id));
        for (String field : new String[]{"name", "notification_time", "last_check_in"}) {
            json.addProperty(field, string(task.fields, field));
        }
        json.add("streak", task.fields.get("streak"));
        json.addProperty("updated_at", task.updatedAt.toString());
        return json;
    }

    private static JsonObject responseJson(Record response) {
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(response.id));
        json.add("value", response.fields.get("value"));
        json.addProperty("set_at", string(response.fields, "set_at"));
        json.addProperty("task_id", String.valueOf(response.taskId));
        json.addProperty("updated_at", response.updatedAt.toString());
        return json;
    }

    private static JsonObject error(String type, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("message", message);
        return json;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Instant parseTime(String text) {
        return text == null ? null : Instant.parse(text);
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private static String queryValue(HttpExchange exchange, String name) throws IOException {
        return param(exchange.getRequestURI().getRawQuery(), name);
    }

    private static String formValue(HttpExchange exchange, String name) throws IOException {
        byte[] body = readAll(exchange);
        return param(new String(body, StandardCharsets.UTF_8), name);
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = exchange.getRequestBody().read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String param(String encoded, String name) throws IOException {
        if (encoded == null) {
            return null;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && URLDecoder.decode(pair.substring(0, equals), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            }
        }
        return null;
    }

    private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
