/*
 * A stand-in for the app's server, written from the app's own callers (net/, service/, the Act*
 * screens). It keeps, in memory only: users (uid, device UUID, name, phone), friendships (per
 * pair, each side with a remark and an "allow alarms" flag), friend requests, alarms, SMS codes,
 * feedback texts, use counters (M6) and, per uid, the push payloads the push service would
 * deliver. Every answer is computed from the requests it was sent.
 *
 * API on 127.0.0.1:9610, POST /200 .. /211 and /M6: body = 4-byte big-endian length + bytes of
 * DESede/ECB/PKCS5Padding(JSON, UTF-8) under the client's request key; the reply is framed the
 * same way and encrypted under the client's reply key. The update file is served on
 * 127.0.0.1:80 at /alarm.apk (host r.example via the stubs/hosts file).
 */
package clockserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All the state below is touched only while LOCK is held: handle always runs inside it, and the
 * public readers take it too.
 */
public final class ClockServer {

    public static final int API_PORT = 9610;
    public static final int FILE_PORT = 80;
    /** Key the client encrypts requests with (MsgA.Encode3DES). */
    private static final String REQUEST_KEY = "ENCRYPT_KEY_PLACEHOLDER_";
    /** Key the client decrypts replies with (MsgA.Decode3DES). */
    private static final String REPLY_KEY = "DECRYPT_KEY_PLACEHOLDER_";
    /**
     * This is a lifetime cap per number. codeCount is never reset, so a sixth 209 for one number
     * answers 203 until the process restarts.
     */
    private static final int MAX_CODES_PER_NUMBER = 5;

    private ClockServer() {
    }

    // ---------------------------------------------------------------- state (guarded by LOCK)

    private static final class User {
        final int uid;
        final String uuid;
        String name;
        String phone;

        User(int uid, String uuid) {
            this.uid = uid;
            this.uuid = uuid;
            // This is the default name, replaced later by 210 UNA or 204 MTY 8.
            this.name = "用户" + uid;
        }
    }

    /** One side of a friendship: what this user keeps about the friend. */
    private static final class Side {
        String remark;
        /**
         * A value of 1 means this side accepts alarms from the friend. 204 MTY 10 and MTY 7 can
         * set it to 0.
         */
        int allow = 1;
    }

    private static final class Request {
        final int fse;
        int from;
        int to;
        final String uc;
        int state; // 0 waiting, 1 agreed, 2 refused

        Request(int fse, int from, int to, String uc) {
            this.fse = fse;
            this.from = from;
            this.to = to;
            this.uc = uc;
        }
    }

    private static final class Alarm {
        final String rid;
        int owner;
        int fid;
        String rtb, rda, rti, rno;
        int rzq, rzd, rst, ris;

        Alarm(String rid) {
            this.rid = rid;
        }
    }

    private static final Object LOCK = new Object();
    private static boolean started;
    private static int latestVersion = 1;
    private static int minimumVersion = 1;
    /**
     * uids start above 0, so the default UID 0 that optInt gives for a missing field never finds a
     * user.
     */
    private static int nextUid = 10001;
    private static int nextFse = 1;
    private static int nextRid = 1;
    private static final Map<Integer, User> users = new TreeMap<>();
    private static final Map<String, Integer> uidByUuid = new HashMap<>();
    /** friends.get(a).get(b): a's side of the friendship with b; both sides exist for friends. */
    private static final Map<Integer, Map<Integer, Side>> friends = new HashMap<>();
    private static final Map<Integer, Request> requests = new LinkedHashMap<>();
    private static final Map<String, Alarm> alarms = new LinkedHashMap<>();
    private static final Map<String, String> lastCode = new HashMap<>();
    private static final Map<String, Integer> codeCount = new HashMap<>();
    private static final Map<Integer, List<String>> pushes = new HashMap<>();
    private static final List<String> feedbacks = new ArrayList<>();
    private static final Map<Integer, Integer> useCounts = new TreeMap<>();
    private static final SecureRandom random = new SecureRandom();
    /**
     * The update file is built once, when the class loads, and is the same bytes for every
     * download.
     */
    private static final byte[] UPDATE_FILE = makeUpdateFile(6144);

    // ---------------------------------------------------------------- public API

