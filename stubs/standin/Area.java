// Stands in for the navigation server's map data: the places and roads of one small area read
// from area.txt, and the answers computed from them (free-text search, address lookup, the
// address tree and route planning). Positions are Fix units: microdegrees, x longitude, y latitude.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;

final class Area {
    /** Metres per microdegree of latitude. */
    private static final double M = 0.1111949;
    private static final String[] LEVELS = {"", "region", "town", "street", "number"};
    private static final String[] TURNS = {"Continue onto ", "Bear right onto ", "Turn right onto ",
            "Turn sharp right onto ", "Bear left onto ", "Turn left onto ", "Turn sharp left onto ", "Turn back onto "};

    /** A node of the address tree (0 root, 1 region, 11 town with streets, 12 without, 13 street, 14 number) or a point of interest (-1). */
    static final class Place {
        final int handle;
        int type;
        final String name;
        final Place parent;
        final List<Place> kids = new ArrayList<>();
        int x, y, id;
        String postcode = "", category = "", phone = "";

        Place(int handle, int type, String name, Place parent) {
            this.handle = handle;
            this.type = type;
            this.name = name;
            this.parent = parent;
        }

        Place town() {
            Place p = this;
            while (p.type != 11 && p.type != 12 && p.type != 1 && p.parent != null) {
                p = p.parent;
            }
            return p;
        }

        int level() {
            return type == 0 ? 0 : type == 1 ? 1 : type <= 12 ? 2 : type - 10;
        }
    }

    static final class Road {
        final String name;
        final int speed;
        final boolean toll, street;
        final int[] xs, ys;

        Road(String name, String speed, int[][] line, boolean street) {
            this.name = name;
            this.street = street;
            this.toll = speed.endsWith("t");
            this.speed = Integer.parseInt(toll ? speed.substring(0, speed.length() - 1) : speed);
            xs = line[0];
            ys = line[1];
        }
    }

    private String country, code;
    private final List<Place> places = new ArrayList<>();
    private final List<Place> pois = new ArrayList<>();
    private final List<Road> roads = new ArrayList<>();
    private final Place root = add(0, "", null);

