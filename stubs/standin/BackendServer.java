/*
 * Every request outside /site/ passes through one synchronized handler, which merges query and
 * form parameters, serves generated audio and covers by path, and otherwise routes the endpoint
 * name to answer: catalogue endpoints first, then user endpoints that need a known user_id and
 * raise that user's playlistVer when they succeed. The catalogue is read once at construction,
 * when covers given as paths become absolute under this server's address.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own backend (outside code, not available here): a JDK HttpServer on
 * 127.0.0.1 answering every endpoint of RetrofitService from stubs/standin/catalogue.json, wrapped
 * as {"status":"1","errorMsg":null,"data":...}. Users, their playlists and collections live in
 * memory; statistics, feedback and error reports are answered. It also serves /audio/SID.wav (a
 * sine tone as long as the song, byte ranges on request), /cover/NAME.png, and the video site
 * (VideoSiteHandler) under /site/.
 */
public class BackendServer {

    private static final String CATALOGUE = "stubs/standin/catalogue.json";
    private static final int SAMPLE_RATE = 8000;
    private static final List<String> GETS = Arrays.asList("checkUpdate", "getTabListResult",
            "getOtherPlaylist", "freeMp3Tracks", "getSingerResult", "getGenres", "getGenrePlaylists",
            "getHotPlaylistResult", "getTopCharts", "hotKeyWords", "searchMp3",
            "getPlaylistVideosResult", "getRemoteConfig");
    private static final List<String> POSTS = Arrays.asList("login", "getMinePlaylist", "syncPlaylists",
            "logDLException", "eventStatistics", "feedback", "adStatistics", "createPlaylist",
            "editPlaylist", "deletePlaylist", "addSong", "deleteSong", "addCollection", "cancelCollection");

    static class Song {
        String sid, title, author, cover, url;
        long duration;
    }

    static class Info {
        String id, name, coverUrl, description;
        int songNum, source;
        long createTime;
    }

    static class Playlist {
        long id;
        Info infos;
        List<Song> songs = new ArrayList<>();
    }

    /** A user's playlists, in the shape of the app's MyPlaylistsModel. */
    static class Mine {
        String uid;
        long playlistVer;
        Playlist favorite;
        List<Playlist> songlists = new ArrayList<>();
        List<Info> collections = new ArrayList<>();
    }

    static class CataloguePlaylist {
        String id, name, coverUrl, description;
        long createTime;
        List<String> songs;
    }

    static class Genre {
        int id;
        String title, cover;
        List<String> playlists;
    }

    static class Singer {
        String name, pid, cover;
    }

    static class Slide {
        int type;
        String imgUrl, title, extraData;
    }

    static class Catalogue {
        List<Song> songs;
        List<CataloguePlaylist> playlists;
        List<Genre> genres;
        List<Singer> singers;
        List<String> hotPlaylists, fmPlaylists, charts, hotKeywords;
        String freeTracks;
        Map<String, String> featured;
        List<Slide> slideshow;
        JsonObject version, config;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final String base;
    private final Catalogue catalogue;
    private final Map<String, Song> songs = new LinkedHashMap<>();
    private final Map<String, CataloguePlaylist> playlists = new LinkedHashMap<>();
    private final Map<String, Mine> users = new LinkedHashMap<>();
    private final Map<String, String> logins = new HashMap<>();
    private final long shuffleSeed = new Random().nextLong();
    private long nextId = 1;

    /** Binds 127.0.0.1:port (0 = any free port); start() begins serving. */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        try (Reader in = Files.newBufferedReader(Paths.get(CATALOGUE), StandardCharsets.UTF_8)) {
            catalogue = gson.fromJson(in, Catalogue.class);
        }
        for (Song s : catalogue.songs) {
            s.cover = absolute(s.cover != null ? s.cover : "/cover/" + s.sid + ".png");
            s.url = base + "/audio/" + s.sid + ".wav";
            songs.put(s.sid, s);
        }
        for (CataloguePlaylist p : catalogue.playlists) {
            p.coverUrl = p.coverUrl != null ? absolute(p.coverUrl) : songs.get(p.songs.get(0)).cover;
            playlists.put(p.id, p);
        }
        for (Genre g : catalogue.genres) {
            g.cover = absolute(g.cover);
        }
        for (Singer s : catalogue.singers) {
            s.cover = absolute(s.cover);
        }
        for (Slide s : catalogue.slideshow) {
            s.imgUrl = absolute(s.imgUrl);
        }
        server.createContext("/", this::handle);
        server.createContext("/site/", new VideoSiteHandler());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The app's base_url setting, e.g. http://127.0.0.1:8080/ */
    public String getBaseUrl() {
        return base + "/";
    }