    /** Starts both listeners once; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // Threads are daemons so the server never keeps the JVM alive on its own. main keeps it
        // alive by joining itself.
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "clockserver");
            t.setDaemon(true);
            return t;
        });
        // HttpServer's dispatcher thread inherits daemon status from the thread that starts it.
        Thread starter = new Thread(() -> {
            listen(API_PORT, ClockServer::serveApi, pool);
            listen(FILE_PORT, ClockServer::serveFile, pool);
        }, "clockserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            // start returns only after both listeners have bound or failed.
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void listen(int port, HttpHandler handler, ExecutorService pool) {
        try {
            // The server listens on loopback only. A backlog of 0 means the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", handler);
            server.setExecutor(pool);
            server.start();
        } catch (IOException e) {
            System.out.println("clockserver: cannot bind 127.0.0.1:" + port + ": " + e);
        }
    }

    /** Sets the server's latest and minimum version codes (201). */
    public static void setVersions(int latest, int minimum) {
        synchronized (LOCK) {
            latestVersion = latest;
            minimumVersion = minimum;
        }
    }

    /** The last code "sent" by SMS to that number, or null. */
    public static String smsCode(String number) {
        synchronized (LOCK) {
            return lastCode.get(number);
        }
    }

    /** Returns, in order, and clears the push payloads (JSON texts) waiting for that uid. */
    public static List<String> takePushes(int uid) {
        synchronized (LOCK) {
            // The caller gets the queued list itself. The next push for that uid starts a new
            // list.
            List<String> list = pushes.remove(uid);
            return list == null ? new ArrayList<>() : list;
        }
    }

    /** Every feedback text received (204 MTY 9), in order. */
    public static List<String> feedback() {
        synchronized (LOCK) {
            return new ArrayList<>(feedbacks);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("clockserver: listening on 127.0.0.1:" + API_PORT + " and :" + FILE_PORT);
        // Joining the current thread never returns, which keeps the process up while the daemon
        // threads serve.
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static void serveApi(HttpExchange ex) throws IOException {
        try (ex) {
            // Leading slashes are stripped, so "/200" and "//200" both name call 200.
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            JSONObject req;
            try {
                DataInputStream in = new DataInputStream(ex.getRequestBody());
                int len = in.readInt();
                // The length is capped at 1 MiB (1 << 20). A negative or larger length gives HTTP
                // 500 before any buffer is allocated.
                if (len < 0 || len > (1 << 20)) {
                    throw new IOException("bad length " + len);
                }
                byte[] body = new byte[len];
                in.readFully(body);
                // A wrong key, bad padding or text that is not JSON throws here and becomes HTTP
                // 500.
                req = new JSONObject(new String(crypt(Cipher.DECRYPT_MODE, REQUEST_KEY, body),
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
                return;
            }
            JSONObject resp;
            try {
                // Only handle runs under LOCK. Decryption, encryption and socket I/O stay outside
                // it.
                synchronized (LOCK) {
                    resp = handle(path, req);
                }
            } catch (Exception e) {
                // A missing required field (getInt, getJSONArray) answers HTTP 200 with RC -1. Any
                // state changed before the throw stays changed.
                resp = new JSONObject().put("RC", -1);
            }
            if (resp == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] enc = crypt(Cipher.ENCRYPT_MODE, REPLY_KEY,
                    resp.toString().getBytes(StandardCharsets.UTF_8));
            // ByteBuffer is big-endian by default. A 24-byte ciphertext gives 28 bytes that start
            // 00 00 00 18.
            byte[] out = ByteBuffer.allocate(4 + enc.length).putInt(enc.length).put(enc).array();
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            // the exchange is closed by try-with-resources; the client sees a failure
        }
    }

    private static void serveFile(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            boolean get = "GET".equals(ex.getRequestMethod());
            // Only GET or HEAD on exactly /alarm.apk is served.
            if (!"/alarm.apk".equals(path) || !(get || "HEAD".equals(ex.getRequestMethod()))) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            if (!get) {
                // A length of -1 sends no body, so HEAD states the size in its own header.
                ex.getResponseHeaders().set("Content-Length", String.valueOf(UPDATE_FILE.length));
                ex.sendResponseHeaders(200, -1);
                return;
            }
            ex.sendResponseHeaders(200, UPDATE_FILE.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(UPDATE_FILE);
            }
        }
    }

    private static byte[] crypt(int mode, String key, byte[] data) throws Exception {
        // DESedeKeySpec needs at least 24 key bytes and uses the first 24. In ECB with PKCS5
        // padding, 13 bytes of input come out as 16.
        SecretKey k = SecretKeyFactory.getInstance("desede")
                .generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8)));
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(mode, k);
        return c.doFinal(data);
    }