    Area(File file) throws IOException {
        Map<String, Place> regions = new HashMap<>(), towns = new HashMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (line.startsWith("#") || f.length < 3) {
                continue;
            }
            switch (f[0]) {
                case "C":
                    code = f[1];
                    country = f[2];
                    break;
                case "G":
                    regions.put(f[1], add(1, f[2], root));
                    break;
                case "T":
                    Place t = add(12, f[3], regions.get(f[1]));
                    t.id = Integer.parseInt(f[2]);
                    t.postcode = f[4];
                    setPoint(t, f[5]);
                    towns.put(f[2], t);
                    break;
                case "S":
                    Road r = new Road(f[2], f[4], line(f[5]), true);
                    roads.add(r);
                    Place s = add(13, f[2], towns.get(f[1]));
                    int[] at = along(r, 0.5);
                    s.x = at[0];
                    s.y = at[1];
                    int first = Integer.parseInt(f[3].substring(0, f[3].indexOf('-')));
                    int last = Integer.parseInt(f[3].substring(f[3].indexOf('-') + 1));
                    for (int n = first; n <= last; n++) {
                        Place h = add(14, Integer.toString(n), s);
                        at = along(r, (n - first + 0.5) / (last - first + 1));
                        h.x = at[0];
                        h.y = at[1];
                    }
                    break;
                case "R":
                    roads.add(new Road(f[1], f[2], line(f[3]), false));
                    break;
                case "P":
                    Place p = new Place(-1, -1, f[3], towns.get(f[1]));
                    p.category = f[2];
                    p.phone = f[4];
                    setPoint(p, f[5]);
                    pois.add(p);
                    break;
                default:
                    throw new IOException("bad line: " + line);
            }
        }
    }

    private Place add(int type, String name, Place parent) {
        Place p = new Place(places.size(), type, name, parent);
        places.add(p);
        if (parent != null) {
            parent.kids.add(p);
            parent.type = type == 13 ? 11 : parent.type;
        }
        return p;
    }

    private static int fix(String degrees) {
        return (int) Math.round(Double.parseDouble(degrees) * 1e6);
    }

    private static void setPoint(Place p, String point) {
        int[][] l = line(point);
        p.x = l[0][0];
        p.y = l[1][0];
    }

    private static int[][] line(String points) {
        String[] p = points.trim().split(" +");
        int[][] l = new int[2][p.length];
        for (int i = 0; i < p.length; i++) {
            l[0][i] = fix(p[i].substring(0, p[i].indexOf(',')));
            l[1][i] = fix(p[i].substring(p[i].indexOf(',') + 1));
        }
        return l;
    }

    /** Distance in metres. */
    static double dist(int x1, int y1, int x2, int y2) {
        double dx = (x2 - x1) * M * Math.cos(Math.toRadians((y1 + y2) / 2e6)), dy = (y2 - y1) * M;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private static double bearing(int x1, int y1, int x2, int y2) {
        return Math.toDegrees(Math.atan2((x2 - x1) * Math.cos(Math.toRadians(y1 / 1e6)), y2 - y1));
    }

    /** The point at the given fraction of the road's length. */
    private static int[] along(Road r, double fraction) {
        double total = 0;
        for (int i = 1; i < r.xs.length; i++) {
            total += dist(r.xs[i - 1], r.ys[i - 1], r.xs[i], r.ys[i]);
        }
        double left = total * fraction;
        for (int i = 1; i < r.xs.length; i++) {
            double d = dist(r.xs[i - 1], r.ys[i - 1], r.xs[i], r.ys[i]);
            if (left <= d || i == r.xs.length - 1) {
                double t = d == 0 ? 0 : Math.min(1, left / d);
                return new int[] {(int) Math.round(r.xs[i - 1] + t * (r.xs[i] - r.xs[i - 1])),
                        (int) Math.round(r.ys[i - 1] + t * (r.ys[i] - r.ys[i - 1]))};
            }
            left -= d;
        }
        return new int[] {r.xs[0], r.ys[0]};
    }

    static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
    }

    /** How well text matches a name: 0 equal, 1 prefix, 2 contained, 3 all words contained, -1 not. */
    static int rank(String name, String text) {
        String n = norm(name), t = norm(text);
        if (n.equals(t)) {
            return 0;
        }
        if (t.isEmpty()) {
            return -1;
        }
        if (n.startsWith(t)) {
            return 1;
        }
        if (n.contains(t)) {
            return 2;
        }
        for (String w : t.split(" ")) {
            if (!n.contains(w)) {
                return -1;
            }
        }
        return 3;
    }

    private static int best(int a, int b) {
        return a < 0 ? b : b < 0 ? a : Math.min(a, b);
    }

    /** Splits typed "street number" text; a last word that starts with a digit is the number. */
    private static String[] split(String value) {
        String v = value.trim();
        int sp = v.lastIndexOf(' ');
        String last = v.substring(sp + 1);
        return !last.isEmpty() && Character.isDigit(last.charAt(0))
                ? new String[] {sp < 0 ? "" : v.substring(0, sp).trim(), last} : new String[] {v, ""};
    }

    // ---- request 60: free-text search ----

    void search(DataInputStream in, DataOutputStream out) throws IOException {
        String q = in.readUTF();
        int[] near = in.readBoolean() ? yx(in) : null;
        List<Object[]> names = new ArrayList<>(), hits = new ArrayList<>();
        for (Place p : places) {
            if (p.type >= 11 && p.type <= 13) {
                int r = p.type == 13 ? best(rank(p.name, q), rank(p.name + " " + p.parent.name, q)) : rank(p.name, q);
                if (r >= 0) {
                    names.add(hit(p, r, near));
                }
            }
        }
        for (Place p : pois) {
            int r = best(rank(p.name, q), rank(p.name + " " + p.parent.name, q));
            r = best(r, rank(p.category, q) < 0 ? -1 : 4);
            if (r >= 0) {
                hits.add(hit(p, r, near));
            }
        }
        out.writeInt((hits.isEmpty() ? 0 : 1) + (names.isEmpty() ? 0 : 1));
        if (!hits.isEmpty()) {
            writePois(out, top(hits, 25));
        }
        if (!names.isEmpty()) {
            writeNames(out, top(names, 25));
        }
    }

    private static int[] yx(DataInputStream in) throws IOException {
        int y = in.readInt();
        return new int[] {in.readInt(), y};
    }

    private static Object[] hit(Place p, int rank, int[] near) {
        return new Object[] {p, rank, near == null ? -1 : (int) dist(near[0], near[1], p.x, p.y)};
    }

    private static List<Object[]> top(List<Object[]> hits, int max) {
        hits.sort(Comparator.comparingInt((Object[] h) -> (Integer) h[1]).thenComparingInt(h -> (Integer) h[2]));
        return hits.subList(0, Math.min(max, hits.size()));
    }

    /** The Resource base section: type, string pool, then per entry distance, sort keys, x, y. */
    private static void writeBase(DataOutputStream out, int type, List<String> pool, List<Object[]> hits)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(bytes);
        s.writeInt(type);
        s.writeInt(pool.size());
        for (String p : pool) {
            s.writeUTF(p);
        }
        for (int k = 0; k < 5; k++) {
            s.writeInt(hits.size());
            for (int i = 0; i < hits.size(); i++) {
                Place p = (Place) hits.get(i)[0];
                s.writeInt(k == 0 ? (Integer) hits.get(i)[2] : k == 1 ? (Integer) hits.get(i)[1]
                        : k == 2 ? Math.max(0, (Integer) hits.get(i)[2]) : k == 3 ? p.x : p.y);
            }
        }
        out.writeInt(bytes.size());
        bytes.writeTo(out);
    }

    private static int intern(List<String> pool, String s) {
        int i = pool.indexOf(s);
        if (i < 0) {
            pool.add(s);
            i = pool.size() - 1;
        }
        return i;
    }

    /** A PIRG block: per point of interest the indexes of prefix, nickname, given name, organization, family and middle name, the town as note, details (msc category, phn phone). */
    private static void writePois(DataOutputStream out, List<Object[]> hits) throws IOException {
        List<String> pool = new ArrayList<>();
        int[][] idx = new int[6][hits.size()];
        for (int i = 0; i < hits.size(); i++) {
            Place p = (Place) hits.get(i)[0];
            String[] f = {"", "", p.name, p.name, "", ""};
            for (int k = 0; k < 6; k++) {
                idx[k][i] = intern(pool, f[k]);
            }
        }
        out.writeInt(NavigationServer.tag("PIRG"));
        writeBase(out, 1, pool, hits);
        for (int[] column : idx) {
            out.writeInt(column.length);
            for (int v : column) {
                out.writeShort(v);
            }
        }
        out.writeInt(hits.size());
        for (Object[] h : hits) {
            out.writeUTF(((Place) h[0]).parent.name);
        }
        for (Object[] h : hits) {
            Place p = (Place) h[0];
            NavigationServer.writeMap(out, p.phone.isEmpty() ? new String[] {"msc", p.category}
                    : new String[] {"msc", p.category, "phn", p.phone});
        }
    }

    /** A CNAM block: record heads first (4 street, 5 town), each chained to its town (5) and region (3). */
    private static void writeNames(DataOutputStream out, List<Object[]> hits) throws IOException {
        List<String> pool = new ArrayList<>();
        List<int[]> nodes = new ArrayList<>();
        Map<Place, Integer> shared = new HashMap<>();
        for (int i = 0; i < hits.size(); i++) {
            nodes.add(null);
        }
        for (int i = 0; i < hits.size(); i++) {
            Place p = (Place) hits.get(i)[0];
            nodes.set(i, new int[] {p.type == 13 ? 4 : 5, chain(p.parent, pool, nodes, shared), intern(pool, p.name)});
        }
        out.writeInt(NavigationServer.tag("CNAM"));
        writeBase(out, 2, pool, hits);
        out.writeInt(nodes.size());
        for (int[] n : nodes) {
            out.writeByte(n[0]);
        }
        for (int k = 1; k < 3; k++) {
            out.writeInt(nodes.size());
            for (int[] n : nodes) {
                out.writeInt(n[k]);
            }
        }
        out.writeInt(hits.size());
        for (Object[] h : hits) {
            out.writeInt(((Place) h[0]).handle);
        }
        out.writeInt(0);
    }

    private static int chain(Place p, List<String> pool, List<int[]> nodes, Map<Place, Integer> shared) {
        if (p == null || p.type == 0) {
            return -1;
        }
        Integer at = shared.get(p);
        if (at == null) {
            int next = chain(p.parent, pool, nodes, shared);
            nodes.add(new int[] {p.type == 1 ? 3 : 5, next, intern(pool, p.name)});
            at = nodes.size() - 1;
            shared.put(p, at);
        }
        return at;
    }

    // ---- request 62: structured address lookup ----

    void lookup(DataInputStream in, DataOutputStream out) throws IOException {
        String[] q = new String[9];
        for (int i = 0; i < q.length; i++) {
            q[i] = in.readUTF().trim();
        }
        int cityId = in.readInt();
        int[] from = in.readBoolean() ? yx(in) : null;
        // q: country, province, district, city, postcode, street, house, note, phone
        // Without a city, a note that names a town or the country is the area chosen for the query.
        for (Place t : places) {
            boolean town = t.type >= 11 && t.type <= 12 && t.name.equalsIgnoreCase(q[7]);
            if (q[3].isEmpty() && (town || q[7].equalsIgnoreCase(country))) {
                q[3] = town ? t.name : "";
                q[7] = "";
            }
        }
        if (q[6].isEmpty()) {
            String[] sh = split(q[5]);
            q[5] = sh[0];
            q[6] = sh[1];
        }
        boolean anyTown = q[3].isEmpty() && q[4].isEmpty() && cityId <= 0;
        List<Object[]> found = new ArrayList<>();
        if (!q[0].isEmpty() && !q[0].equalsIgnoreCase(country) && !q[0].equalsIgnoreCase(code)) {
            out.writeInt(0);
            out.writeInt(0);
            return;
        }
        for (Place t : places) {
            int r = t.type >= 11 && t.type <= 12 ? (q[3].isEmpty() ? 0 : rank(t.name, q[3])) : -1;
            if (r < 0 || !t.postcode.startsWith(q[4]) || cityId > 0 && t.id != cityId
                    || !q[1].isEmpty() && rank(t.parent.name, q[1]) < 0) {
                continue;
            }
            if (!q[5].isEmpty()) {
                for (Place s : t.kids) {
                    int rs = rank(s.name, q[5]);
                    if (rs >= 0) {
                        Place at = s;
                        for (Place h : s.kids) {
                            at = h.name.equalsIgnoreCase(q[6]) ? h : at;
                        }
                        found.add(new Object[] {at, r + rs, from == null ? 0 : (int) dist(from[0], from[1], at.x, at.y)});
                    }
                }
            } else if (!q[7].isEmpty() || !q[8].isEmpty()) {
                for (Place p : pois) {
                    int rp = q[7].isEmpty() ? 0 : best(rank(p.name, q[7]), rank(p.category, q[7]));
                    if (p.parent == t && rp >= 0 && (q[8].isEmpty() || digits(p.phone).endsWith(digits(q[8])))) {
                        found.add(hit(p, r + rp, from));
                    }
                }
            } else if (!anyTown) {
                found.add(hit(t, r, from));
            }
        }
        List<Object[]> list = top(found, 20);
        out.writeInt(list.size());
        for (Object[] h : list) {
            Place p = (Place) h[0], t = p.town();
            String street = p.type == 13 ? p.name : p.type == 14 ? p.parent.name : "";
            String house = p.type == 14 ? p.name : "";
            String site = p.type == -1 ? p.name : "";
            String label = p.type == -1 ? p.name : street.isEmpty() ? t.name
                    : street + (house.isEmpty() ? "" : " " + house) + ", " + t.name;
            String[] f = {country, code, t.parent.name, "", t.name, t.postcode, street, house, "", p.category, site,
                    "", "", label, p.phone, "", ""};
            for (String s : f) {
                out.writeUTF(s);
            }
            out.writeInt(t.id);
            out.writeInt(p.y);
            out.writeInt(p.x);
        }
        out.writeInt(from == null ? 0 : list.size());
        for (int i = 0; from != null && i < list.size(); i++) {
            out.writeInt(((Integer) list.get(i)[2] + 50) / 100);
        }
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    // ---- request 64: the address tree ----

    void tree(DataInputStream in, DataOutputStream out) throws IOException {
        int handle = in.readInt();
        String[] f = new String[6];
        for (int i = 0; i < f.length; i++) {
            f[i] = in.readUTF().trim();
        }
        // f: region, city, street, house, postcode, typed text
        String[] text = {"", f[0], f[1], f[2], f[3]};
        if (!f[5].isEmpty()) {
            String[] sh = split(f[5]);
            text[3] = sh[0];
            text[4] = sh[1];
        }
        Place context = handle > 0 && handle < places.size() ? places.get(handle) : root;
        boolean stop = false;
        while (in.available() > 0) {
            int tag = in.readByte();
            if (tag == 1) {
                int h = in.readInt();
                context = h >= 0 && h < places.size() ? places.get(h) : root;
                stop = false;
            } else if (tag == 2) {
                String[] sh = split(in.readUTF());
                text[3] = sh[0];
                text[4] = sh[1];
            } else {
                stop = in.readBoolean();
            }
        }
        int deepest = 0;
        for (int i = 1; i < text.length; i++) {
            deepest = text[i].isEmpty() ? deepest : i;
        }
        List<Place> set = Collections.singletonList(context);
        if (stop || deepest <= context.level()) {
            if (context == root) {
                out.writeShort(5);
                out.writeUTF("Type a town, a street or a house number.");
                return;
            }
        } else {
            for (int level = context.level() + 1; level <= deepest; level++) {
                List<Place> next = match(set, text[level], level);
                if (level == 1 && (next.isEmpty() || match(next, text[2], 2).isEmpty())) {
                    next = match(set, "", 1);
                }
                if (next.isEmpty()) {
                    out.writeShort(level == 1 ? -1 : -9 - level);
                    out.writeUTF("No " + LEVELS[level] + " matches \"" + text[level] + "\".");
                    return;
                }
                set = next;
            }
        }
        out.writeShort(set.size() == 1 ? 0 : deepest);
        out.writeUTF("");
        out.writeBoolean(!text[1].isEmpty());
        writeNode(out, root, set);
        out.writeInt(set.size());
        for (Place p : set) {
            out.writeInt(p.handle);
        }
    }

    /** The children of the set's places at the given level that match the text best. */
    private static List<Place> match(List<Place> set, String text, int level) {
        List<Place> found = new ArrayList<>();
        int bestRank = Integer.MAX_VALUE;
        for (Place p : set) {
            for (Place k : p.kids) {
                int r = text.isEmpty() ? 0 : level == 4 ? (k.name.equalsIgnoreCase(text) ? 0 : -1) : rank(k.name, text);
                if (r >= 0 && r <= bestRank) {
                    if (r < bestRank) {
                        found.clear();
                        bestRank = r;
                    }
                    found.add(k);
                }
            }
        }
        return found;
    }

    /** A node and, unless it is one of the matches, its children on the way to the matches. */
    private static void writeNode(DataOutputStream out, Place p, List<Place> matches) throws IOException {
        boolean matched = matches.contains(p);
        List<Place> kids = new ArrayList<>();
        for (Place k : matched ? Collections.<Place>emptyList() : p.kids) {
            for (Place m : matches) {
                for (Place a = m; a != null && !kids.contains(k); a = a.parent) {
                    if (a == k) {
                        kids.add(k);
                    }
                }
            }
        }
        out.writeInt(p.handle);
        out.writeByte(p.type);
        out.writeUTF(p.name);
        out.writeUTF(p.type == 12 ? "village" : LEVELS[p.level()]);
        out.writeBoolean(p.type != 0 && p.type != 1);
        if (p.type != 0 && p.type != 1) {
            out.writeInt(p.y);
            out.writeInt(p.x);
        }
        out.writeBoolean(!matched || p.kids.isEmpty());
        out.writeInt(kids.size());
        for (Place k : kids) {
            writeNode(out, k, matches);
        }
    }

    // ---- request 71: map data tiles ----

    /**
     * 71: int tile x, int tile y, int tile size (tiles from 0,0) -> 72: int n, n x 5 shorts (PackedRecords), int m, m
     * bytes of vertices (int x, int y each), float degrees per unit, short + UTF street names, short + UTF road numbers.
     * Each record is a run of a road's polyline that meets the tile.
     */
    void tile(DataInputStream in, DataOutputStream out) throws IOException {
        long tx = in.readInt(), ty = in.readInt(), size = in.readInt();
        long x0 = tx * size, y0 = ty * size;
        List<short[]> records = new ArrayList<>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream extras = new DataOutputStream(bytes);
        List<String> names = new ArrayList<>(), refs = new ArrayList<>();
        for (Road r : roads) {
            // road type code (slot) and category (the least zoomed-in level that draws it) by speed
            int style = r.speed >= 100 ? 0 : r.speed >= 70 ? 1 : r.speed >= 50 ? 2 : 3;
            int category = new int[] {0, 2, 8, 20}[style];
            for (int i = 1, start = -1; i <= r.xs.length; i++) {
                boolean meets = i < r.xs.length && Math.max(r.xs[i - 1], r.xs[i]) >= x0
                        && Math.min(r.xs[i - 1], r.xs[i]) < x0 + size && Math.max(r.ys[i - 1], r.ys[i]) >= y0
                        && Math.min(r.ys[i - 1], r.ys[i]) < y0 + size;
                if (meets && start < 0) {
                    start = i - 1;
                } else if (!meets && start >= 0) {
                    int offset = bytes.size();
                    for (int v = start; v < i; v++) {
                        extras.writeInt(r.xs[v]);
                        extras.writeInt(r.ys[v]);
                    }
                    records.add(new short[] {(short) (style << 5 | category << 11),
                            (short) (r.street ? intern(names, r.name) : -1),
                            (short) ((i - start) << 4 | offset >> 16), (short) offset,
                            (short) (r.street ? -1 : intern(refs, r.name))});
                    start = -1;
                }
            }
        }
        out.writeInt(records.size());
        for (short[] rec : records) {
            for (short v : rec) {
                out.writeShort(v);
            }
        }
        out.writeInt(bytes.size());
        bytes.writeTo(out);
        out.writeFloat(1e-6f);
        for (List<String> table : Arrays.asList(names, refs)) {
            out.writeShort(table.size());
            for (String t : table) {
                out.writeUTF(t);
            }
        }
    }

    // ---- requests -108, -106, 51: route planning ----

    /** A route through the points {x, y}, in the layout RouteReader reads. Fails with a server error code. */
    byte[] route(int[][] points, boolean byTime, boolean avoidToll) throws NavigationServer.Failure {
        if (points.length < 2) {
            throw new NavigationServer.Failure(19, "A route needs a start and a destination.");
        }
        // Snap each point onto its nearest road: {road, segment, t, x, y}.
        double[][] snaps = new double[points.length][];
        for (int k = 0; k < points.length; k++) {
            double bestD = 3000;
            for (int r = 0; r < roads.size(); r++) {
                Road road = roads.get(r);
                for (int i = 1; i < road.xs.length && !(avoidToll && road.toll); i++) {
                    double c = Math.cos(Math.toRadians(road.ys[i] / 1e6));
                    double ax = road.xs[i - 1] * c, ay = road.ys[i - 1], bx = road.xs[i] * c - ax, by = road.ys[i] - ay;
                    double t = Math.max(0, Math.min(1, ((points[k][0] * c - ax) * bx + (points[k][1] - ay) * by)
                            / (bx * bx + by * by)));
                    int x = (int) Math.round(road.xs[i - 1] + t * (road.xs[i] - road.xs[i - 1]));
                    int y = (int) Math.round(road.ys[i - 1] + t * (road.ys[i] - road.ys[i - 1]));
                    double d = dist(points[k][0], points[k][1], x, y);
                    if (d < bestD) {
                        bestD = d;
                        snaps[k] = new double[] {r, i, t, x, y};
                    }
                }
            }
            if (snaps[k] == null) {
                throw new NavigationServer.Failure(k == 0 ? 29 : k == points.length - 1 ? 28 : 32,
                        "Point " + (k + 1) + " is more than 3 km from any road.");
            }
        }
        // The road graph, with the snapped points inserted into their segments.
        Map<Long, Integer> ids = new HashMap<>();
        List<int[]> xy = new ArrayList<>();
        List<List<Object[]>> edges = new ArrayList<>();
        for (int r = 0; r < roads.size(); r++) {
            Road road = roads.get(r);
            if (avoidToll && road.toll) {
                continue;
            }
            int prev = vertex(road.xs[0], road.ys[0], ids, xy, edges);
            for (int i = 1; i < road.xs.length; i++) {
                List<double[]> on = new ArrayList<>();
                for (double[] s : snaps) {
                    if (s[0] == r && s[1] == i) {
                        on.add(s);
                    }
                }
                on.sort(Comparator.comparingDouble(s -> s[2]));
                for (double[] s : on) {
                    prev = link(prev, vertex((int) s[3], (int) s[4], ids, xy, edges), road, xy, edges);
                }
                prev = link(prev, vertex(road.xs[i], road.ys[i], ids, xy, edges), road, xy, edges);
            }
        }
        // Shortest path for each leg; the route's points, the road of each step and the stops.
        List<Integer> path = new ArrayList<>();
        List<Road> steps = new ArrayList<>();
        List<Integer> stops = new ArrayList<>();
        int from = ids.get(key((int) snaps[0][3], (int) snaps[0][4]));
        path.add(from);
        for (int k = 1; k < snaps.length; k++) {
            int to = ids.get(key((int) snaps[k][3], (int) snaps[k][4]));
            double[] cost = new double[xy.size()];
            int[] prevV = new int[xy.size()];
            Road[] prevR = new Road[xy.size()];
            Arrays.fill(cost, Double.MAX_VALUE);
            cost[from] = 0;
            PriorityQueue<double[]> open = new PriorityQueue<>(Comparator.comparingDouble(e -> e[0]));
            open.add(new double[] {0, from});
            while (!open.isEmpty()) {
                double[] e = open.poll();
                int v = (int) e[1];
                if (v == to) {
                    break;
                }
                if (e[0] > cost[v]) {
                    continue;
                }
                for (Object[] edge : edges.get(v)) {
                    int w = (Integer) edge[0];
                    Road road = (Road) edge[2];
                    double c = cost[v] + (Double) edge[1] / (byTime ? road.speed / 3.6 : 1);
                    if (c < cost[w]) {
                        cost[w] = c;
                        prevV[w] = v;
                        prevR[w] = road;
                        open.add(new double[] {c, w});
                    }
                }
            }
            if (cost[to] == Double.MAX_VALUE) {
                throw new NavigationServer.Failure(27, "No road leads to point " + (k + 1)
                        + (avoidToll ? " without toll roads." : "."));
            }
            int at = path.size();
            for (int v = to; v != from; v = prevV[v]) {
                path.add(at, v);
                steps.add(at - 1, prevR[v]);
            }
            stops.add(path.size() - 1);
            from = to;
        }
        return write(path, steps, stops, xy);
    }

    private static long key(int x, int y) {
        return ((long) x << 32) ^ (y & 0xffffffffL);
    }

    private static int vertex(int x, int y, Map<Long, Integer> ids, List<int[]> xy, List<List<Object[]>> edges) {
        Integer id = ids.get(key(x, y));
        if (id == null) {
            id = xy.size();
            ids.put(key(x, y), id);
            xy.add(new int[] {x, y});
            edges.add(new ArrayList<>());
        }
        return id;
    }

    private static int link(int a, int b, Road road, List<int[]> xy, List<List<Object[]>> edges) {
        if (a != b) {
            double d = dist(xy.get(a)[0], xy.get(a)[1], xy.get(b)[0], xy.get(b)[1]);
            edges.get(a).add(new Object[] {b, d, road});
            edges.get(b).add(new Object[] {a, d, road});
        }
        return b;
    }

    /** ROUTE: int metres, int seconds, int n, n x (int y, int x), int m, m x (int point, byte action, UTF text). */
    private static byte[] write(List<Integer> path, List<Road> steps, List<Integer> stops, List<int[]> xy)
            throws NavigationServer.Failure {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            double metres = 0, seconds = 0;
            List<Object[]> turns = new ArrayList<>();
            double heading = 0;
            for (int i = 0; i < steps.size(); i++) {
                int[] a = xy.get(path.get(i)), b = xy.get(path.get(i + 1));
                double d = dist(a[0], a[1], b[0], b[1]), h = bearing(a[0], a[1], b[0], b[1]);
                metres += d;
                seconds += d / (steps.get(i).speed / 3.6);
                String name = steps.get(i).name;
                if (i == 0) {
                    turns.add(new Object[] {0, 0, "Head " + "north east south west".split(" ")[(int) (((h + 405) % 360) / 90)]
                            + " on " + name});
                } else if (!name.equals(steps.get(i - 1).name)) {
                    double turn = ((h - heading) % 360 + 540) % 360 - 180;
                    int action = Math.abs(turn) < 20 ? 1 : Math.abs(turn) > 170 ? 8
                            : (turn > 0 ? 2 : 5) + (Math.abs(turn) < 45 ? 0 : Math.abs(turn) < 135 ? 1 : 2);
                    turns.add(new Object[] {i, action, TURNS[action - 1] + name});
                }
                if (stops.contains(i) && i > 0) {
                    turns.add(new Object[] {i, 9, "Stop " + (stops.indexOf(i) + 1) + " reached"});
                }
                heading = h;
            }
            turns.add(new Object[] {path.size() - 1, 10, "Arrive at the destination"});
            out.writeInt((int) Math.round(metres));
            out.writeInt((int) Math.round(seconds));
            out.writeInt(path.size());
            for (int v : path) {
                out.writeInt(xy.get(v)[1]);
                out.writeInt(xy.get(v)[0]);
            }
            out.writeInt(turns.size());
            for (Object[] t : turns) {
                out.writeInt((Integer) t[0]);
                out.writeByte((Integer) t[1]);
                out.writeUTF((String) t[2]);
            }
        } catch (IOException e) {
            throw new NavigationServer.Failure(5, e.toString());
        }
        return bytes.toByteArray();
    }
}
