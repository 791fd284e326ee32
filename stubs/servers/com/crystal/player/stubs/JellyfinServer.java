/*
 * Stand-in for a Jellyfin server (none can be had here), answering the requests the Jellyfin SDK
 * sends for this app from the users, films and series in data/jellyfin.json: sign-in by name with
 * the password checked and a token issued, the token checked on every other request, items
 * filtered by type, favourite and search text, sorted and paged, resume items, seasons and
 * episodes, favourite marks, the direct stream, and the playing/progress/stopped and played
 * reports. Favourites, positions and played marks are kept per user and show in later answers.
 */
package com.crystal.player.stubs;

import static com.crystal.player.stubs.Http.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public final class JellyfinServer {
    private static final Pattern TOKEN = Pattern.compile("Token=\"([^\"]+)\"");
    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<String> favourites = ConcurrentHashMap.newKeySet();
    private final Set<String> played = ConcurrentHashMap.newKeySet();
    private final Map<String, Long> positions = new ConcurrentHashMap<>();

    public JellyfinServer(Path dataFile, int port) throws Exception {
        data = new JSONObject(Files.readString(dataFile));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "jellyfin-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String key(String user, String item) {
        return user + "/" + item.replace("-", "").toLowerCase();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (path.equals("/Users/AuthenticateByName") && method.equals("POST")) {
                authenticate(exchange);
                return;
            }
            if (path.equals("/System/Info/Public")) {
                // The server id and version are fixed here, where Jellyfin reports its own id and
                // version.
                json(exchange, 200, new JSONObject().put("ServerName", data.getString("serverName")).put("Id", "standin").put("Version", "10.10.0"));
                return;
            }
            String user = user(exchange, query);
            if (user == null) {
                json(exchange, 401, new JSONObject().put("Message", "Unauthorized"));
                return;
            }
            String[] parts = path.split("/");
            if (path.equals("/Users/Me")) {
                json(exchange, 200, userDto(findUser(user)));
            } else if (path.equals("/Items")) {
                json(exchange, 200, items(user, query));
            } else if (path.equals("/UserItems/Resume")) {
                // Unlike Jellyfin, the resume list ignores the query's paging and filters and
                // always holds every started, unplayed movie or episode.
                List<JSONObject> resume = new ArrayList<>();
                for (JSONObject item : allPlayable()) {
                    String k = key(user, item.getString("id"));
                    if (positions.getOrDefault(k, 0L) > 0 && !played.contains(k)) resume.add(item);
                }
                json(exchange, 200, result(user, resume, 0, resume.size()));
            } else if (parts.length == 4 && parts[1].equals("Shows") && parts[3].equals("Seasons")) {
                json(exchange, 200, result(user, seasons(parts[2]), 0, Integer.MAX_VALUE));
            } else if (parts.length == 4 && parts[1].equals("Shows") && parts[3].equals("Episodes")) {
                json(exchange, 200, result(user, episodes(parts[2], first(query, "season")), 0, Integer.MAX_VALUE));
            } else if (parts.length == 3 && parts[1].equals("UserFavoriteItems")) {
                String k = key(user, parts[2]);
                if (method.equals("POST")) favourites.add(k); else favourites.remove(k);
                json(exchange, 200, userData(user, parts[2]));
            } else if (parts.length == 3 && parts[1].equals("UserPlayedItems")) {
                String k = key(user, parts[2]);
                played.add(k);
                positions.remove(k);
                json(exchange, 200, userData(user, parts[2]));
            } else if (parts.length == 3 && parts[1].equals("Items")) {
                JSONObject item = find(parts[2]);
                if (item == null) json(exchange, 404, new JSONObject()); else json(exchange, 200, dto(user, item));
            } else if (parts.length == 4 && parts[1].equals("Videos") && parts[3].equals("stream")) {
                // A minute at the players' nominal pace (75 200 bytes a second), with one audio track.
                byte[] body = TransportStream.block(List.of(), List.of(), 24000);
                // Every item gets the same generated minute of transport stream, built even when
                // the id is unknown, whereas Jellyfin streams the item's own media file.
                send(exchange, find(parts[2]) == null ? 404 : 200, "video/mp2t", body);
            } else if (path.startsWith("/Sessions/Playing")) {
                JSONObject report = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (report.has("ItemId") && report.has("PositionTicks")) positions.put(key(user, report.getString("ItemId")), report.getLong("PositionTicks"));
                send(exchange, 204, "text/plain", new byte[0]);
            } else {
                json(exchange, 404, new JSONObject());
            }
        } catch (Exception error) {
            send(exchange, 500, "text/plain", error.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void authenticate(HttpExchange exchange) throws Exception {
        JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("name").equalsIgnoreCase(body.optString("Username")) && user.getString("password").equals(body.optString("Pw"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user.getString("id"));
                json(exchange, 200, new JSONObject().put("User", userDto(user)).put("AccessToken", token).put("ServerId", "standin"));
                return;
            }
        }
        json(exchange, 401, new JSONObject().put("Message", "Invalid username or password"));
    }

    private String user(HttpExchange exchange, Map<String, List<String>> query) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = null;
        if (header != null) {
            Matcher matcher = TOKEN.matcher(header);
            if (matcher.find()) token = matcher.group(1);
        }
        if (token == null) token = exchange.getRequestHeaders().getFirst("X-Emby-Token");
        if (token == null) token = first(query, "api_key");
        return token == null ? null : tokens.get(token);
    }

    private JSONObject findUser(String id) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) if (users.getJSONObject(i).getString("id").equals(id)) return users.getJSONObject(i);
        return null;
    }

    private static JSONObject userDto(JSONObject user) throws Exception {
        // HasPassword and HasConfiguredPassword are always true here, whatever the user record
        // holds.
        return new JSONObject().put("Id", user.getString("id")).put("Name", user.getString("name"))
            .put("HasPassword", true).put("HasConfiguredPassword", true).put("HasConfiguredEasyPassword", false);
    }

    private List<JSONObject> allPlayable() throws Exception {
        List<JSONObject> all = new ArrayList<>();
        JSONArray movies = data.getJSONArray("movies");
        for (int i = 0; i < movies.length(); i++) all.add(movies.getJSONObject(i).put("type", "Movie"));
        JSONArray series = data.getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            for (JSONObject season : list(series.getJSONObject(i).getJSONArray("seasons"))) {
                for (JSONObject episode : list(season.getJSONArray("episodes"))) all.add(episode.put("type", "Episode"));
            }
        }
        return all;
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) result.add(array.getJSONObject(i));
        return result;
    }

    private JSONObject find(String id) throws Exception {
        String wanted = id.replace("-", "").toLowerCase();
        List<JSONObject> all = allPlayable();
        all.addAll(list(data.getJSONArray("series")));
        for (JSONObject item : all) if (item.getString("id").replace("-", "").equals(wanted)) return item;
        return null;
    }

    private List<JSONObject> seasons(String seriesId) throws Exception {
        JSONObject series = find(seriesId);
        List<JSONObject> result = new ArrayList<>();
        if (series == null) return result;
        for (JSONObject season : list(series.getJSONArray("seasons"))) {
            result.add(new JSONObject().put("id", season.getString("id")).put("name", "Season " + season.getInt("number"))
                .put("type", "Season").put("index", season.getInt("number")));
        }
        return result;
    }

    private List<JSONObject> episodes(String seriesId, String season) throws Exception {
        JSONObject series = find(seriesId);
        List<JSONObject> result = new ArrayList<>();
        if (series == null) return result;
        for (JSONObject entry : list(series.getJSONArray("seasons"))) {
            if (season != null && !String.valueOf(entry.getInt("number")).equals(season)) continue;
            List<JSONObject> episodes = list(entry.getJSONArray("episodes"));
            for (int i = 0; i < episodes.size(); i++) {
                result.add(episodes.get(i).put("type", "Episode").put("index", i + 1).put("parentIndex", entry.getInt("number")));
            }
        }
        return result;
    }

    private JSONObject userData(String user, String id) throws Exception {
        String k = key(user, id);
        return new JSONObject().put("PlaybackPositionTicks", positions.getOrDefault(k, 0L)).put("PlayCount", played.contains(k) ? 1 : 0)
            .put("IsFavorite", favourites.contains(k)).put("Played", played.contains(k)).put("Key", id).put("ItemId", id);
    }

    private JSONObject dto(String user, JSONObject item) throws Exception {
        JSONObject dto = new JSONObject().put("Id", item.getString("id")).put("Name", item.getString("name"))
            .put("Type", item.optString("type", "Series")).put("UserData", userData(user, item.getString("id")))
            .put("MediaType", item.optString("type", "Series").equals("Movie") || item.optString("type").equals("Episode") ? "Video" : "Unknown");
        if (item.has("overview")) dto.put("Overview", item.getString("overview"));
        if (item.has("year")) dto.put("ProductionYear", item.getInt("year"));
        if (item.has("rating")) dto.put("CommunityRating", item.getDouble("rating"));
        if (item.has("minutes")) dto.put("RunTimeTicks", item.getLong("minutes") * 60L * 10_000_000L);
        if (item.has("genres")) dto.put("Genres", item.getJSONArray("genres"));
        if (item.has("index")) dto.put("IndexNumber", item.getInt("index"));
        if (item.has("parentIndex")) dto.put("ParentIndexNumber", item.getInt("parentIndex"));
        return dto;
    }

    private JSONObject result(String user, List<JSONObject> items, int start, int limit) throws Exception {
        JSONArray page = new JSONArray();
        for (int i = start; i < items.size() && i - start < limit; i++) page.put(dto(user, items.get(i)));
        return new JSONObject().put("Items", page).put("TotalRecordCount", items.size()).put("StartIndex", start);
    }

    private JSONObject items(String user, Map<String, List<String>> query) throws Exception {
        Set<String> types = new HashSet<>();
        for (String value : query.getOrDefault("includeItemTypes", List.of())) for (String type : value.split(",")) types.add(type);
        List<JSONObject> candidates = new ArrayList<>();
        // Only Movie and Series are offered, and Jellyfin options such as parentId, recursive and
        // fields are not read.
        if (types.isEmpty() || types.contains("Movie")) for (JSONObject movie : list(data.getJSONArray("movies"))) candidates.add(movie.put("type", "Movie"));
        if (types.isEmpty() || types.contains("Series")) candidates.addAll(list(data.getJSONArray("series")));
        String search = first(query, "searchTerm");
        boolean favouritesOnly = "true".equalsIgnoreCase(first(query, "isFavorite"));
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject item : candidates) {
            if (favouritesOnly && !favourites.contains(key(user, item.getString("id")))) continue;
            if (search != null && !item.getString("name").toLowerCase().contains(search.toLowerCase())) continue;
            matching.add(item);
        }
        // DateCreated always sorts newest first, with sortOrder ignored for it, whereas Jellyfin
        // applies sortOrder to every sort; any other sortBy value sorts by name.
        Comparator<JSONObject> order = "DateCreated".equals(first(query, "sortBy"))
            ? Comparator.comparingInt(item -> -item.optInt("added"))
            : Comparator.comparing(item -> item.optString("name"));
        if ("Descending".equals(first(query, "sortOrder")) && !"DateCreated".equals(first(query, "sortBy"))) order = order.reversed();
        matching.sort(order);
        int start = parse(first(query, "startIndex"), 0);
        int limit = parse(first(query, "limit"), Integer.MAX_VALUE);
        return result(user, matching, start, limit);
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException error) {
            return fallback;
        }
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int split = pair.indexOf('=');
            if (split <= 0) continue;
            result.computeIfAbsent(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8), name -> new ArrayList<>())
                .add(URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