    /** A small generated file: a zip-like magic, then a deterministic byte pattern. */
    private static byte[] makeUpdateFile(int size) {
        byte[] b = new byte[size];
        // The file starts with the zip local-header signature "PK\3\4". The rest is not a valid
        // archive.
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 3;
        b[3] = 4;
        // This is an xorshift step with a fixed seed, so the file is the same on every run.
        int x = 0x2545F491;
        for (int i = 4; i < size; i++) {
            x ^= x << 13;
            x ^= x >>> 17;
            x ^= x << 5;
            b[i] = (byte) x;
        }
        return b;
    }

    // ---------------------------------------------------------------- calls

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("RC", 0);
    }

    private static JSONObject rc(int code) throws Exception {
        return new JSONObject().put("RC", code);
    }

    /** Returns null for an unknown path (HTTP 404). Called with LOCK held. */
    private static JSONObject handle(String path, JSONObject req) throws Exception {
        // 200 is the only call that needs no UID, because it is the call that issues one.
        if ("200".equals(path)) {
            return register(req);
        }
        // 201 to 211 and M6 are accepted. Any other path gives null and then HTTP 404.
        if (!path.matches("20[1-9]|21[01]|M6")) {
            return null;
        }
        User me = users.get(req.optInt("UID", 0));
        if (me == null) {
            return rc(-1);
        }
        switch (path) {
            case "201": return versionCheck(req);
            case "202": return alarmList(me);
            case "203": return alarmRows(me, req.getJSONArray("LIST"));
            case "204": return operations(me, req.getJSONArray("LIST"));
            case "205": return newAlarm(me, req.getJSONObject("INFO"));
            case "206": return friendRequest(me, req);
            case "207": return friendList(me);
            case "208": return friendRows(me, req.getJSONArray("LIST"));
            case "209": return sendCode(req.optString("UMO", ""));
            case "210": return bindNumber(me, req);
            case "211": return matchNumbers(me, req.getJSONArray("UMS"));
            default: // M6
                // A missing TYPE throws, and the caller gets RC -1.
                int type = req.getInt("TYPE");
                useCounts.merge(type, 1, Integer::sum);
                return ok();
        }
    }

    private static JSONObject register(JSONObject req) throws Exception {
        String uuid = req.getString("UUID");
        Integer uid = uidByUuid.get(uuid);
        if (uid == null) {
            // uids only grow and are never reused. The same UUID always maps back to its first
            // uid.
            uid = nextUid++;
            users.put(uid, new User(uid, uuid));
            uidByUuid.put(uuid, uid);
        }
        return ok().put("UID", uid).put("NAME", users.get(uid).name);
    }

    private static JSONObject versionCheck(JSONObject req) throws Exception {
        int vc = req.optInt("VC", 0);
        // MU 0 means an update is required, 1 means one is offered, 2 means the app is current.
        // With latest 5 and minimum 3: VC 2 gives 0, VC 4 gives 1, VC 5 gives 2.
        if (vc < minimumVersion) {
            return ok().put("MU", 0).put("MSG", "当前版本过低，必须更新到最新版本才能继续使用");
        }
        if (vc < latestVersion) {
            return ok().put("MU", 1).put("MSG", "发现新版本，是否现在更新？");
        }
        return ok().put("MU", 2).put("MSG", "当前已是最新版本");
    }

    // ---- alarms

    private static boolean visible(Alarm a, int uid) {
        return a.owner == uid || a.fid == uid;
    }

    private static JSONObject alarmList(User me) throws Exception {
        JSONArray list = new JSONArray();
        for (Alarm a : alarms.values()) {
            if (visible(a, me.uid)) {
                list.put(new JSONObject().put("RID", a.rid).put("RST", a.rst));
            }
        }
        return ok().put("LIST", list);
    }

    private static JSONObject alarmRows(User me, JSONArray rids) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < rids.length(); i++) {
            Alarm a = alarms.get(rids.optString(i));
            if (a == null || !visible(a, me.uid)) {
                continue;
            }
            // RTY 0 is an alarm the user set for themself, 1 is one a friend set for them, 9 is
            // one they set for a friend.
            int rty = a.fid == me.uid ? (a.owner == me.uid ? 0 : 1) : 9;
            list.put(new JSONObject().put("RID", a.rid).put("RTB", a.rtb).put("RZQ", a.rzq)
                    .put("RDA", a.rda).put("RTI", a.rti).put("RZD", a.rzd).put("RNO", a.rno)
                    .put("RTY", rty).put("RST", a.rst).put("RIS", a.ris)
                    .put("UID", a.owner).put("FID", a.fid));
        }
        return ok().put("LIST", list);
    }

    private static void setContent(Alarm a, JSONObject info) {
        // Absent fields keep their old values. Text that is still unset becomes "" so replies
        // never carry null.
        a.rtb = info.optString("RTB", a.rtb == null ? "" : a.rtb);
        a.rzq = info.optInt("RZQ", a.rzq);
        a.rda = info.optString("RDA", a.rda == null ? "" : a.rda);
        a.rti = info.optString("RTI", a.rti == null ? "" : a.rti);
        a.rzd = info.optInt("RZD", a.rzd);
        a.rno = info.optString("RNO", a.rno == null ? "" : a.rno);
    }

    private static JSONObject newAlarm(User me, JSONObject info) throws Exception {
        // FID may be an array or a single int. A missing FID means the caller.
        JSONArray fids = info.optJSONArray("FID");
        if (fids == null) {
            fids = new JSONArray().put(info.optInt("FID", me.uid));
        }
        List<Integer> targets = new ArrayList<>();
        // Any RTY other than 9 makes only the caller's own alarm, and FID is ignored.
        if (info.optInt("RTY", 0) != 9) {
            targets.add(me.uid);
        } else {
            for (int i = 0; i < fids.length(); i++) {
                // Entries that are not numbers become -1, which never passes allows and so are
                // skipped.
                targets.add(fids.optInt(i, -1));
            }
        }
        JSONArray list = new JSONArray();
        boolean ownMade = false;
        for (int fid : targets) {
            boolean own = fid == me.uid;
            // The caller's own alarm is made at most once. A friend's alarm needs that friend's
            // allow flag for the caller.
            if (own ? ownMade : !allows(fid, me.uid)) {
                continue;
            }
            Alarm a = new Alarm(String.valueOf(nextRid++));
            a.owner = me.uid;
            a.fid = fid;
            setContent(a, info);
            a.ris = info.optInt("RIS", 1);
            // RST values seen here: 0 waits for the friend's answer, 1 accepted, 2 refused, 4 set
            // by 204 MTY 0.
            a.rst = own ? 1 : 0;
            alarms.put(a.rid, a);
            if (own) {
                ownMade = true;
            } else {
                push(fid, new JSONObject().put("MTY", 1).put("RID", a.rid));
            }
            // The reply lists only the alarms that were made. Skipped targets are absent.
            list.put(new JSONObject().put("FID", fid).put("RID", a.rid));
        }
        return ok().put("LIST", list);
    }

    // ---- friends

    private static Map<Integer, Side> sides(int uid) {
        // This adds an empty map for the uid as a side effect.
        return friends.computeIfAbsent(uid, k -> new HashMap<>());
    }

    private static boolean areFriends(int a, int b) {
        // Checking one side is enough, because both sides are always added and removed together.
        return friends.containsKey(a) && friends.get(a).containsKey(b);
    }

    /** Does friend accept alarms from sender? */
    private static boolean allows(int friend, int sender) {
        return areFriends(friend, sender) && friends.get(friend).get(sender).allow == 1;
    }

    private static JSONObject friendRequest(User me, JSONObject req) throws Exception {
        int fid = req.getInt("FID");
        User to = users.get(fid);
        if (to == null) {
            return rc(201);
        }
        // RC 201 means the uid is unknown. RC 1 means the request is to oneself, the two are
        // already friends, or a request between them is still waiting in either direction.
        if (fid == me.uid || areFriends(me.uid, fid)) {
            return rc(1);
        }
        for (Request r : requests.values()) {
            if (r.state == 0 && ((r.from == me.uid && r.to == fid) || (r.from == fid && r.to == me.uid))) {
                return rc(1);
            }
        }
        Request r = new Request(nextFse++, me.uid, fid, req.optString("UC", ""));
        requests.put(r.fse, r);
        push(fid, new JSONObject().put("MTY", 5).put("UID", me.uid).put("UNAME", me.name)
                .put("UC", r.uc).put("FMO", me.phone == null ? "" : me.phone).put("FSE", r.fse));
        return ok();
    }

    private static JSONObject friendList(User me) throws Exception {
        JSONArray list = new JSONArray();
        // The copy into a TreeMap sorts friend uids in ascending order.
        for (int f : new TreeMap<>(sides(me.uid)).keySet()) {
            list.put(f);
        }
        return ok().put("LIST", list);
    }

    private static JSONObject friendRows(User me, JSONArray fids) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < fids.length(); i++) {
            int fid = fids.optInt(i, -1);
            if (!areFriends(me.uid, fid)) {
                continue;
            }
            Side s = friends.get(me.uid).get(fid);
            // A non-empty remark wins over the friend's own name.
            String name = s.remark != null && !s.remark.isEmpty() ? s.remark : users.get(fid).name;
            list.put(new JSONObject().put("FID", fid).put("FNA", name).put("RSE", s.allow));
        }
        return ok().put("LIST", list);
    }

    /** The waiting request addressed to me: by FSE, else the one from FID. */
    private static Request waitingRequest(User me, JSONObject item) {
        // If FSE does not match, the oldest waiting request from FID is used, since requests keep
        // insertion order.
        Request r = requests.get(item.optInt("FSE", -1));
        if (r != null && r.to == me.uid && r.state == 0) {
            return r;
        }
        int from = item.optInt("FID", -1);
        for (Request q : requests.values()) {
            if (q.to == me.uid && q.from == from && q.state == 0) {
                return q;
            }
        }
        return null;
    }

    private static void answerPush(User me, Request r, int frs) throws Exception {
        // FRS 1 means agreed and 2 means refused. FID and UID both carry the answering user's uid.
        push(r.from, new JSONObject().put("MTY", 6).put("FID", me.uid).put("UID", me.uid)
                .put("FNAME", me.name).put("UNAME", me.name).put("UC", "").put("FRS", frs)
                .put("FSE", r.fse));
    }

    // ---- 204

    private static JSONObject operations(User me, JSONArray items) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                operation(me, item);
            }
        }
        return ok();
    }

    private static void operation(User me, JSONObject item) throws Exception {
        int mty = item.optInt("MTY", -1);
        // MTY values up to 4, and 10, act on alarms. A missing MTY (-1) is dropped here.
        if (mty <= 4 || mty == 10) {
            Alarm a = alarms.get(item.optString("RID", ""));
            if (mty < 0 || a == null || !visible(a, me.uid)) {
                return;
            }
            // For the caller's own alarm, other is the caller, so no push is sent.
            int other = a.owner == me.uid ? a.fid : a.owner;
            switch (mty) {
                case 0:
                    // State 4 is set once. Repeating MTY 0 sends no second push.
                    if (a.rst != 4) {
                        a.rst = 4;
                        if (other != me.uid) {
                            push(other, new JSONObject().put("MTY", 3).put("RID", a.rid));
                        }
                    }
                    break;
                case 1:
                    a.ris = item.optInt("RIS", a.ris);
                    break;
                case 4:
                    setContent(a, item);
                    break;
                default: // 2 accept, 3 refuse, 10 refuse and stop this sender: the receiver only
                    // Only the target may answer, and never after state 4. A later answer can
                    // replace an earlier one.
                    if (a.fid != me.uid || a.rst == 4) {
                        return;
                    }
                    a.rst = mty == 2 ? 1 : 2;
                    if (mty == 10 && areFriends(me.uid, a.owner)) {
                        // MTY 10 also stops later 205 alarms from that owner reaching this user.
                        friends.get(me.uid).get(a.owner).allow = 0;
                    }
                    if (a.owner != me.uid) {
                        push(a.owner, new JSONObject().put("MTY", 2).put("RID", a.rid).put("RRS", a.rst));
                    }
            }
            return;
        }
        switch (mty) {
            case 5: {
                Request r = waitingRequest(me, item);
                if (r == null) {
                    return;
                }
                // Existing sides are kept, so remarks and allow flags survive a repeated agree.
                r.state = 1;
                if (!areFriends(me.uid, r.from)) {
                    sides(me.uid).put(r.from, new Side());
                    sides(r.from).put(me.uid, new Side());
                }
                String fna = item.optString("FNA", "");
                if (!fna.isEmpty()) {
                    friends.get(me.uid).get(r.from).remark = fna;
                }
                answerPush(me, r, 1);
                break;
            }
            case 6: {
                Request r = waitingRequest(me, item);
                if (r != null) {
                    r.state = 2;
                    answerPush(me, r, 2);
                }
                break;
            }
            case 7: {
                int fid = item.optInt("FID", -1);
                if (areFriends(me.uid, fid)) {
                    Side s = friends.get(me.uid).get(fid);
                    if (item.has("FNA")) {
                        s.remark = item.optString("FNA", s.remark);
                    }
                    // RSE 0 gives 0 and any other value gives 1. A missing RSE keeps the current
                    // value.
                    s.allow = item.optInt("RSE", s.allow) == 0 ? 0 : 1;
                }
                break;
            }
            case 8:
                if (item.has("UNA") && !item.optString("UNA").isEmpty()) {
                    me.name = item.optString("UNA");
                }
                break;
            case 9:
                feedbacks.add(item.optString("INFO", ""));
                break;
            default:
                break;
        }
    }

    // ---- phone numbers

    private static User byPhone(String number) {
        for (User u : users.values()) {
            if (number.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject sendCode(String number) throws Exception {
        // The number must be 11 digits starting with 1, else RC 202.
        if (!number.matches("^1\\d{10}$")) {
            return rc(202);
        }
        int count = codeCount.getOrDefault(number, 0);
        if (count >= MAX_CODES_PER_NUMBER) {
            return rc(203);
        }
        codeCount.put(number, count + 1);
        // %04d keeps leading zeros: 42 becomes "0042".
        String code = String.format("%04d", random.nextInt(10000));
        lastCode.put(number, code);
        // The code is only printed. smsCode reads it back.
        System.out.println("SMS to " + number + ": " + code);
        return ok();
    }

    private static JSONObject bindNumber(User me, JSONObject req) throws Exception {
        String number = req.optString("UMO", "");
        String code = lastCode.get(number);
        // The code is not consumed, so a later 210 with the same code succeeds again.
        if (code == null || !code.equals(req.optString("UCK", ""))) {
            return rc(204);
        }
        // a number belongs to one user at most
        User old = byPhone(number);
        if (old != null) {
            old.phone = null;
        }
        me.phone = number;
        String name = req.optString("UNA", "");
        if (!name.isEmpty()) {
            me.name = name;
        }
        // UUP 1 means the number came from another account, whose data is merged into this one.
        if (old == null || old == me) {
            return ok().put("UUP", 0);
        }
        moveAccount(old.uid, me.uid);
        return ok().put("UUP", 1);
    }

    /** Moves the old account's friendships (both sides), requests and alarms to the new uid. */
    private static void moveAccount(int old, int nu) {
        Map<Integer, Side> oldSides = friends.remove(old);
        if (oldSides != null) {
            for (Map.Entry<Integer, Side> e : oldSides.entrySet()) {
                int x = e.getKey();
                // Both sides are dropped first. The friendship is re-added under nu only when nu
                // is not x and not already x's friend; otherwise it is lost.
                Side theirs = friends.get(x).remove(old);
                if (x != nu && !areFriends(nu, x)) {
                    sides(nu).put(x, e.getValue());
                    sides(x).put(nu, theirs);
                }
            }
        }
        for (Request r : requests.values()) {
            r.from = r.from == old ? nu : r.from;
            r.to = r.to == old ? nu : r.to;
            // Requests between old and nu become self-requests. Waiting ones are closed as
            // refused.
            if (r.from == r.to && r.state == 0) {
                r.state = 2;
            }
        }
        for (Alarm a : alarms.values()) {
            // Alarms between old and nu become nu's own alarms, with owner equal to fid.
            a.owner = a.owner == old ? nu : a.owner;
            a.fid = a.fid == old ? nu : a.fid;
        }
    }

    private static JSONObject matchNumbers(User me, JSONArray numbers) throws Exception {
        JSONArray yes = new JSONArray(), no = new JSONArray(), fri = new JSONArray();
        // Duplicates are dropped and the first-seen order is kept.
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        for (int i = 0; i < numbers.length(); i++) {
            seen.add(numbers.optString(i, ""));
        }
        for (String n : seen) {
            // An empty number is never matched and goes to NO.
            User u = n.isEmpty() ? null : byPhone(n);
            if (u == null) {
                no.put(n);
            } else if (areFriends(me.uid, u.uid)) {
                fri.put(n);
            } else if (u != me) {
                yes.put(new JSONObject().put("P", n).put("F", u.uid));
            }
        }
        return ok().put("YES", yes).put("NO", no).put("FRI", fri);
    }

    // ---- pushes

    private static void push(int uid, JSONObject payload) {
        // Payloads queue as text in send order until takePushes drains them.
        pushes.computeIfAbsent(uid, k -> new ArrayList<>()).add(payload.toString());
    }
}
