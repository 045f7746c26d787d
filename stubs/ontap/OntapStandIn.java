/*
 * Stand-in for a NetApp ONTAP cluster's REST API, not NetApp's code: it serves only the calls that this
 * library makes, from an inventory held in memory and loaded from a JSON file (stubs/ontap.json).
 */
package ontap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OntapStandIn {

    private static final String VOLUMES = "storage/volumes";
    private static final String LUNS = "storage/luns";
    private static final String LUN_MAPS = "protocols/san/lun-maps";
    private static final String OFFSET = "offset";

    private final Gson gson = new Gson();
    private final Map<String, JsonArray> collections = new HashMap<>();
    private final String authorization;
    private final int pageSize;
    private final HttpServer server;

    public OntapStandIn(int port, String inventoryFile, int pageSize) throws IOException {
        JsonObject inventory;
        try (Reader reader = Files.newBufferedReader(Paths.get(inventoryFile))) {
            inventory = gson.fromJson(reader, JsonObject.class);
        }
        String credentials = inventory.get("user").getAsString() + ":" + inventory.get("password").getAsString();
        authorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, JsonElement> entry : inventory.getAsJsonObject("records").entrySet()) {
            collections.put(entry.getKey(), entry.getValue().getAsJsonArray());
        }
        for (JsonElement volume : collections.get(VOLUMES)) {
            collections.put(snapshotsOf(volume.getAsJsonObject()), new JsonArray());
        }
        this.pageSize = pageSize;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int pageSize = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        OntapStandIn standIn = new OntapStandIn(Integer.parseInt(args[0]), args[1], pageSize);
        System.out.println("ONTAP stand-in serving http://localhost:" + standIn.getPort() + "/api");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject body;
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                throw new Failure(401, "6691623", "User is not authorized", null);
            }
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String key = path;
            List<String> ids = new ArrayList<>();
            while (!collections.containsKey(key) && key.contains("/")) {
                ids.add(0, key.substring(key.lastIndexOf('/') + 1));
                key = key.substring(0, key.lastIndexOf('/'));
            }
            JsonArray records = collections.get(key);
            if (records == null) {
                throw notFound(path);
            }
            JsonObject record = ids.isEmpty() ? null : find(key, records, ids);
            String method = exchange.getRequestMethod();
            if (method.equals("GET")) {
                body = record != null ? record : list(key, records, exchange.getRequestURI().getRawQuery());
            } else if (method.equals("POST") && record == null) {
                Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8);
                body = create(key, gson.fromJson(reader, JsonObject.class));
                // In this stub every accepted POST answers 201 with the new record at once. ONTAP
                // instead runs some creations, snapshot creation among them, as jobs and answers
                // 202 with a job link.
                status = 201;
            } else if (method.equals("DELETE") && record != null) {
                delete(key, records, record);
                body = new JsonObject();
            } else {
                throw new Failure(405, "3", "Method not allowed", path);
            }
        } catch (Failure failure) {
            status = failure.status;
            body = new JsonObject();
            body.add("error", failure.error);
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject list(String path, JsonArray records, String rawQuery) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String param : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] pair = param.split("=", 2);
            params.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
        }
        JsonArray matching = new JsonArray();
        for (JsonElement element : records) {
            boolean matches = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
                // In this stub every query parameter except fields and offset is an exact-match
                // filter, so a max_records parameter would filter out every record instead of
                // limiting them. fields never narrows the reply, so whole records come back.
                // ONTAP, by contrast, returns the requested fields, honours max_records and
                // accepts query patterns such as wildcards.
                if (!param.getKey().equals("fields") && !param.getKey().equals(OFFSET)) {
                    matches &= param.getValue().equals(value(element.getAsJsonObject(), param.getKey()));
                }
            }
            if (matches) {
                matching.add(element);
            }
        }
        int start = params.containsKey(OFFSET) ? Integer.parseInt(params.get(OFFSET)) : 0;
        // Page size comes only from the constructor, and 0 means one unpaged reply.
        int end = pageSize > 0 ? Math.min(start + pageSize, matching.size()) : matching.size();
        JsonArray page = new JsonArray();
        for (int i = start; i < end; i++) {
            page.add(matching.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("records", page);
        body.addProperty("num_records", page.size());
        if (end < matching.size()) {
            params.put(OFFSET, String.valueOf(end));
            StringBuilder next = new StringBuilder("/api/").append(path);
            for (Map.Entry<String, String> param : params.entrySet()) {
                next.append(next.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=').append(param.getValue());
            }
            JsonObject href = new JsonObject();
            href.addProperty("href", next.toString());
            JsonObject links = new JsonObject();
            links.add("next", href);
            body.add("_links", links);
        }
        return body;
    }

    private JsonObject create(String key, JsonObject body) throws Failure {
        JsonObject record = new JsonObject();
        String cloneSource = value(body, "clone.source.name");
        if (key.equals(LUNS) && cloneSource != null) {
            record = findCloneSource(cloneSource).deepCopy();
            body.remove("clone");
        }
        if (key.equals(LUN_MAPS)) {
            JsonObject lun = findByName(LUNS, value(body, "lun.name"));
            body.getAsJsonObject("lun").add("uuid", lun.get("uuid"));
        }
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            record.add(entry.getKey(), entry.getValue());
        }
        record.addProperty("uuid", UUID.randomUUID().toString());
        collections.get(key).add(record);
        return record;
    }

    private JsonObject findCloneSource(String name) throws Failure {
        String[] parts = name.split("/");
        if (parts.length == 6 && parts[3].equals(".snapshot")) {
            findByName(snapshotsOf(findByName(VOLUMES, parts[2])), parts[4]);
            name = "/vol/" + parts[2] + "/" + parts[5];
        }
        return findByName(LUNS, name);
    }

    private void delete(String key, JsonArray records, JsonObject record) throws Failure {
        String uuid = value(record, "uuid");
        if (key.equals(LUNS)) {
            for (JsonElement lunMap : collections.get(LUN_MAPS)) {
                if (uuid.equals(value(lunMap.getAsJsonObject(), "lun.uuid"))) {
                    throw new Failure(400, "1254197", "The LUN is mapped and cannot be deleted", uuid);
                }
            }
        }
        records.remove(record);
    }

    private static JsonObject find(String key, JsonArray records, List<String> ids) throws Failure {
        String[] idFields = key.equals(LUN_MAPS) ? new String[]{"lun.uuid", "igroup.uuid"} : new String[]{"uuid"};
        for (JsonElement element : records) {
            boolean matches = ids.size() == idFields.length;
            for (int i = 0; matches && i < idFields.length; i++) {
                matches = ids.get(i).equals(value(element.getAsJsonObject(), idFields[i]));
            }
            if (matches) {
                return element.getAsJsonObject();
            }
        }
        throw notFound(String.join("/", ids));
    }

    private JsonObject findByName(String key, String name) throws Failure {
        for (JsonElement element : collections.get(key)) {
            if (name != null && name.equals(value(element.getAsJsonObject(), "name"))) {
                return element.getAsJsonObject();
            }
        }
        throw notFound(name);
    }

    private static String value(JsonObject record, String dottedName) {
        JsonElement element = record;
        for (String part : dottedName.split("\\.")) {
            element = element != null && element.isJsonObject() ? element.getAsJsonObject().get(part) : null;
        }
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static String snapshotsOf(JsonObject volume) {
        return VOLUMES + "/" + volume.get("uuid").getAsString() + "/snapshots";
    }

    private static Failure notFound(String target) {
        return new Failure(404, "4", "entry doesn't exist", target);
    }

    private static class Failure extends Exception {

        private final int status;
        private final JsonObject error = new JsonObject();

        Failure(int status, String code, String message, String target) {
            super(message);
            this.status = status;
            error.addProperty("message", message);
            error.addProperty("code", code);
            error.addProperty("target", target);
        }
    }
}
