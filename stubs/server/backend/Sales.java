// Backend stand-in, sales area (test fixture, not app code): the price lists the sales screens load
// (pulsa.php h=pulsareg, pulsacdma, pulsamurah, skpmurah, produklain2, produklain, hargapulsa, vocgame,
// vocpulsa, voctri, voctv, inet*, bb*, kpktri, produk_poin, katalog_poin) and the center's answers to
// their commands: <CODE>.<counter>.<number>.<PIN>[.<hp>], TUKAR.TRIMS.<code>.<PIN>, POIN.BELI.<gift>.<PIN>.
// Every list and answer is computed from the tables below. Shapes: ../shared/notes/pulsa_voucher_paket.md.
package backend;

import static backend.Backend.json;
import static backend.Backend.map;
import static backend.Backend.rp;

import backend.Data.Agent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Sales {
    private Sales() {}

    /** Operators and their 4-digit number prefixes. */
    static final String TSEL = "0811,0812,0813,0821,0822,0823,0851,0852,0853", ISAT = "0814,0815,0816,0855,0856,0857,0858",
            XL = "0817,0818,0819,0859,0877,0878", AXIS = "0831,0832,0833,0838", TRI = "0895,0896,0897,0898,0899",
            SMART = "0881,0882,0883,0884,0885,0886,0887,0888,0889", ESIA = "0219,0229,0319", FLEXI = "0218,0228,0318";

    /** A group of products on one list (an operator, a game, a TV): name, provider code k, prefixes ("" = any). */
    static final class Group {
        final String list, name, k, hlr;
        final List<Item> items = new ArrayList<>();
        Group(String list, String name, String k, String hlr) { this.list = list; this.name = name; this.k = k; this.hlr = hlr; }
    }

    /** A product: the code the app sends, its display text and price. */
    static final class Item {
        final Group g;
        final String code, name;
        final long price;
        Item(Group g, String code, String name, long price) { this.g = g; this.code = code; this.name = name; this.price = price; }
    }

    static final Map<String, List<Group>> LISTS = new LinkedHashMap<>();   // by h=
    static final Map<String, Item> CODES = new LinkedHashMap<>();          // by code (pulsareg: by code.prefix)
    /** Points per transaction kind: {TG/SMS/GT, JavaPay}; the center adds the JavaPay points on each sale. */
    static final Map<String, int[]> POINTS = new LinkedHashMap<>();
    static final Map<String, String> KIND = new LinkedHashMap<>();          // list -> kind in POINTS
    static final Map<String, Object[]> GIFTS = new LinkedHashMap<>();       // gift code -> {name, points}
    static final Map<String, Long> TRIMS = new LinkedHashMap<>();           // unused TRIms codes -> value

    static Group group(String list, String name, String k, String hlr) {
        Group g = new Group(list, name, k, hlr);
        LISTS.computeIfAbsent(list, x -> new ArrayList<>()).add(g);
        return g;
    }

    /** Airtime: nominal in thousands; code = k + nominal, display "10.000 = Rp 10.300". */
    static void pulsa(Group g, long... nominals) {
        for (long n : nominals) {
            long price = n * 1000 + (g.list.equals("pulsamurah") ? 100 : 300 + n * 10);
            Item i = new Item(g, g.k + n, n + ".000 = Rp " + rp(price), price);
            g.items.add(i);
            CODES.put(g.list.equals("pulsareg") ? n + "." + g.hlr : i.code, i);
        }
    }

    static void item(Group g, String code, String name, long price) {
        Item i = new Item(g, code, name, price);
        g.items.add(i);
        CODES.put(code, i);
    }

    static void register() {
        Agent a = Data.agent("K0105", "081355550105", "2468", "TOKO LARIS", "sales1", "salespass1");
        a.saldo = 2_000_000; a.poin = 5;

        for (String[] o : new String[][] {{"Telkomsel", TSEL}, {"Indosat", ISAT}, {"XL", XL}, {"Axis", AXIS}, {"Tri", TRI}})
            pulsa(group("pulsareg", o[0], "", o[1]), 5, 10, 25, 50);
        pulsa(group("pulsacdma", "Smartfren", "SM", SMART), 10, 20);
        pulsa(group("pulsacdma", "Esia", "ES", ESIA), 5, 10);
        group("pulsacdma", "Flexi", "FX", FLEXI);                   // no products left
        pulsa(group("pulsamurah", "Telkomsel", "TM", TSEL), 5, 10);
        pulsa(group("pulsamurah", "XL", "XM", XL), 10);
        pulsa(group("vocpulsa", "Telkomsel", "VS", TSEL), 10, 20);
        pulsa(group("vocpulsa", "Indosat", "VI", ISAT), 10);

        Group g = group("produklain2", "E-Money", "EM", "");
        item(g, "GPY25", "GoPay 25.000 - Rp 26.000", 26_000);
        item(g, "OVO50", "OVO 50.000 - Rp 51.000", 51_000);
        g = group("produklain2", "Ojek Online", "OJ", TSEL + "," + ISAT + "," + XL + "," + AXIS + "," + TRI);
        item(g, "OJ25", "Saldo Ojek 25.000 - Rp 26.000", 26_000);
        g = group("produklain", "Produk Lain", "", "");
        item(g, "ZK10", "Zakat Online 10.000", 10_000);
        item(g, "DN25", "Donasi Bencana 25.000", 25_000);

        g = group("vocgame", "Garena", "GR", "08");
        item(g, "GR33", "Garena 33 Shell - Rp 10.000", 10_000);
        item(g, "GR66", "Garena 66 Shell - Rp 20.000", 20_000);
        g = group("vocgame", "Steam", "ST", "08");
        item(g, "ST60", "Steam Wallet 60.000 - Rp 62.000", 62_000);
        g = group("voctv", "K-Vision", "KV", "801,802");        // customer ids start so
        item(g, "KV50", "Paket 50.000", 51_000);
        g = group("voctv", "Transvision", "TV", "");
        item(g, "TV100", "Paket 100.000", 101_500);

        g = group("voctri", "Tri", "", TRI);
        item(g, "VT2", "Voucher 3 2GB", 21_000);
        item(g, "VT6", "Voucher 3 6GB", 52_000);
        String[][] flat = {{"inettsel", "Telkomsel", TSEL, "TDF1", "Flash 1GB 30 hari", "TDF4", "Flash 4GB 30 hari"},
            {"inetisat", "Indosat", ISAT, "IDF2", "Freedom 2GB 30 hari", "IDF8", "Freedom 8GB 30 hari"},
            {"inetxl", "XL", XL, "XDC3", "Combo 3GB 30 hari", "XDC9", "Combo 9GB 30 hari"},
            {"inetaxis", "Axis", AXIS, "AXB2", "Bronet 2GB 30 hari", "AXB5", "Bronet 5GB 30 hari"},
            {"inetbolt", "Bolt", "0998,0999", "BLT15", "Bolt 1,5GB", "BLT8", "Bolt 8GB"},
            {"inettri", "Tri", TRI, "TDA3", "AlwaysOn 3GB", "TDA10", "AlwaysOn 10GB"},
            {"bbisat", "Indosat", ISAT, "IBG", "BB Gaul 30 hari", "IBF", "BB Full 30 hari"},
            {"bbxl", "XL", XL, "XBG", "BB Gaul 30 hari", "XBF", "BB Full 30 hari"},
            {"bbaxis", "Axis", AXIS, "ABG", "BB Gaul 30 hari", "ABF", "BB Full 30 hari"},
            {"kpktri", "Tri", TRI, "KPK1", "KPK 1GB", "KPK5", "KPK 5GB"}};
        for (String[] f : flat) {
            g = group(f[0], f[1], "", f[2]);
            item(g, f[3], f[4], 15_000 + f[3].length() * 1_000);
            item(g, f[5], f[6], 45_000 + f[5].length() * 1_000);
        }

        POINTS.put("Pulsa Reguler", new int[] {1, 2});
        POINTS.put("Pulsa CDMA / Murah", new int[] {1, 1});
        POINTS.put("Paket Data / BB", new int[] {2, 3});
        POINTS.put("Voucher / Produk Lain", new int[] {1, 2});
        for (String l : LISTS.keySet())
            KIND.put(l, l.equals("pulsareg") ? "Pulsa Reguler" : l.startsWith("pulsa") ? "Pulsa CDMA / Murah"
                    : l.startsWith("inet") || l.startsWith("bb") || l.equals("kpktri") ? "Paket Data / BB" : "Voucher / Produk Lain");
        GIFTS.put("HD01", new Object[] {"Stiker JavaPay", 2});
        GIFTS.put("HD02", new Object[] {"Kaos Polo", 150});
        GIFTS.put("HD03", new Object[] {"Payung Cantik", 400});
        TRIMS.put("TRM3X7K9Q2W4", 25_000L);
        TRIMS.put("TRM8P2L5M1N6", 50_000L);

        for (String l : LISTS.keySet()) Backend.http(l, r -> list(l));
        Backend.http("skpmurah", r -> "Pulsa murah diproses maksimal 1x24 jam dan tidak dapat dibatalkan. Harga mulai Rp "
                + rp(LISTS.get("pulsamurah").get(0).items.get(0).price) + ".");
        Backend.http("hargapulsa", r -> harga());
        Backend.http("produk_poin", r -> {
            StringBuilder b = new StringBuilder();
            POINTS.forEach((k, p) -> b.append(k).append('|').append(p[0]).append('|').append(p[1]).append("<br/>"));
            return b.toString();
        });
        Backend.http("katalog_poin", r -> {
            StringBuilder b = new StringBuilder();
            GIFTS.forEach((k, x) -> b.append(k).append('|').append(x[0]).append('|').append(x[1]).append("|TUKAR<br/>"));
            return b.toString();
        });

        CODES.keySet().stream().map(c -> c.replaceAll("\\..*", "")).distinct()
                .forEach(c -> Backend.command(c, Sales::buy));
        Backend.command("TUKAR", Sales::trims);
        Backend.command("POIN", Sales::poin);
    }

    /** A list in the shape its screen parses (see the notes). */
    static String list(String l) {
        List<Group> gs = LISTS.get(l);
        Map<String, Object> m = map("jk", gs.size());
        if (gs.size() == 1 && gs.get(0).k.isEmpty() && !l.equals("pulsareg")) {   // flat: one item per entry, top-level l
            Group g = gs.get(0);
            m = map("jk", g.items.size(), "l", g.hlr);
            for (Item i : g.items) m.put(String.valueOf(m.size() - 1), map("n", i.name, "k", i.code));
            return json(m);
        }
        int n = 0;
        for (Group g : gs) {
            Map<String, Object> h = map(), no = map();
            for (Item i : g.items) { h.put(String.valueOf(h.size() + 1), i.name); no.put(String.valueOf(no.size() + 1), i.code); }
            Map<String, Object> e = map("n", g.name, "k", l.equals("pulsareg") ? g.hlr : g.k,
                    l.equals("pulsamurah") ? "hl" : "l", g.hlr, "jnh", g.items.size(), "h", h, "no", no);
            m.put(String.valueOf(++n), e);
        }
        return json(m);
    }

    /** hargapulsa: per operator, per list a heading row (-xxx-), then code | name | price. */
    static String harga() {
        Map<String, List<String[]>> ops = new LinkedHashMap<>();
        for (String l : new String[] {"pulsareg", "pulsacdma", "pulsamurah"})
            for (Group g : LISTS.get(l)) {
                List<String[]> rows = ops.computeIfAbsent(g.name, x -> new ArrayList<>());
                if (g.items.isEmpty()) continue;                        // an operator without products: no rows
                rows.add(new String[] {"-xxx-", l.equals("pulsareg") ? "PULSA REGULER" : l.equals("pulsacdma") ? "PULSA CDMA" : "PULSA MURAH", "-"});
                for (Item i : g.items) rows.add(new String[] {i.code, g.name + " " + i.name.substring(0, i.name.indexOf(' ')), rp(i.price)});
            }
        Map<String, Object> out = map("jk", ops.size());
        ops.forEach((name, rows) -> {
            Map<String, Object> kp = map(), np = map(), hr = map();
            for (String[] r : rows) { String j = String.valueOf(kp.size() + 1); kp.put(j, r[0]); np.put(j, r[1]); hr.put(j, r[2]); }
            out.put(String.valueOf(out.size()), map("n", name, "k", name.substring(0, 1), "jnh", rows.size(), "kp", kp, "np", np, "hr", hr));
        });
        return json(out);
    }

    static boolean isPhone(String n) { return n.matches("0[0-9]{9,12}"); }

    /** <CODE>.<counter>.<number>.<PIN>[.<hp>]: checks the PIN, the product and the number, charges the balance. */
    static String buy(Agent a, String[] f) {
        String code = f[0], nomor = f.length > 2 ? f[2].trim() : "", head = code + "." + nomor;
        if (f.length < 4 || !f[1].matches("[0-9]+")) return head + " GAGAL, FORMAT SALAH. KETIK <KODE>.<URUTAN>.<NOMOR>.<PIN>";
        if (!f[3].trim().equals(a.pin)) return head + " GAGAL, PIN " + a.kode + " SALAH";
        boolean tv = CODES.containsKey(code) && CODES.get(code).g.list.equals("voctv");
        if (tv ? !nomor.matches("[0-9]{8,16}") : !isPhone(nomor)) return head + " GAGAL, NOMOR " + nomor + " TIDAK VALID";
        if (f.length > 4 && !isPhone(f[4])) return head + " GAGAL, NOMOR HP " + f[4] + " TIDAK VALID";
        String pre = nomor.substring(0, 4);
        Item i = CODES.get(code);
        if (i == null)                          // pulsa reguler: the nominal alone, the operator from the number
            for (Map.Entry<String, Item> e : CODES.entrySet()) if (e.getKey().startsWith(code + ".") && e.getKey().contains(pre)) i = e.getValue();
        if (i == null) return head + " GAGAL, PRODUK " + code + " TIDAK TERSEDIA UNTUK NOMOR " + nomor;
        if (!tv && !i.g.hlr.isEmpty() && !i.g.hlr.contains(nomor.substring(0, Math.min(4, i.g.hlr.split(",")[0].length()))))
            return head + " GAGAL, NOMOR " + nomor + " BUKAN NOMOR " + i.g.name.toUpperCase();
        if (a.saldo < i.price) return head + " GAGAL, SALDO TIDAK CUKUP (RP " + rp(a.saldo) + ", HARGA RP " + rp(i.price) + ")";
        String what = ((i.name.startsWith(i.g.name) ? "" : i.g.name + " ") + i.name.replaceAll(" [-=] Rp.*", "")).toUpperCase();
        Data.record(a, what + " KE " + nomor + " SUKSES", i.price);
        a.poin += POINTS.get(KIND.get(i.g.list))[1];
        return head + " SUKSES. " + what + (f.length > 4 ? " HP " + f[4] : "") + ", HARGA RP " + rp(i.price)
                + ". SN " + a.kode + String.format("%06d", a.trx.size())
                + ". SISA SALDO RP " + rp(a.saldo);
    }

    /** TUKAR.TRIMS.<code>.<PIN>: a TRIms code is traded once for its value on the balance. */
    static String trims(Agent a, String[] f) {
        String kode = f.length > 2 ? f[2].trim() : "", head = "TUKAR.TRIMS." + kode;
        if (f.length < 4 || !f[1].equals("TRIMS")) return "TUKAR GAGAL, FORMAT SALAH. KETIK TUKAR.TRIMS.<KODE>.<PIN>";
        if (!f[3].trim().equals(a.pin)) return head + " GAGAL, PIN " + a.kode + " SALAH";
        Long v = TRIMS.remove(kode);
        if (v == null) return head + " GAGAL, KODE TRIMS TIDAK DIKENAL ATAU SUDAH DITUKAR";
        Data.record(a, head + " SUKSES", -v);
        return head + " SUKSES. RP " + rp(v) + " MASUK KE SALDO, SISA SALDO RP " + rp(a.saldo);
    }

    /** POIN.BELI.<gift>.<PIN>: redeems the agent's points for a gift of the catalogue. */
    static String poin(Agent a, String[] f) {
        String kode = f.length > 2 ? f[2].trim() : "", head = "POIN.BELI." + kode;
        if (f.length < 4 || !f[1].equals("BELI")) return "POIN GAGAL, FORMAT SALAH. KETIK POIN.BELI.<KODE>.<PIN>";
        if (!f[3].trim().equals(a.pin)) return head + " GAGAL, PIN " + a.kode + " SALAH";
        Object[] g = GIFTS.get(kode);
        if (g == null) return head + " GAGAL, HADIAH " + kode + " TIDAK ADA DI KATALOG";
        int need = (Integer) g[1];
        if (a.poin < need) return head + " GAGAL, POIN TIDAK CUKUP (" + a.poin + " DARI " + need + ")";
        a.poin -= need;
        return head + " SUKSES, " + g[0].toString().toUpperCase() + " DITUKAR DENGAN " + need + " POIN. SISA POIN " + a.poin;
    }
}
