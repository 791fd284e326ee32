/*
 * Stand-in for the Xtream provider http://line.provider.example:80 (the real panel cannot be had
 * here). It answers what the app asks of player_api.php and serves the stream files, from the
 * accounts, categories, channels, films, series and programme guide in data/provider.json: it
 * checks the username and password, filters by category, computes expiry dates and programme
 * times from the clock, and encodes guide texts in Base64 as Xtream panels do. A channel marked
 * "broken" has no stream. Streams are transport streams whose tables list the item's audio and
 * subtitle languages; live streams run until the client leaves, film and episode files are a
 * minute long at the live streams' pace.
 */
package com.crystal.player.stubs;

import static com.crystal.player.stubs.Http.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProviderServer {
    private static final DateTimeFormatter WALL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private final JSONObject data;
    private final HttpServer server;

    public ProviderServer(Path dataFile, int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "provider-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/player_api.php")) {
                api(exchange, query);
            } else if (path.startsWith("/live/") || path.startsWith("/movie/") || path.startsWith("/series/")) {
                stream(exchange, path.split("/"));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException error) {
            send(exchange, 500, "text/plain", error.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int split = pair.indexOf('=');
            if (split <= 0) continue;
            result.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    private JSONObject account(String username, String password) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("username").equals(username) && account.getString("password").equals(password)) return account;
        }
        return null;
    }

    private void api(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        JSONObject account = account(query.get("username"), query.get("password"));
        if (account == null) {
            json(exchange, new JSONObject().put("user_info", new JSONObject().put("auth", 0)));
            return;
        }
        String action = query.getOrDefault("action", "");
        String category = query.get("category_id");
        switch (action) {
            case "":
                json(exchange, accountInfo(account));
                break;
            case "get_live_categories":
                json(exchange, categories("live_categories"));
                break;
            case "get_vod_categories":
                json(exchange, categories("vod_categories"));
                break;
            case "get_series_categories":
                json(exchange, categories("series_categories"));
                break;
            case "get_live_streams":
                json(exchange, liveStreams(category));
                break;
            case "get_vod_streams":
                json(exchange, vodStreams(category));
                break;
            case "get_series":
                json(exchange, series(category));
                break;
            case "get_series_info":
                json(exchange, seriesInfo(query.get("series_id")));
                break;
            case "get_short_epg":
                json(exchange, epg(query.get("stream_id"), parseInt(query.get("limit"), 4), true));
                break;
            case "get_simple_data_table":
                json(exchange, epg(query.get("stream_id"), Integer.MAX_VALUE, false));
                break;
            default:
                json(exchange, new JSONArray());
        }
    }

    private JSONObject accountInfo(JSONObject account) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        // The expiry is recomputed from the current time on every call, so it never arrives; for
        // example, 30 days gives now plus 2 592 000 seconds on each request, where a panel keeps a
        // fixed expiry date for each account.
        long expiry = now + account.getLong("expires_in_days") * 86_400L;
        return new JSONObject()
            .put("user_info", new JSONObject()
                .put("username", account.getString("username"))
                .put("password", account.getString("password"))
                .put("auth", 1)
                .put("status", account.getString("status"))
                .put("exp_date", String.valueOf(expiry))
                .put("allowed_output_formats", account.getJSONArray("allowed_output_formats")))
            .put("server_info", new JSONObject()
                .put("url", "line.provider.example")
                .put("port", "80")
                .put("timestamp_now", now)
                .put("time_now", WALL.format(Instant.ofEpochSecond(now))));
    }

    private JSONArray categories(String key) throws JSONException {
        JSONArray source = data.getJSONArray(key);
        JSONArray result = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject category = source.getJSONObject(i);
            result.put(new JSONObject().put("category_id", category.getString("id"))
                .put("category_name", category.getString("name")).put("parent_id", 0));
        }
        return result;
    }

    private static boolean inCategory(JSONObject item, String category) throws JSONException {
        return category == null || category.isEmpty() || category.equals(item.getString("category"));
    }

    private JSONArray liveStreams(String category) throws JSONException {
        JSONArray source = data.getJSONArray("live");
        JSONArray result = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject channel = source.getJSONObject(i);
            if (!inCategory(channel, category)) continue;
            // stream_icon is always empty and tv_archive always 0 here, whatever the data file
            // holds, so no logo or catch-up is ever offered.
            result.put(new JSONObject()
                .put("num", channel.getInt("num"))
                .put("name", channel.getString("name"))
                .put("stream_type", "live")
                .put("stream_id", channel.getString("id"))
                .put("stream_icon", "")
                .put("epg_channel_id", channel.optString("epg"))
                .put("category_id", channel.getString("category"))
                .put("tv_archive", 0));
        }
        return result;
    }

    private static String added(JSONObject item) throws JSONException {
        // Dates are counted back from now, so they move with the clock; for example, 3 days ago
        // gives now minus 259 200 seconds.
        return String.valueOf(System.currentTimeMillis() / 1000 - item.getLong("added_days_ago") * 86_400L);
    }

    private JSONArray vodStreams(String category) throws JSONException {
        JSONArray source = data.getJSONArray("vod");
        JSONArray result = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject movie = source.getJSONObject(i);
            if (!inCategory(movie, category)) continue;
            result.put(new JSONObject()
                .put("num", i + 1)
                .put("name", movie.getString("name"))
                .put("stream_type", "movie")
                .put("stream_id", movie.getString("id"))
                .put("stream_icon", "")
                .put("rating", movie.getString("rating"))
                .put("added", added(movie))
                .put("category_id", movie.getString("category"))
                .put("container_extension", "mp4")
                .put("plot", movie.getString("plot"))
                .put("year", movie.getString("year")));
        }
        return result;
    }

    private JSONArray series(String category) throws JSONException {
        JSONArray source = data.getJSONArray("series");
        JSONArray result = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject show = source.getJSONObject(i);
            if (!inCategory(show, category)) continue;
            result.put(new JSONObject()
                .put("num", i + 1)
                .put("name", show.getString("name"))
                .put("series_id", show.getString("id"))
                .put("cover", "")
                .put("plot", show.getString("plot"))
                .put("releaseDate", show.getString("year") + "-01-01")
                .put("last_modified", added(show))
                .put("rating", show.getString("rating"))
                .put("category_id", show.getString("category")));
        }
        return result;
    }

    private JSONObject findSeries(String id) throws JSONException {
        return find(data.getJSONArray("series"), id);
    }

    /** Episode ids are the series id, the season and the episode number, e.g. 301 season 2 episode 1 is 3010201. */
    private JSONObject seriesInfo(String seriesId) throws JSONException {
        JSONObject show = findSeries(seriesId);
        if (show == null) return new JSONObject().put("seasons", new JSONArray()).put("episodes", new JSONObject());
        JSONObject seasons = show.getJSONObject("seasons");
        JSONArray seasonList = new JSONArray();
        JSONObject episodes = new JSONObject();
        for (java.util.Iterator<String> keys = seasons.keys(); keys.hasNext(); ) {
            String season = keys.next();
            int number = Integer.parseInt(season);
            seasonList.put(new JSONObject().put("season_number", number).put("name", "Season " + number).put("cover", ""));
            JSONArray titles = seasons.getJSONArray(season);
            JSONArray list = new JSONArray();
            for (int e = 0; e < titles.length(); e++) {
                list.put(new JSONObject()
                    .put("id", String.format(java.util.Locale.ROOT, "%s%02d%02d", seriesId, number, e + 1))
                    .put("episode_num", e + 1)
                    .put("title", titles.getString(e))
                    .put("container_extension", "mp4")
                    .put("season", number));
            }
            episodes.put(season, list);
        }
        return new JSONObject().put("seasons", seasonList).put("info", new JSONObject().put("name", show.getString("name"))).put("episodes", episodes);
    }

    private JSONObject channel(String streamId) throws JSONException {
        return find(data.getJSONArray("live"), streamId);
    }

    /**
     * Programme times are minutes from the current half hour, so the guide always has a programme
     * on air. The short guide lists the programmes not yet over, up to limit.
     */
    private JSONObject epg(String streamId, int limit, boolean upcomingOnly) throws JSONException {
        JSONArray listings = new JSONArray();
        JSONObject channel = channel(streamId);
        JSONArray programmes = channel == null ? null : data.getJSONObject("epg").optJSONArray(channel.optString("epg"));
        long now = System.currentTimeMillis() / 1000;
        // Guide times are anchored to the current half hour, so a start_min of 0 is always on air:
        // at 10:47:00 UTC the base is 10:30:00. A panel's guide has fixed times.
        long base = now - now % 1800;
        for (int i = 0; programmes != null && i < programmes.length() && listings.length() < limit; i++) {
            JSONObject programme = programmes.getJSONObject(i);
            long start = base + programme.getLong("start_min") * 60;
            long stop = start + programme.getLong("minutes") * 60;
            if (upcomingOnly && stop <= now) continue;
            listings.put(new JSONObject()
                .put("id", streamId + "_" + start)
                .put("epg_id", channel.optString("epg"))
                .put("title", base64(programme.getString("title")))
                .put("description", base64(programme.getString("description")))
                .put("start", WALL.format(Instant.ofEpochSecond(start)))
                .put("end", WALL.format(Instant.ofEpochSecond(stop)))
                .put("start_timestamp", String.valueOf(start))
                .put("stop_timestamp", String.valueOf(stop))
                .put("channel_id", channel.optString("epg")));
        }
        return new JSONObject().put("epg_listings", listings);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** /kind/user/password/id.ext: the account must match, and the item must exist and not be broken. */
    private void stream(HttpExchange exchange, String[] parts) throws IOException, JSONException {
        if (parts.length != 5 || account(parts[2], parts[3]) == null) {
            send(exchange, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String kind = parts[1];
        String id = parts[4].replaceAll("\\..*$", "");
        JSONObject item;
        if (kind.equals("live")) {
            item = channel(id);
        } else if (kind.equals("movie")) {
            item = find(data.getJSONArray("vod"), id);
        } else {
            // Only the series part of an episode id is checked: dropping the last four digits
            // turns 3010201 into series 301, and any season and episode digits are then served.
            item = findSeries(id.length() > 4 ? id.substring(0, id.length() - 4) : "");
        }
        if (item == null || (kind.equals("live") && item.optBoolean("broken"))) {
            send(exchange, 404, "text/plain", "No such stream".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
        // Each block carries the item's tracks ("audio" and "subtitles" languages) in its tables.
        byte[] packet = TransportStream.block(languages(item, "audio"), languages(item, "subtitles"), 40);
        if (kind.equals("live")) {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                while (true) {
                    out.write(packet);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException closed) {
                // The player went away.
            }
        } else {
            // A minute at the live pace (7 520 bytes every 100 ms).
            byte[] body = new byte[packet.length * 600];
            for (int i = 0; i < body.length; i += packet.length) System.arraycopy(packet, 0, body, i, packet.length);
            send(exchange, 200, "video/mp2t", body);
        }
    }

    private static List<String> languages(JSONObject item, String key) throws JSONException {
        List<String> languages = new ArrayList<>();
        JSONArray codes = item.optJSONArray(key);
        for (int i = 0; codes != null && i < codes.length(); i++) languages.add(codes.getString(i));
        return languages;
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) return items.getJSONObject(i);
        }
        return null;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException error) {
            return fallback;
        }
    }

    private static void json(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
