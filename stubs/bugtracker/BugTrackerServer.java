/*
 * Stand-in for the bug tracker's web API that the bug submit helper (com.tencent.bugsubmit.sgame)
 * calls at the config's baseUrl, and for the analytics beacon it reports to. The real servers
 * cannot be had: this one runs on 127.0.0.1, checks the Basic auth and the workspace, keeps what
 * it is sent (users, templates and fields it is given, bugs, relations, comments, uploaded files,
 * app storage records, beacon events) and answers from that in the shapes the helper parses.
 */
package bugtracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BugTrackerServer {

    private final ServerSocket server;
    private final String workspaceId;
    private final String authorization;
    private int nextId = 1;

    public final List<JSONObject> users = new ArrayList<>();
    public final List<JSONObject> templates = new ArrayList<>();
    public final JSONObject fieldsInfo = new JSONObject();
    public final Map<String, JSONArray> templateFields = new HashMap<>();
    public final List<JSONObject> stories = new ArrayList<>();
    public final Map<String, JSONObject> bugs = new LinkedHashMap<>();
    public final List<JSONObject> relations = new ArrayList<>();
    public final List<JSONObject> comments = new ArrayList<>();
    /** Uploaded files: part name, file name, form fields and the size received. */
    public final List<JSONObject> uploads = new ArrayList<>();
    /** App storage: document name to its records ({id, record, tag}). */
    public final Map<String, List<JSONObject>> storage = new HashMap<>();
    /** "METHOD /path" of the APIs that are down: they answer 503 and change nothing. */
    public final java.util.Set<String> down = java.util.concurrent.ConcurrentHashMap.newKeySet();
    public final List<JSONObject> beaconEvents = new ArrayList<>();
    /** "METHOD /path" of every request, in order. */
    public final List<String> requests = new ArrayList<>();

    /**
     * Takes requests as a device's HTTP client sends them: query values such as "a|b" or a "%"
     * wildcard may come unencoded, which a strict URI parser would refuse.
     */
    public BugTrackerServer(String workspaceId, String userPassword) throws IOException {
        this.workspaceId = workspaceId;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8));
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket), "bugtracker-request");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "bugtracker");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    public void addUser(String user, String name) throws JSONException {
        users.add(new JSONObject().put("user", user).put("name", name));
    }

    public void addStory(String name) throws JSONException {
        stories.add(new JSONObject().put("id", "10" + workspaceId + nextId()).put("name", name));
    }

    public void addField(String field, String label, String htmlType, Map<String, String> options) throws JSONException {
        fieldsInfo.put(field, new JSONObject().put("label", label).put("html_type", htmlType)
                .put("options", new JSONObject(options)));
    }

    /** A template and its default fields, each given as {field, value, required}. */
    public void addTemplate(String id, String name, boolean isDefault, JSONObject... fields) throws JSONException {
        templates.add(new JSONObject().put("id", id).put("name", name).put("description", name)
                .put("default", isDefault ? "1" : "0"));
        JSONArray array = new JSONArray();
        for (JSONObject field : fields) {
            array.put(new JSONObject().put("WorkitemTemplateField", field));
        }
        templateFields.put(id, array);
    }

    private synchronized String nextId() {
        return String.valueOf(nextId++);
    }

    /** One request a connection: request line, headers, a sized or chunked body; then the answer. */
    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream());
             OutputStream out = s.getOutputStream()) {
            String[] requestLine = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                for (int size = Integer.parseInt(line(in).trim(), 16); size > 0; size = Integer.parseInt(line(in).trim(), 16)) {
                    body.write(in.readNBytes(size));
                    line(in);
                }
                line(in);
            } else if (headers.containsKey("content-length")) {
                body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
            }
            String target = requestLine[1];
            int question = target.indexOf('?');
            String path = question < 0 ? target : target.substring(0, question);
            String query = question < 0 ? null : target.substring(question + 1);
            int[] code = {200};
            byte[] answer = handle(requestLine[0], path, query, headers, body.toByteArray(), code)
                    .toString().getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + code[0] + " " + (code[0] == 200 ? "OK" : "Error") + "\r\nContent-Type: application/json"
                    + "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(answer);
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    /** A line of the request head, read as UTF-8 without its CRLF. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                bytes.write(b);
            }
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private synchronized JSONObject handle(String method, String path, String rawQuery, Map<String, String> headers,
                                           byte[] body, int[] code) {
        requests.add(method + " " + path);
        if (down.contains(method + " " + path)) {
            code[0] = 503;
            return failure("unavailable");
        }
        try {
            if (path.equals("/analytics/v2_upload")) {
                beaconEvents.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                return new JSONObject().put("result", 200);
            }
            if (!authorization.equals(headers.get("authorization"))) {
                code[0] = 401;
                return failure("unauthorized");
            }
            Map<String, String> params = query(rawQuery);
            String contentType = String.valueOf(headers.get("content-type"));
            if (contentType.startsWith("multipart/form-data")) {
                return upload(path, contentType, body);
            }
            if (method.equals("POST") && body.length > 0) {
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.get(key).toString());
                }
            }
            return workspaceId.equals(params.get("workspace_id")) ? route(method, path, params) : failure("workspace not found");
        } catch (JSONException | RuntimeException e) {
            code[0] = 400;
            return failure(String.valueOf(e));
        }
    }

    private JSONObject route(String method, String path, Map<String, String> params) throws JSONException {
        switch (method + " " + path) {
            case "POST /workspaces/users":
                return list("UserWorkspace", users);
            case "GET /bugs/template_list":
                return list("WorkitemTemplate", templates);
            case "GET /bugs/get_fields_info":
                return success(fieldsInfo);
            case "GET /bugs/get_default_bug_template":
                JSONArray fields = templateFields.get(params.get("template_id"));
                return fields == null ? failure("template not found") : success(fields);
            case "POST /bugs":
                return saveBug(params);
            case "GET /bugs":
                return search("Bug", new ArrayList<>(bugs.values()), params.get("id"), "title", params.get("title"), params);
            case "GET /stories":
                return search("Story", stories, params.get("id"), "name", params.get("name"), params);
            case "POST /relations":
                return saveEntry(relations, "Relation", params, "source_id", "target_id");
            case "POST /comments":
                if (!bugs.containsKey(params.get("entry_id"))) {
                    return failure("bug not found");
                }
                return saveEntry(comments, "Comment", params, "entry_id", "description");
            case "POST /open_app_storage/save":
                return storageSave(params);
            case "POST /open_app_storage/query":
                return success(new JSONArray(records(params.get("document"))));
            case "POST /open_app_storage/delete":
                String tag = new JSONObject(params.get("condition")).optString("tag");
                records(params.get("document")).removeIf(record -> tag.equals(record.optString("tag")));
                return success(new JSONObject());
            default:
                return failure("no such api: " + method + " " + path);
        }
    }

    /** A body without id creates a bug (title needed); with an id it changes that bug. */
    private JSONObject saveBug(Map<String, String> params) throws JSONException {
        String id = params.get("id");
        JSONObject bug;
        if (id == null) {
            if (params.get("title") == null || params.get("title").isEmpty()) {
                return failure("title is required");
            }
            id = "11" + workspaceId + nextId();
            bug = new JSONObject().put("id", id).put("status", "new");
            bugs.put(id, bug);
        } else {
            bug = bugs.get(id);
            if (bug == null) {
                return failure("bug not found");
            }
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bug.put(entry.getKey(), entry.getValue());
        }
        return success(new JSONObject().put("Bug", bug));
    }

    /**
     * By id (a comma-separated list), else by the text field, matched case-blind like SQL LIKE with
     * "%" for any run of characters; then by status (keys joined by "|") and by owner (accounts
     * joined by ",", any of them).
     */
    private JSONObject search(String type, List<JSONObject> items, String ids, String textField, String text,
                              Map<String, String> params) throws JSONException {
        List<String> idList = ids == null ? null : List.of(ids.split(","));
        Pattern like = null;
        if (text != null) {
            StringBuilder regex = new StringBuilder();
            for (String piece : text.split("%", -1)) {
                regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(piece));
            }
            like = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }
        String status = params.get("status");
        String owner = params.get("current_owner");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) {
            boolean match = idList != null ? idList.contains(item.optString("id"))
                    : like != null && like.matcher(item.optString(textField)).find();
            if (status != null && !List.of(status.split("\\|")).contains(item.optString("status"))) {
                match = false;
            }
            if (owner != null) {
                boolean ownerMatch = false;
                for (String account : owner.split(",")) {
                    ownerMatch |= List.of(item.optString("current_owner").split(";")).contains(account);
                }
                match &= ownerMatch;
            }
            if (match) {
                found.add(item);
            }
        }
        int limit = Integer.parseInt(params.getOrDefault("limit", "30"));
        int from = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * limit;
        return list(type, found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size())));
    }

    private JSONObject saveEntry(List<JSONObject> list, String type, Map<String, String> params, String... required)
            throws JSONException {
        JSONObject entry = new JSONObject(params).put("id", nextId());
        for (String key : required) {
            if (entry.optString(key).isEmpty()) {
                return failure(key + " is required");
            }
        }
        list.add(entry);
        return success(new JSONObject().put(type, entry));
    }

    private JSONObject storageSave(Map<String, String> params) throws JSONException {
        JSONArray data = new JSONArray(params.get("data"));
        List<JSONObject> records = records(params.get("document"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            records.add(new JSONObject().put("id", nextId()).put("tag", item.optString("tag"))
                    .put("record", item.get("record").toString()));
        }
        return success(new JSONObject());
    }

    private List<JSONObject> records(String document) {
        return storage.computeIfAbsent(String.valueOf(document), key -> new ArrayList<>());
    }

    private JSONObject upload(String path, String contentType, byte[] body) throws JSONException {
        Map<String, String> form = new HashMap<>();
        JSONObject file = null;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher matcher = name.matcher(part);
            if (headerEnd < 0 || !matcher.find() || matcher.start() > headerEnd) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            if (matcher.group(3) != null) {
                file = new JSONObject().put("part", matcher.group(1))
                        .put("filename", new String(matcher.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8))
                        .put("size", content.length());
            } else {
                form.put(matcher.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (!workspaceId.equals(form.get("workspace_id"))) {
            return failure("workspace not found");
        }
        if (file == null || file.getInt("size") == 0) {
            return failure("no file");
        }
        String id = nextId();
        file.put("id", id).put("form", new JSONObject(form)).put("api", path);
        if (path.equals("/files/upload_image") && file.getString("part").equals("image")) {
            uploads.add(file);
            return success(new JSONObject().put("html_code",
                    "<img src=\"/tfl/captures/" + id + "_" + file.getString("filename") + "\" />"));
        }
        if (path.equals("/files/upload_attachment") && file.getString("part").equals("file")) {
            if (!"bug".equals(form.get("type")) || !bugs.containsKey(form.get("entry_id"))) {
                return failure("bug not found");
            }
            uploads.add(file);
            return success(new JSONObject().put("Attachment", new JSONObject().put("id", id)
                    .put("entry_id", form.get("entry_id")).put("filename", file.getString("filename"))));
        }
        return failure("no such upload: " + path);
    }

    private static JSONObject list(String type, List<JSONObject> items) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject item : items) {
            data.put(new JSONObject().put(type, item));
        }
        return success(data);
    }

    private static JSONObject success(Object data) throws JSONException {
        return new JSONObject().put("status", 1).put("data", data).put("info", "success");
    }

    private static JSONObject failure(String info) {
        try {
            return new JSONObject().put("status", 0).put("info", info);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes %XX escapes as UTF-8; a "%" that starts none (a search wildcard) stays as it is. */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    Matcher escape = Pattern.compile("(%[0-9A-Fa-f]{2})+").matcher(pair.substring(eq + 1));
                    StringBuilder value = new StringBuilder();
                    while (escape.find()) {
                        byte[] bytes = new byte[escape.group().length() / 3];
                        for (int i = 0; i < bytes.length; i++) {
                            bytes[i] = (byte) Integer.parseInt(escape.group().substring(3 * i + 1, 3 * i + 3), 16);
                        }
                        escape.appendReplacement(value, Matcher.quoteReplacement(new String(bytes, StandardCharsets.UTF_8)));
                    }
                    escape.appendTail(value);
                    params.put(pair.substring(0, eq), value.toString());
                }
            }
        }
        return params;
    }
}
