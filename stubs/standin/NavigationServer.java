// Stands in for the navigation server: a desktop program on loopback that speaks the app's packet
// framing (SocketPacketLink) and answers every request the app's server tasks send, computed from
// the request and the files of its data directory (accounts.txt, server.txt, area.txt, poi.txt, files/).
// Every activation is refused and every package query answers "no ordered packages".
// Usage: java standin.NavigationServer [port, default 8760] [data directory, default stubs/navdata]
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class NavigationServer {
    /** A refusal: code 0 goes out as reply -1 (the message alone), other codes as reply -2. */
    static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What one connection knows: the installation it spoke for and the account logged in. */
    private static final class Link {
        String userId, user;
    }

    private static NavigationServer running;

    private final File dir;
    private final Area area;
    private final Map<String, String[]> accounts = new LinkedHashMap<>();
    private final Map<String, String> bound = new HashMap<>();
    private final Map<String, int[][]> routes = new HashMap<>();
    private final Map<String, List<byte[]>> placeBooks = new HashMap<>();
    private final Map<Integer, String[]> tripTypes = new LinkedHashMap<>();
    private final Map<String, Object> offers = new LinkedHashMap<>();
    private final List<Socket> open = new ArrayList<>();
    private String latest = "0", news = "";
    /** The account last logged in, for requests on a connection that carries no user id (route planning). */
    private String lastUser;
    private int defaultTripType;
    private ServerSocket socket;

    private NavigationServer(File dir) throws IOException {
        this.dir = dir;
        area = new Area(new File(dir, "area.txt"));
        for (String[] f : lines("accounts.txt")) {
            accounts.put(f[0], f);
        }
        for (String[] f : lines("server.txt")) {
            if (f[0].equals("V")) {
                latest = f[1];
                news = f[2];
            } else if (f[0].equals("Y")) {
                tripTypes.put(Integer.valueOf(f[1]), new String[] {f[2], f[3]});
            } else if (f[0].equals("D")) {
                defaultTripType = Integer.parseInt(f[1]);
            } else if (f[0].equals("O")) {
                Map<String, Object> group = offers;
                String[] path = f[1].split("/");
                for (int i = 0; i < path.length - 1; i++) {
                    group = cast(group.computeIfAbsent(path[i], k -> new LinkedHashMap<String, Object>()));
                }
                group.put(path[path.length - 1], Arrays.copyOfRange(f, 2, 10));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object group) {
        return (Map<String, Object>) group;
    }

    private List<String[]> lines(String name) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                list.add(line.split("\\|", -1));
            }
        }
        return list;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8760,
                new File(args.length > 1 ? args[1] : "stubs/navdata"));
        System.out.println("Navigation server stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Starts serving on the loopback port (0 = any free port) and returns the port. */
    public static synchronized int start(int port, File dataDir) throws IOException {
        stop();
        NavigationServer server = new NavigationServer(dataDir);
        server.socket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        running = server;
        Thread t = new Thread(server::accept, "navigation server");
        t.setDaemon(true);
        t.start();
        return server.socket.getLocalPort();
    }

    /** Stops the running server and closes its connections. */
    public static synchronized void stop() {
        if (running != null) {
            try {
                running.socket.close();
                synchronized (running.open) {
                    for (Socket s : running.open) {
                        s.close();
                    }
                }
            } catch (IOException e) {
                // closing anyway
            }
            running = null;
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket s = socket.accept();
                synchronized (open) {
                    open.add(s);
                }
                Thread t = new Thread(() -> serve(s), "navigation client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // the server socket was closed
        }
    }

    /** Packets: byte 0xA0 | width (0: 1-byte length, 1: 2 bytes, 2: 4 bytes, 3: empty), byte type, length, payload. A lone 0xAB is a ping. */
    private void serve(Socket s) {
        Link link = new Link();
        try (Socket closing = s) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (int b = in.read(); b >= 0 && (b == 0xAB || (b & 0xF0) == 0xA0); b = in.read()) {
                if (b == 0xAB) {
                    out.write(b);
                    out.flush();
                    continue;
                }
                byte type = in.readByte();
                byte[] payload = new byte[(b & 3) == 0 ? in.readUnsignedByte() : (b & 3) == 1 ? in.readUnsignedShort()
                        : (b & 3) == 2 ? in.readInt() : 0];
                in.readFully(payload);
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                int replyType;
                try {
                    replyType = answer(link, type, payload, new DataOutputStream(reply));
                } catch (Failure | IOException e) {
                    int code = e instanceof Failure ? ((Failure) e).code : 19;
                    String text = e instanceof Failure ? e.getMessage() : "Malformed request " + type + ": " + e;
                    reply.reset();
                    DataOutputStream d = new DataOutputStream(reply);
                    if (code == 0) {
                        d.writeUTF(text);
                    } else {
                        d.writeShort(code);
                        d.writeBoolean(true);
                        d.writeUTF(code == 5 ? text : "\n" + text);
                        d.writeBoolean(false);
                    }
                    replyType = code == 0 ? -1 : -2;
                }
                int n = reply.size();
                out.write(n == 0 ? 0xA3 : n <= 0xFF ? 0xA0 : n <= 0xFFFF ? 0xA1 : 0xA2);
                out.write(replyType);
                DataOutputStream header = new DataOutputStream(out);
                if (n > 0xFFFF) {
                    header.writeInt(n);
                } else if (n > 0xFF) {
                    header.writeShort(n);
                } else if (n > 0) {
                    header.writeByte(n);
                }
                reply.writeTo(out);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            synchronized (open) {
                open.remove(s);
            }
        }
    }

    /** Writes the reply to one request and returns its type. */
    private synchronized int answer(Link c, byte type, byte[] payload, DataOutputStream out)
            throws IOException, Failure {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        switch (type) {
            case 21: { // check credentials: UTF userId, PMAP -> 22: boolean accepted
                c.userId = in.readUTF();
                String[] account = check(readMap(in));
                if (account != null) {
                    bound.put(c.userId, account[0]);
                }
                out.writeBoolean(account != null);
                return 22;
            }
            case 23: { // stored login: UTF userId -> 24: UTF login, UTF password
                c.userId = in.readUTF();
                String[] account = accounts.get(bound.get(c.userId));
                if (account == null) {
                    throw new Failure(24, "No login is stored for this installation; enter your login first.");
                }
                out.writeUTF(account[0]);
                out.writeUTF(account[1]);
                return 24;
            }
            case 25: { // log in: UTF userId, UTF login, UTF password, UTF version, int build -> 26: UTF login
                c.userId = in.readUTF();
                Map<String, String> m = new HashMap<>();
                m.put("user.login", in.readUTF());
                m.put("user.password", in.readUTF());
                String[] account = check(m);
                if (account == null) {
                    throw new Failure(0, "Enter a login and a password.");
                }
                c.user = account[0];
                lastUser = account[0];
                bound.put(c.userId, account[0]);
                out.writeUTF(account[0]);
                return 26;
            }
            case 27: { // store credentials: UTF userId, PMAP -> 28
                c.userId = in.readUTF();
                String[] account = check(readMap(in));
                if (account == null) {
                    throw new Failure(0, "There are no credentials to store.");
                }
                bound.put(c.userId, account[0]);
                return 28;
            }
            case 31: { // activate: UTF userId, byte kind, UTF value -> always refused
                c.userId = in.readUTF();
                int kind = in.readByte();
                String value = in.readUTF();
                if (kind == 2 && !value.matches("\\d{14}")) {
                    throw new Failure(19, "A trip number has 14 digits.");
                }
                throw new Failure(12, "This server activates nothing: " + (kind == 0 ? "application id "
                        : kind == 1 ? "registration code " : "trip number ") + value + " was refused.");
            }
            case 33: { // packages: UTF userId -> 34: PMAP, int groups (none)
                c.userId = in.readUTF();
                String who = owner(c);
                writeMap(out, "packages.noOrderedPackages",
                        "No packages are ordered" + (who.isEmpty() ? "." : " for " + who + "."));
                out.writeInt(0);
                return 34;
            }
            case 35: // data file sync
                c.userId = in.readUTF();
                sync(in, out);
                return 36;
            case 37: { // saved route: UTF userId -> 38: boolean, [POINTS]
                c.userId = in.readUTF();
                int[][] saved = routes.get(owner(c));
                out.writeBoolean(saved != null);
                if (saved != null) {
                    writePoints(out, saved);
                }
                return 38;
            }
            case 39: // settings: UTF userId -> 40: trip types, default type
                c.userId = in.readUTF();
                out.writeInt(tripTypes.size());
                for (Map.Entry<Integer, String[]> e : tripTypes.entrySet()) {
                    out.writeInt(e.getKey());
                    out.writeUTF(e.getValue()[0]);
                }
                out.writeInt(defaultTripType);
                return 40;
            case 43: { // POI categories: UTF userId -> 44: all categories, then those shown (int count, per entry int id, UTF name)
                c.userId = in.readUTF();
                List<String[]> all = lines("poi.txt"), shown = new ArrayList<>();
                for (String[] f : all) {
                    if (f[2].equals("y")) {
                        shown.add(f);
                    }
                }
                for (List<String[]> list : Arrays.asList(all, shown)) {
                    out.writeInt(list.size());
                    for (String[] f : list) {
                        out.writeInt(Integer.parseInt(f[0]));
                        out.writeUTF(f[1]);
                    }
                }
                return 44;
            }
            case 41: // offer tree: UTF userId, UTF version -> 42: NODE
                c.userId = in.readUTF();
                writeOffers(out, offers);
                return 42;
            case 51: // the saved route's points, as request 37 gave them: POINTS -> 52: ROUTE
                out.write(area.route(readPoints(in), isByTime(defaultTripType), false));
                return 52;
            case -108:
            case -106:
                return plan(c, type, in, out);
            case -92: { // e-mail authentication: PMAP {user.email} -> -91: boolean
                String mail = readMap(in).get("user.email");
                boolean known = false;
                for (String[] a : accounts.values()) {
                    known |= a[2].equalsIgnoreCase(mail);
                }
                out.writeBoolean(known);
                return -91;
            }
            case 109: { // update info: UTF version, boolean, int build -> 110: UTF text
                String version = in.readUTF();
                out.writeUTF(newer(latest, version) ? "Version " + latest + " is available (you have " + version
                        + "). " + news : "Version " + version + " is the latest version.");
                return 110;
            }
            case 125: { // short protocol -> 126: short length, the latest version's notes
                if (in.readShort() != 3) {
                    throw new Failure(19, "Protocol 3 expected.");
                }
                byte[] chunk = (latest + ": " + news).getBytes(StandardCharsets.UTF_8);
                out.writeShort(chunk.length);
                out.write(chunk);
                return 126;
            }
            case 60:
                area.search(in, out);
                return 61;
            case 62:
                area.lookup(in, out);
                return 63;
            case 64:
                area.tree(in, out);
                return 65;
            case 66:
                mergePlaces(c, payload, in, out);
                return 67;
            case 71:
                area.tile(in, out);
                return 72;
            default:
                throw new Failure(19, "Request type " + type + " is not known.");
        }
    }

    /** The account a connection speaks for: its login, else the one bound to its installation, else the last one logged in. */
    private String owner(Link c) {
        String o = c.user != null ? c.user : c.userId != null ? bound.get(c.userId) : lastUser;
        return o == null ? "" : o;
    }

    /** The account named by user.login (whose password must match) or by user.email; null when neither is given. */
    private String[] check(Map<String, String> m) throws Failure {
        String login = m.getOrDefault("user.login", ""), mail = m.getOrDefault("user.email", "");
        if (!login.isEmpty()) {
            String[] a = accounts.get(login);
            if (a == null) {
                throw new Failure(0, "There is no account \"" + login + "\".");
            }
            if (!a[1].equals(m.get("user.password"))) {
                throw new Failure(0, "Wrong password for " + login + ".");
            }
            return a;
        }
        for (String[] a : accounts.values()) {
            if (!mail.isEmpty() && a[2].equalsIgnoreCase(mail)) {
                return a;
            }
        }
        if (!mail.isEmpty()) {
            throw new Failure(0, "No account has the e-mail address " + mail + ".");
        }
        return null;
    }

    private boolean isByTime(int tripType) {
        String[] t = tripTypes.getOrDefault(tripType, tripTypes.get(defaultTripType));
        return t == null || t[1].equals("time");
    }

    /**
     * -108: int trip type, short 3, POINTS, boolean [long y, long x], UTF version, int build, UTF token,
     * boolean avoid toll -> -107: ROUTE. -106 has int via count after the heading point and no token -> -105.
     */
    private int plan(Link c, byte type, DataInputStream in, DataOutputStream out) throws IOException, Failure {
        int tripType = in.readInt();
        if (in.readShort() != 3) {
            throw new Failure(19, "Route protocol 3 expected.");
        }
        int[][] points = readPoints(in);
        if (in.readBoolean()) {
            in.readLong();
            in.readLong();
        }
        if (type == -106) {
            in.readInt();
        }
        in.readUTF();
        in.readInt();
        if (type == -108) {
            in.readUTF();
        }
        out.write(area.route(points, isByTime(tripType), in.readBoolean()));
        routes.put(owner(c), points);
        return type + 1;
    }

    /** POINTS: int count, per point long y, long x; each point is {x, y}. */
    private static int[][] readPoints(DataInputStream in) throws IOException {
        int[][] points = new int[in.readInt()][];
        for (int i = 0; i < points.length; i++) {
            long y = in.readLong();
            points[i] = new int[] {(int) in.readLong(), (int) y};
        }
        return points;
    }

    private static void writePoints(DataOutputStream out, int[][] points) throws IOException {
        out.writeInt(points.length);
        for (int[] p : points) {
            out.writeLong(p[1]);
            out.writeLong(p[0]);
        }
    }

    /** 35: int n, n x (UTF name, int version) -> 36: the files of files/ whose version differs, and deletions. */
    private void sync(DataInputStream in, DataOutputStream out) throws IOException {
        Map<String, Integer> have = new HashMap<>();
        for (int n = in.readInt(); n > 0; n--) {
            have.put(in.readUTF(), in.readInt());
        }
        File[] files = new File(dir, "files").listFiles();
        List<Object[]> changes = new ArrayList<>();
        for (File f : files == null ? new File[0] : files) {
            byte[] data = Files.readAllBytes(f.toPath());
            CRC32 crc = new CRC32();
            crc.update(data);
            int version = (int) (crc.getValue() & 0x7fffffff);
            if (!Integer.valueOf(version).equals(have.remove(f.getName()))) {
                changes.add(new Object[] {f.getName(), version, data});
            }
        }
        for (String gone : have.keySet()) {
            changes.add(new Object[] {gone, -1, null});
        }
        out.writeInt(changes.size());
        for (Object[] ch : changes) {
            out.writeUTF((String) ch[0]);
            out.writeInt((Integer) ch[1]);
            out.writeBoolean(ch[2] != null);
            if (ch[2] != null) {
                out.writeInt(((byte[]) ch[2]).length);
                out.write((byte[]) ch[2]);
            }
        }
    }

    /** 66: int n, n places -> 67: the account's place book with the new places added. */
    private void mergePlaces(Link c, byte[] payload, DataInputStream in, DataOutputStream out) throws IOException {
        List<byte[]> book = placeBooks.computeIfAbsent(owner(c), k -> new ArrayList<>());
        for (int n = in.readInt(); n > 0; n--) {
            int from = payload.length - in.available();
            int tag = in.readByte();
            in.readInt();
            for (int i = 0; i < 3 + (tag == 1 ? 24 : tag == 2 ? 6 : 0); i++) {
                if (in.readBoolean()) {
                    in.readUTF();
                }
                if (i == 2 && in.readBoolean()) {
                    in.readLong();
                }
            }
            if (tag == 1 || tag == 2) {
                in.readInt();
                in.readBoolean();
            }
            if (tag == 1) {
                in.readBoolean();
            }
            if (tag < 0 || tag > 3) {
                throw new IOException("place tag " + tag);
            }
            byte[] place = Arrays.copyOfRange(payload, from, payload.length - in.available());
            if (book.stream().noneMatch(p -> Arrays.equals(p, place))) {
                book.add(place);
            }
        }
        out.writeInt(book.size());
        for (byte[] p : book) {
            out.write(p);
        }
    }

    /** NODE: UTF name, int n, n x (UTF label, byte 0 + NODE or 1 + MESSAGE). */
    private static void writeOffers(DataOutputStream out, Map<String, Object> group) throws IOException {
        out.writeUTF("");
        out.writeInt(group.size());
        for (Map.Entry<String, Object> e : group.entrySet()) {
            out.writeUTF(e.getKey());
            if (e.getValue() instanceof Map) {
                out.writeByte(0);
                writeOffers(out, cast(e.getValue()));
                continue;
            }
            // title, header, body, buttons, success, failure, actions
            String[] m = (String[]) e.getValue();
            out.writeByte(1);
            for (int i = 0; i < 7; i++) {
                String[] list = m[i].isEmpty() ? new String[0] : m[i].split(";");
                if (i == 3 || i == 6) {
                    out.writeInt(list.length);
                }
                for (String s : i == 3 || i == 6 ? list : new String[] {m[i]}) {
                    if (i == 6) {
                        out.writeUTF(s.substring(0, s.indexOf('>')));
                        s = s.substring(s.indexOf('>') + 1);
                    }
                    out.writeUTF(s);
                }
            }
        }
    }

    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(i < x.length ? x[i] : "") - number(i < y.length ? y[i] : "");
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static int number(String s) {
        return Integer.parseInt("0" + s.replaceAll("\\D.*", ""));
    }

    static int tag(String fourCc) {
        return fourCc.charAt(0) << 24 | fourCc.charAt(1) << 16 | fourCc.charAt(2) << 8 | fourCc.charAt(3);
    }

    /** PMAP: int tag, int count, per entry UTF key, byte kind, value; only string entries are written. */
    static void writeMap(DataOutputStream out, String... keysAndValues) throws IOException {
        out.writeInt(tag("PMAP"));
        out.writeInt(keysAndValues.length / 2);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.writeUTF(keysAndValues[i]);
            out.writeByte(1);
            out.writeUTF(keysAndValues[i + 1]);
        }
    }

    /** Reads a PMAP (tag 0 = none); string arrays and ints are kept as text. */
    private static Map<String, String> readMap(DataInputStream in) throws IOException, Failure {
        Map<String, String> m = new HashMap<>();
        int tag = in.readInt();
        if (tag != 0 && tag != tag("PMAP")) {
            throw new Failure(19, "A property map was expected.");
        }
        for (int n = tag == 0 ? 0 : in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            int kind = in.readByte();
            if (kind < 1 || kind > 4) {
                throw new Failure(19, "Property kind " + kind + " is not served.");
            }
            StringBuilder v = new StringBuilder();
            for (int k = kind == 2 || kind == 4 ? in.readInt() : 1; k > 0; k--) {
                v.append(v.length() > 0 ? "," : "").append(kind <= 2 ? in.readUTF() : Integer.toString(in.readInt()));
            }
            m.put(key, v.toString());
        }
        return m;
    }
}
