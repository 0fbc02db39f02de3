// School server stand-in: a small in-memory replacement of the school's app server for tests and
// manual runs. API calls on https://127.0.0.1/hs/appsv2/<endpoint> (port 443), pictures on
// http://127.0.0.1/hs/images/<path> (port 80); state from stubs/server/seed.json.
package schoolserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs an in-memory imitation of the school's app server, once per JVM: start loads seed.json,
 * draws any missing seed pictures, then serves API POSTs over HTTPS on port 443 and image GET or
 * HEAD requests over plain HTTP on port 80. Each API call is parsed as a form, its Triple-DES
 * "data" field is decoded, and a handler running under the server's lock checks the credentials,
 * class codes or signed-in token before it edits the handbook, album or timeline lists and answers
 * with JSON, or with Triple-DES text for sign-in. Uploads go under a folder that reset empties,
 * and the public getters expose the state and the last request of each endpoint.
 */
public final class SchoolServer {
    public static final String HOST = System.getProperty("hoscco.server.host", "127.0.0.1"); // the app's ServerAPI setting
    public static final String API_BASE = "https://" + HOST + "/hs/appsv2/";
    public static final String IMAGE_BASE = "http://" + HOST + "/hs/images/";
    private static final String API_PATH = "/hs/appsv2/", IMAGE_PATH = "/hs/images/", AVATAR_DIR = "teachers/avatar";
    private static final String DES_KEY = "Hoscco4TeacherAppSecret!", DES_IV = "20170101";
    private static final String RUNNING_MARK = "schoolserver.running";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final Map<String, String> IMAGE_TYPES = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
            "gif", "image/gif", "webp", "image/webp", "bmp", "image/bmp");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static SchoolServer running;

    /** A handbook or a timeline post; picture is a file name under homeworks/ or ttimelines/<school_short_name>/
     * (a handbook's link and thumbnail alike), "" for a text-only post. */
    public static final class Entry {
        public final String id, content, createTime, picture;

        Entry(String id, String content, String createTime, String picture) {
            this.id = id; this.content = content; this.createTime = createTime; this.picture = picture;
        }
    }

    /** An album photo; file (thumb and origin alike) is a name under albums/<school_short_name>/. */
    public static final class Photo {
        public final String id, file, originalName;

        Photo(String id, String file, String originalName) {
            this.id = id; this.file = file; this.originalName = originalName;
        }
    }

    public static final class Album {
        public final String id, name;
        public final List<Photo> photos;

        Album(String id, String name, List<Photo> photos) {
            this.id = id; this.name = name; this.photos = photos;
        }
    }

    private static final Comparator<Entry> OLDEST_FIRST = Comparator.comparing(h -> h.createTime);
    private static final Comparator<Entry> NEWEST_FIRST = Comparator.comparing((Entry p) -> p.createTime).reversed();

    private final Path seedFile = Paths.get(System.getProperty("schoolserver.seed", "stubs/server/seed.json"));
    private final Path dataDir = Paths.get(System.getProperty("schoolserver.dir", "target/schoolserver")).toAbsolutePath().normalize();
    private final Path seedPictures = dataDir.resolve("seed"), uploads = dataDir.resolve("uploads");
    private JsonObject school, klass, teacher;
    private JsonArray versionNotice;
    private String password, token;
    /** While set, every API call answers 503, as a server that is down would. */
    public volatile boolean down;
    private int nextId;
    private final List<Entry> handbooks = new ArrayList<>();
    private final List<Album> albums = new ArrayList<>();
    private final List<Entry> posts = new ArrayList<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();

    private SchoolServer() {
    }

    /** Starts the server once per JVM (key store, seed, both listeners) and returns it. */
    public static synchronized SchoolServer start() {
        if (running != null) return running;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        SchoolServer server = new SchoolServer();
        try {
            server.reset();
            server.listen();
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("School server stand-in failed to start: " + e, e);
        }
        running = server;
        System.setProperty(RUNNING_MARK, API_BASE + " and " + IMAGE_BASE + " (class loader " + SchoolServer.class.getClassLoader() + ")");
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        SchoolServer s = start();
        System.out.println("School server stand-in: " + API_BASE + " and " + IMAGE_BASE + "; seed " + s.seedFile.toAbsolutePath()
                + ", data " + s.dataDir + ". Sign in as " + s.teacher.get("username").getAsString() + " / " + s.password);
        Thread.currentThread().join();
    }

    /** Reloads the seed state, deletes the uploads, signs the teacher out and is up again. */
    public synchronized void reset() {
        try {
            deleteTree(uploads);
            loadSeed();
            down = false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- state for tests ----

    public synchronized String password() {
        return password;
    }

    /** The signed-in teacher's token, null when signed out. */
    public synchronized String accessToken() {
        return token;
    }

    /** Signs the teacher in as t_init does (a new token) and returns the token. */
    public synchronized String signIn() {
        token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }

    public synchronized List<Entry> handbooks() {
        return Collections.unmodifiableList(new ArrayList<>(handbooks));
    }

    public synchronized List<Album> albums() {
        List<Album> out = new ArrayList<>();
        for (Album a : albums) out.add(new Album(a.id, a.name, Collections.unmodifiableList(new ArrayList<>(a.photos))));
        return Collections.unmodifiableList(out);
    }

    /** Timeline posts, newest first. */
    public synchronized List<Entry> posts() {
        return Collections.unmodifiableList(new ArrayList<>(posts));
    }

    /** Fields of the last call of an endpoint, "data" decoded and flattened in, file names under "files"; null if none. */
    public synchronized Map<String, String> lastRequest(String endpoint) {
        Map<String, String> m = lastRequests.get(endpoint);
        return m == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(m));
    }

    // ---- Des3: the app's "data" coding (Triple-DES CBC PKCS5, Base64 without line breaks) ----

    public static String des3Encode(String plain) {
        try {
            return Base64.getEncoder().encodeToString(des3(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String des3Decode(String coded) throws Exception {
        return new String(des3(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(coded.trim())), StandardCharsets.UTF_8);
    }

    private static Cipher des3(int mode) throws Exception {
        Cipher c = Cipher.getInstance("desede/CBC/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(DES_IV.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    // ---- seed ----

    private void loadSeed() throws IOException {
        JsonObject seed;
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        school = seed.getAsJsonObject("school");
        klass = seed.getAsJsonObject("class");
        teacher = seed.getAsJsonObject("teacher");
        versionNotice = seed.getAsJsonArray("version_notice");
        password = str(teacher, "password");
        token = null;
        nextId = 1;
        handbooks.clear();
        albums.clear();
        posts.clear();
        lastRequests.clear();
        picture(AVATAR_DIR, str(teacher, "tavatar_thumbnail"));
        LocalDate today = LocalDate.now();
        for (JsonElement e : seed.getAsJsonArray("handbooks")) {
            JsonObject h = e.getAsJsonObject();
            String pic = picture(dir("homeworks"), str(h, "picture"));
            handbooks.add(new Entry(seedId(h, "homework_id"), str(h, "content"),
                    today.minusDays(h.get("days_ago").getAsLong()) + " " + str(h, "time"), pic));
        }
        handbooks.sort(OLDEST_FIRST);
        for (JsonElement e : seed.getAsJsonArray("albums")) {
            JsonObject a = e.getAsJsonObject();
            Album album = new Album(seedId(a, "album_id"), str(a, "name"), new ArrayList<>());
            for (JsonElement pe : a.getAsJsonArray("photos")) {
                JsonObject p = pe.getAsJsonObject();
                album.photos.add(new Photo(seedId(p, "photo_id"), picture(dir("albums"), str(p, "picture")), str(p, "picture")));
            }
            albums.add(album);
        }
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : seed.getAsJsonArray("timeline")) {
            JsonObject p = e.getAsJsonObject();
            posts.add(new Entry(seedId(p, "msg_id"), str(p, "content"),
                    now.minusMinutes(p.get("minutes_ago").getAsLong()).format(TIME), picture(dir("ttimelines"), str(p, "picture"))));
        }
        posts.sort(NEWEST_FIRST);
    }

    private String seedId(JsonObject o, String key) {
        String id = str(o, key);
        try {
            nextId = Math.max(nextId, Integer.parseInt(id) + 1);
        } catch (NumberFormatException ignored) {
        }
        return id;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The picture folder of a kind for this school, e.g. homeworks/hlps. */
    private String dir(String kind) {
        return kind + "/" + str(school, "school_short_name");
    }

    /** Makes a seed picture (a solid-colour JPEG or PNG) if it is missing; returns the name. */
    private String picture(String folder, String name) throws IOException {
        if (name.isEmpty()) return name;
        Path file = seedPictures.resolve(folder).resolve(name);
        if (Files.isRegularFile(file)) return name;
        boolean png = name.toLowerCase(Locale.ROOT).endsWith(".png"), avatar = folder.equals(AVATAR_DIR);
        int w = avatar ? 96 : 320, h = avatar ? 96 : 240;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        Files.createDirectories(file.getParent());
        if (!ImageIO.write(img, png ? "png" : "jpg", file.toFile())) throw new IOException("No image writer for " + file);
        return name;
    }

    /** Saves an upload under uploads/<folder>/ with a fresh name; returns that name. */
    private String store(String folder, String prefix, Multipart.Upload u) throws IOException {
        String ext = IMAGE_TYPES.containsKey(extension(u.fileName)) ? extension(u.fileName) : "jpg";
        String name = prefix + "_" + UUID.randomUUID().toString().substring(0, 8) + "." + ext;
        Path file = uploads.resolve(folder).resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, u.bytes);
        return name;
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> s = Files.walk(root)) {
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }

    // ---- listeners ----

    private void listen() throws Exception {
        SSLContext ssl = sslContext();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "schoolserver");
            t.setDaemon(true);
            return t;
        });
        HttpsServer https = bind(443, () -> HttpsServer.create(new InetSocketAddress(HOST, 443), 0));
        HttpServer http;
        try {
            http = bind(80, () -> HttpServer.create(new InetSocketAddress(HOST, 80), 0));
        } catch (RuntimeException e) {
            https.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext(API_PATH, this::serveApi);
        https.setExecutor(pool);
        http.createContext(IMAGE_PATH, this::serveImage);
        http.setExecutor(pool);
        https.start();
        http.start();
    }

    private interface Binder<T> {
        T bind() throws IOException;
    }

    private static <T> T bind(int port, Binder<T> binder) throws IOException {
        try {
            return binder.bind();
        } catch (BindException e) {
            String mark = System.getProperty(RUNNING_MARK);
            throw new IllegalStateException("School server stand-in cannot listen on " + HOST + ":" + port + ": the port is already taken"
                    + (mark != null ? " by a school server started in this JVM by another class loader: " + mark
                    : " (another school server, e.g. a standalone schoolserver.SchoolServer, is probably running; stop it first)"), e);
        }
    }

    /** Server key from the trust-store file (made with keytool if missing), so clients of this JVM trust it. */
    private static SSLContext sslContext() throws Exception {
        if (System.getProperty("javax.net.ssl.trustStore") == null) System.setProperty("javax.net.ssl.trustStore", "target/schoolserver.jks");
        if (System.getProperty("javax.net.ssl.trustStorePassword") == null) System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        Path store = Paths.get(System.getProperty("javax.net.ssl.trustStore")).toAbsolutePath();
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        if (!Files.exists(store)) makeKeyStore(store, new String(pass));
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void makeKeyStore(Path store, String pass) throws IOException, InterruptedException {
        Files.createDirectories(store.getParent());
        Path tmp = store.resolveSibling(store.getFileName() + ".tmp"), cert = store.resolveSibling(store.getFileName() + ".cer");
        Files.deleteIfExists(tmp);
        Files.deleteIfExists(cert);
        keytool("-genkeypair", "-alias", "schoolserver", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:" + HOST, "-validity", "9000", "-keystore", tmp.toString(), "-storepass", pass, "-keypass", pass);
        keytool("-exportcert", "-alias", "schoolserver", "-keystore", tmp.toString(), "-storepass", pass, "-file", cert.toString());
        keytool("-importcert", "-noprompt", "-alias", "schoolserver-trusted", "-file", cert.toString(), "-keystore", tmp.toString(), "-storepass", pass);
        Files.delete(cert);
        Files.move(tmp, store, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        Collections.addAll(cmd, args);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + out);
    }

    private void serveApi(HttpExchange ex) throws IOException {
        try {
            String endpoint = ex.getRequestURI().getPath().substring(API_PATH.length());
            if (down) {
                send(ex, 503, "text/plain; charset=UTF-8", "Server down");
                return;
            }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=UTF-8", "POST only");
                return;
            }
            Multipart form = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
            String body = call(endpoint, form);
            if (body == null) send(ex, 404, "text/plain; charset=UTF-8", "No such endpoint: " + endpoint);
            else send(ex, 200, endpoint.equals("t_init") ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8", body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    private void serveImage(HttpExchange ex) throws IOException {
        try {
            Path file = findImage(ex.getRequestURI().getPath().substring(IMAGE_PATH.length()));
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            if (!head && !"GET".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=UTF-8", "GET only");
            } else if (file == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "Not found");
            } else {
                byte[] bytes = Files.readAllBytes(file);
                ex.getResponseHeaders().set("Content-Type", IMAGE_TYPES.getOrDefault(extension(file.toString()), "application/octet-stream"));
                ex.sendResponseHeaders(200, head ? -1 : bytes.length);
                if (!head) ex.getResponseBody().write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    private synchronized Path findImage(String rel) {
        for (Path root : new Path[] {uploads, seedPictures}) {
            Path p = root.resolve(rel).normalize();
            if (p.startsWith(root) && Files.isRegularFile(p)) return p;
        }
        return null;
    }

    private static String extension(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.substring(n.lastIndexOf('.') + 1);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- endpoints ----

    /** Answers one API call, or null for an unknown endpoint. */
    private synchronized String call(String endpoint, Multipart form) throws IOException {
        Map<String, String> f = form.fields, d = decodeData(f.get("data"));
        String out;
        switch (endpoint) {
            case "t_init": out = signIn(d); break;
            case "homeworks": out = homeworks(d); break;
            case "addhomework": out = addHomework(f, form); break;
            case "delhomework": out = delHomework(f); break;
            case "albums": out = albums(d); break;
            case "add_album": out = addAlbum(f); break;
            case "del_album": out = delAlbums(f); break;
            case "album_photos": out = albumPhotos(d); break;
            case "add_album_photo": out = addPhotos(f, form); break;
            case "del_album_photo": out = delPhotos(f); break;
            case "teacher_ttimeline": out = timeline(d); break;
            case "addttimeline": out = addPost(f, form); break;
            case "delttimeline": out = delPost(f); break;
            case "teacher_modify_pwd": out = modifyPassword(d); break;
            case "teacher_logout": out = logout(f); break;
            default: return null;
        }
        Map<String, String> seen = new LinkedHashMap<>(f);
        seen.putAll(d);
        if (!form.files.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (Multipart.Upload u : form.files) names.add(u.fileName);
            seen.put("files", String.join(",", names));
        }
        lastRequests.put(endpoint, seen);
        return out;
    }

    /** The "data" field decoded into flat string fields; empty when absent or not decodable. */
    private static Map<String, String> decodeData(String data) {
        Map<String, String> m = new LinkedHashMap<>();
        if (data == null) return m;
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(des3Decode(data)).getAsJsonObject().entrySet())
                m.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } catch (Exception e) {
            System.err.println("School server stand-in: undecodable data field: " + e);
        }
        return m;
    }

    private static String status(int s) {
        return "{\"status\":" + s + "}";
    }

    /** JSON with every non-ASCII character as a \\u escape, so HttpHelper's default-charset decoding reads it anywhere. */
    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        for (char c : GSON.toJson(o).toCharArray()) {
            if (c < 0x80) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static boolean has(Map<String, String> m, String... keys) {
        for (String k : keys) if (m.get(k) == null) return false;
        return true;
    }

    private boolean tokenOk(Map<String, String> m) {
        return token != null && token.equals(m.get("access_token")) && str(teacher, "tid").equals(m.get("tid"));
    }

    private boolean classOk(Map<String, String> d) {
        return str(school, "sid").equals(d.get("schoolID")) && str(klass, "cid").equals(d.get("classID"))
                && str(klass, "code").equals(d.get("accCode"));
    }

    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    private String photoUrl(Photo p) {
        return IMAGE_BASE + dir("albums") + "/" + p.file;
    }

    private String signIn(Map<String, String> d) {
        String user = d.get("username"), pass = d.get("password");
        if (user == null || pass == null || !user.trim().equalsIgnoreCase(str(teacher, "username")) || !pass.equals(password))
            return des3Encode("{\"status\":\"0\"}");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", "1");
        for (JsonObject o : new JsonObject[] {school, klass, teacher})
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                if (!e.getKey().equals("username") && !e.getKey().equals("password")) r.put(e.getKey(), e.getValue().getAsString());
        r.put("access_token", signIn());
        r.put("version_notice", versionNotice);
        return des3Encode(GSON.toJson(r));
    }

    private String homeworks(Map<String, String> d) {
        if (!has(d, "schoolID", "classID", "accCode")) return status(0);
        if (!classOk(d)) return "[]";
        List<Map<String, String>> out = new ArrayList<>();
        for (Entry h : handbooks)
            out.add(row("content", h.content, "create_time", h.createTime, "homework_id", h.id, "teacher_name", str(teacher, "tname"),
                    "link", h.picture, "thumbnail", h.picture, "avatar_thumb", str(teacher, "tavatar_thumbnail")));
        return json(out);
    }

    private String addHomework(Map<String, String> f, Multipart form) throws IOException {
        if (!has(f, "content", "hdate", "tid", "access_token")) return status(0);
        if (!tokenOk(f)) return status(2);
        List<Multipart.Upload> files = form.files("userfile");
        LocalDate day;
        try {
            day = LocalDate.parse(f.get("hdate").trim());
        } catch (DateTimeParseException e) {
            return status(0);
        }
        if (files.isEmpty()) return status(0);
        String id = newId(), name = store(dir("homeworks"), "hb" + id, files.get(0));
        handbooks.add(new Entry(id, f.get("content"), day + " " + LocalTime.now().format(HMS), name));
        handbooks.sort(OLDEST_FIRST);
        return status(1);
    }

    private String delHomework(Map<String, String> f) {
        if (!has(f, "hid", "tid", "access_token")) return status(0);
        if (!tokenOk(f)) return status(2);
        return status(handbooks.removeIf(h -> h.id.equals(f.get("hid"))) ? 1 : 0);
    }

    private String albums(Map<String, String> d) {
        if (!has(d, "schoolID", "classID", "accCode")) return status(0);
        if (!classOk(d)) return "[]";
        if (albums.isEmpty()) return "null";
        List<Map<String, String>> out = new ArrayList<>();
        for (Album a : albums)
            out.add(row("album_id", a.id, "name", a.name, "photos_count", String.valueOf(a.photos.size()),
                    "cover_url", a.photos.isEmpty() ? "" : photoUrl(a.photos.get(a.photos.size() - 1))));
        return json(out);
    }

    private String addAlbum(Map<String, String> f) {
        if (!has(f, "album_name", "tid", "access_token")) return status(0);
        if (!tokenOk(f)) return status(2);
        if (f.get("album_name").trim().isEmpty()) return status(0);
        albums.add(new Album(newId(), f.get("album_name").trim(), new ArrayList<>()));
        return status(1);
    }

    private Album album(String id) {
        for (Album a : albums) if (a.id.equals(id)) return a;
        return null;
    }

    private String delAlbums(Map<String, String> f) {
        if (!has(f, "album_ids", "tid", "access_token")) return status(0);
        if (!tokenOk(f)) return status(2);
        List<Album> gone = new ArrayList<>();
        for (String id : ids(f.get("album_ids"))) {
            Album a = album(id);
            if (a == null) return status(0);
            gone.add(a);
        }
        if (gone.isEmpty()) return status(0);
        albums.removeAll(gone);
        return status(1);
    }

    private String albumPhotos(Map<String, String> d) {
        if (!has(d, "schoolID", "classID", "accCode", "albumID")) return status(0);
        Album a = album(d.get("albumID"));
        if (!classOk(d) || a == null) return "[]";
        List<Map<String, String>> out = new ArrayList<>();
        for (Photo p : a.photos) out.add(row("thumb_url", photoUrl(p), "origin_url", photoUrl(p), "photo_id", p.id));
        return json(out);
    }

    private String addPhotos(Map<String, String> f, Multipart form) throws IOException {
        if (!has(f, "aid", "tid", "access_token")) return status(0);
        if (!tokenOk(f)) return status(2);
        Album a = album(f.get("aid"));
        List<Multipart.Upload> files = form.files("userfile[]");
        if (a == null || files.isEmpty()) return status(0);
        for (Multipart.Upload u : files) {
            String id = newId();
            a.photos.add(new Photo(id, store(dir("albums"), "p" + id, u), u.fileName));
        }
        return status(1);
    }

    private String delPhotos(Map<String, String> f) {
        if (!has(f, "photo_ids", "tid", "access_token")) return status(0);
        if (!tokenOk(f)) return status(2);
        List<String> wanted = ids(f.get("photo_ids"));
        int found = 0;
        for (Album a : albums) for (Photo p : a.photos) if (wanted.contains(p.id)) found++;
        if (wanted.isEmpty() || found != wanted.size()) return status(0);
        for (Album a : albums) a.photos.removeIf(p -> wanted.contains(p.id));
        return status(1);
    }

    private String timeline(Map<String, String> d) {
        if (!has(d, "schoolID", "classID", "accCode", "teacherID")) return status(0);
        if (!classOk(d) || !str(teacher, "tid").equals(d.get("teacherID"))) return "[]";
        List<Map<String, String>> out = new ArrayList<>();
        for (Entry p : posts)
            out.add(row("name", str(teacher, "tname"), "link", p.picture, "thumb", p.picture, "content", p.content,
                    "create_time", p.createTime, "msg_id", p.id));
        return json(out);
    }

    private String addPost(Map<String, String> f, Multipart form) throws IOException {
        if (!has(f, "msg_type", "content", "tid", "access_token")) return status(0);
        if (!tokenOk(f)) return status(2);
        String type = f.get("msg_type").trim(), id = null, picture = "";
        if (type.equals("1")) {
            List<Multipart.Upload> files = form.files("userfile");
            if (files.isEmpty()) return status(0);
            id = newId();
            picture = store(dir("ttimelines"), "tl" + id, files.get(0));
        } else if (!type.equals("0") || f.get("content").trim().isEmpty()) {
            return status(0);
        }
        posts.add(0, new Entry(id != null ? id : newId(), f.get("content"), LocalDateTime.now().format(TIME), picture));
        posts.sort(NEWEST_FIRST);
        return status(1);
    }

    private String delPost(Map<String, String> f) {
        if (!has(f, "msg_id", "tid", "access_token")) return status(0);
        if (!tokenOk(f)) return status(2);
        return status(posts.removeIf(p -> p.id.equals(f.get("msg_id"))) ? 1 : 0);
    }

    private String modifyPassword(Map<String, String> d) {
        if (!has(d, "oldpwd", "newpwd", "tid", "access_token")) return status(0);
        if (!tokenOk(d)) return status(2);
        if (!d.get("oldpwd").equals(password)) return status(0);
        if (d.get("newpwd").length() < 8) return status(3);
        password = d.get("newpwd");
        return status(1);
    }

    private String logout(Map<String, String> f) {
        if (!has(f, "tid", "access_token")) return status(0);
        if (!tokenOk(f)) return status(2);
        token = null;
        return status(1);
    }
}