    /** The video site's address, for the system property standin.videosite. */
    public String getSiteUrl() {
        return base + "/site";
    }

    private String absolute(String url) {
        return url != null && url.startsWith("/") ? base + url : url;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(1);
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(body));
            }
            if (path.matches("/audio/[^/]+\\.wav") && songs.containsKey(name.substring(6, name.length() - 4))) {
                sendFile(exchange, "audio/wav", wav(songs.get(name.substring(6, name.length() - 4))));
            } else if (path.matches("/cover/[\\w-]+\\.png")) {
                send(exchange, 200, "image/png", png(name.substring(6, name.length() - 4)));
            } else if (!GETS.contains(name) && !POSTS.contains(name)) {
                send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else if (GETS.contains(name) != exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, "text/plain", ("Wrong method for " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                Object[] reply;
                try {
                    reply = answer(name, params, body);
                } catch (RuntimeException e) {
                    reply = error("Bad request: " + e);
                }
                Map<String, Object> model = new LinkedHashMap<>();
                model.put("status", reply[0] == null ? "1" : "0");
                model.put("errorMsg", reply[0]);
                model.put("data", reply[1]);
                send(exchange, 200, "application/json; charset=utf-8",
                        gson.toJson(model).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** {errorMsg, data} for one of the endpoints. */
    private Object[] answer(String name, Map<String, String> q, String body) {
        Map<String, Object> data = new LinkedHashMap<>();
        Mine mine = users.get(q.get("user_id"));
        switch (name) {
            case "checkUpdate":
                return ok(catalogue.version);
            case "getRemoteConfig":
                return ok(catalogue.config);
            case "hotKeyWords":
                return ok(catalogue.hotKeywords);
            case "getGenres": {
                List<Map<String, Object>> genres = new ArrayList<>();
                for (Genre g : catalogue.genres) {
                    Map<String, Object> genre = new LinkedHashMap<>();
                    genre.put("id", g.id);
                    genre.put("title", g.title);
                    genre.put("cover", g.cover);
                    genres.add(genre);
                }
                return ok(genres);
            }
            case "getTabListResult":
                data.put("song_lists", page(infos(catalogue.fmPlaylists), q, "page_no", "page_count", data));
                return ok(data);
            case "getHotPlaylistResult":
                data.put("song_lists", page(infos(catalogue.hotPlaylists), q, "page_no", "page_count", data));
                return ok(data);
            case "getGenrePlaylists":
                for (Genre g : catalogue.genres) {
                    if (String.valueOf(g.id).equals(q.get("mid"))) {
                        data.put("song_lists", page(infos(g.playlists), q, "pageNum", "pageSize", data));
                        return ok(data);
                    }
                }
                return error("No genre " + q.get("mid"));
            case "getTopCharts":
                data.put("ranks", page(infos(catalogue.charts), q, "page_no", "page_count", null));
                return ok(data);
            case "getSingerResult":
                data.put("artists", page(catalogue.singers, q, "page_no", "page_count", null));
                return ok(data);
            case "getOtherPlaylist":
                data.put("slideshowVOs", catalogue.slideshow);
                for (Map.Entry<String, String> e : catalogue.featured.entrySet()) {
                    data.put(e.getKey(), info(playlists.get(e.getValue())));
                }
                return ok(data);
            case "freeMp3Tracks":
                q.put("song_list_id", catalogue.freeTracks);
                // falls through: the free tracks are one more catalogue playlist
            case "getPlaylistVideosResult": {
                Playlist p = findPlaylist(q.get("song_list_id"));
                if (p == null) {
                    return error("No playlist " + q.get("song_list_id"));
                }
                List<Song> list = new ArrayList<>(p.songs);
                if ("true".equals(q.get("random"))) {
                    Collections.shuffle(list, new Random(shuffleSeed ^ p.infos.id.hashCode()));
                }
                data.put("id", p.id);
                data.put("infos", p.infos);
                data.put("songs", page(list, q, "page_no", "page_count", data));
                return ok(data);
            }
            case "searchMp3": {
                String key = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
                List<Song> found = new ArrayList<>();
                for (Song s : songs.values()) {
                    if (!key.isEmpty() && (s.title.toLowerCase(Locale.ROOT).contains(key)
                            || s.author.toLowerCase(Locale.ROOT).contains(key))) {
                        found.add(s);
                    }
                }
                data.put("songs", page(found, q, "page_no", "page_count", data));
                return ok(data);
            }
            case "login":
                return ok(login(q));
            case "getMinePlaylist": {
                JsonElement uid = JsonParser.parseString(body).getAsJsonObject().get("user_id");
                mine = uid == null || uid.isJsonNull() ? null : users.get(uid.getAsString());
                return mine == null ? error("Unknown user " + uid) : ok(mine);
            }
            case "syncPlaylists": {
                Mine uploaded = gson.fromJson(body, Mine.class);
                if (uploaded == null || !users.containsKey(uploaded.uid)) {
                    return error("Unknown user");
                }
                if (uploaded.favorite == null) {
                    uploaded.favorite = users.get(uploaded.uid).favorite;
                }
                users.put(uploaded.uid, uploaded);
                return ok("Playlists of " + uploaded.uid + " at version " + uploaded.playlistVer);
            }
            case "eventStatistics":
            case "logDLException":
            case "feedback":
                if (!JsonParser.parseString(body).isJsonObject()) {
                    return error("Expected a JSON object");
                }
                return ok("Recorded");
            case "adStatistics":
                return ok(catalogue.config);
            default:
                break;
        }
        if (mine == null) {
            return error("Unknown user " + q.get("user_id"));
        }
        String id = q.get("song_list_id");
        Playlist own = ownPlaylist(mine, id);
        switch (name) {
            case "createPlaylist":
                own = new Playlist();
                own.infos = new Info();
                own.infos.id = "pl-" + mine.uid + "-" + nextId++;
                own.infos.name = q.get("song_list_name");
                own.infos.createTime = System.currentTimeMillis();
                mine.songlists.add(own);
                mine.playlistVer++;
                return ok(own.infos);
            case "addCollection":
                if (collection(mine, id) == null) {
                    Info info = playlists.containsKey(id) ? info(playlists.get(id)) : new Info();
                    info.id = id;
                    info.source = playlists.containsKey(id) ? 0 : 1;
                    mine.collections.add(info);
                }
                break;
            case "cancelCollection":
                if (!mine.collections.remove(collection(mine, id))) {
                    return error("Not collected: " + id);
                }
                break;
            default:
                if (own == null) {
                    return error("No playlist " + id + " of user " + mine.uid);
                }
                if (name.equals("editPlaylist")) {
                    own.infos.name = q.get("name");
                } else if (name.equals("deletePlaylist")) {
                    if (own == mine.favorite) {
                        return error("The favourites can't be deleted");
                    }
                    mine.songlists.remove(own);
                } else {
                    String sid = q.get("song_id");
                    own.songs.removeIf(s -> s.sid.equals(sid));
                    if (name.equals("addSong")) {
                        Song song = songs.get(sid);
                        if (song == null) {
                            song = new Song();
                            song.sid = sid;
                        }
                        own.songs.add(song);
                    }
                    own.infos.songNum = own.songs.size();
                }
        }
        mine.playlistVer++;
        return ok("Version " + mine.playlistVer);
    }

    /** A known user by id, or by token and platform, or a new one with a new favourites list. */
    private Map<String, Object> login(Map<String, String> q) {
        String uid = q.get("id");
        if (uid == null) {
            uid = logins.get(q.get("platform") + ":" + q.get("token"));
        }
        if (uid == null || !users.containsKey(uid)) {
            Mine mine = new Mine();
            mine.uid = uid != null ? uid : "u" + nextId++;
            mine.favorite = new Playlist();
            mine.favorite.infos = new Info();
            mine.favorite.infos.id = "fav-" + mine.uid;
            mine.favorite.infos.name = "my_favorite_playlist";
            mine.favorite.infos.createTime = System.currentTimeMillis();
            users.put(mine.uid, mine);
            uid = mine.uid;
        }
        if (q.get("id") == null) {
            logins.put(q.get("platform") + ":" + q.get("token"), uid);
        }
        Mine mine = users.get(uid);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", uid);
        user.put("favoriteMusic", mine.favorite != null && mine.favorite.infos != null
                ? mine.favorite.infos.id : null);
        user.put("playlistVer", mine.playlistVer);
        return user;
    }

    private Playlist ownPlaylist(Mine mine, String id) {
        if (mine.favorite != null && mine.favorite.infos != null && id != null && id.equals(mine.favorite.infos.id)) {
            return mine.favorite;
        }
        for (Playlist p : mine.songlists) {
            if (p.infos != null && id != null && id.equals(p.infos.id)) {
                return p;
            }
        }
        return null;
    }

    private Info collection(Mine mine, String id) {
        for (Info info : mine.collections) {
            if (id != null && id.equals(info.id)) {
                return info;
            }
        }
        return null;
    }

    /** A catalogue playlist with its songs, or any user's own playlist. */
    private Playlist findPlaylist(String id) {
        CataloguePlaylist c = playlists.get(id);
        if (c != null) {
            Playlist p = new Playlist();
            p.infos = info(c);
            for (String sid : c.songs) {
                p.songs.add(songs.get(sid));
            }
            return p;
        }
        for (Mine mine : users.values()) {
            Playlist p = ownPlaylist(mine, id);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private Info info(CataloguePlaylist c) {
        Info info = new Info();
        info.id = c.id;
        info.name = c.name;
        info.coverUrl = c.coverUrl;
        info.description = c.description;
        info.songNum = c.songs.size();
        info.createTime = c.createTime;
        return info;
    }

    private List<Info> infos(List<String> ids) {
        List<Info> list = new ArrayList<>();
        for (String id : ids) {
            list.add(info(playlists.get(id)));
        }
        return list;
    }

    /** The page asked for (numbered from 0, -1 = all); puts hasMore 1/0 into reply if given. */
    private static <T> List<T> page(List<T> all, Map<String, String> q, String pageKey,
                                    String sizeKey, Map<String, Object> reply) {
        int page = number(q.get(pageKey), 0);
        int size = Math.max(1, number(q.get(sizeKey), 20));
        int from = page < 0 ? 0 : (int) Math.min((long) page * size, all.size());
        int to = page < 0 ? all.size() : Math.min(from + size, all.size());
        if (reply != null) {
            reply.put("hasMore", to < all.size() ? 1 : 0);
        }
        return new ArrayList<>(all.subList(from, to));
    }

    private static int number(String value, int otherwise) {
        return value != null && value.trim().matches("-?\\d{1,9}") ? Integer.parseInt(value.trim()) : otherwise;
    }

    private static Object[] ok(Object data) {
        return new Object[]{null, data};
    }

    private static Object[] error(String message) {
        return new Object[]{message, null};
    }

    /** 16-bit mono PCM: a sine tone a semitone above the previous catalogue song's, as long as the song. */
    private byte[] wav(Song song) {
        int samples = SAMPLE_RATE * (int) Math.max(1, Math.min(song.duration, 30));
        double hz = 220 * Math.pow(2, catalogue.songs.indexOf(song) / 12.0);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        int fade = SAMPLE_RATE / 20;
        for (int i = 0; i < samples; i++) {
            double envelope = Math.min(1, Math.min(i, samples - 1 - i) / (double) fade);
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * envelope * 12000));
        }
        return b.array();
    }

    /** A square picture in a hue taken from the name, with a lighter ring. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = (name.hashCode() & 0xffff) / 65536f;
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.7f));
        g.fillRect(0, 0, 240, 240);
        g.setColor(Color.getHSBColor(hue, 0.3f, 0.95f));
        g.fillOval(60, 60, 120, 120);
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.7f));
        g.fillOval(105, 105, 30, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A file, or the part a "Range: bytes=FROM-[TO]" header asks for (206), as file servers answer. */
    private static void sendFile(HttpExchange exchange, String type, byte[] body) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        String[] bounds = range == null || !range.matches("bytes=\\d+-\\d*") ? null : range.substring(6).split("-", -1);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (bounds == null) {
            send(exchange, 200, type, body);
            return;
        }
        int from = Integer.parseInt(bounds[0]);
        int to = bounds[1].isEmpty() ? body.length - 1 : (int) Math.min(Long.parseLong(bounds[1]), body.length - 1);
        if (from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(exchange, 416, type, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        send(exchange, 206, type, Arrays.copyOfRange(body, from, to + 1));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
