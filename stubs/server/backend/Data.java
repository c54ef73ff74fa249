// Backend stand-in data (test fixture, not app code): the operator's small in-memory tables that the
// center and the HTTP answers compute their replies from. Fresh on every backend start.
// Areas add their own rows in their register() (Data.agent(...), Data.product(...), Data.news(...))
// and keep their own tables in Agent.extra / Data.extra.
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Data {
    private Data() {}

    public static String version = "2.0.6";              // the server's app version (ver.php v, LOGIN SUKSES)
    public static final String AGENT_DOMAIN = "chat-server.example";
    public static final String CENTER_USER = "center01", CENTER_DOMAIN = "relay.example", CENTER_PASS = "center01pass";

    public static final class Agent {
        public final String kode, phone, name, user;   // user = XMPP username on chat-server.example
        public String pin, pass;                         // pass = XMPP password (kept equal to prosody's)
        public long saldo, bonus;
        public int poin;
        public String upline;                            // kode of the upline agent, or null
        public final List<Trx> trx = new ArrayList<>();  // newest last
        public final Map<String, Object> extra = new HashMap<>();  // other areas' per-agent data

        Agent(String kode, String phone, String pin, String name, String user, String pass) {
            this.kode = kode; this.phone = phone; this.pin = pin; this.name = name; this.user = user; this.pass = pass;
        }
        public String jid() { return user + "@" + AGENT_DOMAIN; }
    }

    /** One transaction of an agent (receipts, today's usage). */
    public static final class Trx {
        public final LocalDateTime time;
        public final String text;
        public final long amount;
        Trx(LocalDateTime time, String text, long amount) { this.time = time; this.text = text; this.amount = amount; }
    }

    public static final class Product {
        public final String code, name, provider;
        public long price;
        Product(String code, String name, String provider, long price) {
            this.code = code; this.name = name; this.provider = provider; this.price = price;
        }
    }

    /** A news item for Services' getinfo; laporan=true opens the Info list, else the Promo list (Info2). */
    public static final class News {
        public final int id;
        public final String text;
        public final boolean laporan;
        News(int id, String text, boolean laporan) { this.id = id; this.text = text; this.laporan = laporan; }
    }

    public static final Map<String, Agent> agents = new LinkedHashMap<>();      // by kode
    public static final Map<String, Product> products = new LinkedHashMap<>();  // by code
    public static final List<News> news = new ArrayList<>();
    public static final Map<String, Object> extra = new HashMap<>();           // other areas' own tables
    public static Agent lastActive;                    // the agent seen last (login or command)

    static {
        Agent a = agent("K0001", "081234567890", "1234", "BUDI", "user1", "pass1");
        a.saldo = 1_000_000; a.bonus = 1_000; a.poin = 3;
        record(a, LocalDateTime.now().minusDays(1), "PULSA 20.000 KE 081377778888 SUKSES", 20_150);
        record(a, LocalDateTime.now().toLocalDate().atStartOfDay(), "PULSA 10.000 KE 081311112222 SUKSES", 10_250);
        Agent b = agent("K0002", "081298765432", "5678", "SITI", "user2", "pass2");
        b.saldo = 250_000; b.upline = "K0001";
        Agent c = agent("K0003", "085711112222", "4321", "ANDI", "user3", "mulaiJM8");  // JM8: must change it
        c.upline = "K0001";

        product("S10", "TELKOMSEL 10.000", "TELKOMSEL", 10_250);
        product("S20", "TELKOMSEL 20.000", "TELKOMSEL", 20_150);
        product("X10", "XL 10.000", "XL", 10_300);
        product("I10", "INDOSAT 10.000", "INDOSAT", 10_400);

        news("Promo: pulsa Telkomsel 10.000 hanya Rp 10.250", false);
        news("Laporan: rekap transaksi bulan ini sudah tersedia", true);
        news("Promo: bonus 1 poin tiap transaksi pulsa", false);
    }

    public static Agent agent(String kode, String phone, String pin, String name, String user, String pass) {
        Agent a = new Agent(kode, phone, pin, name, user, pass);
        agents.put(kode, a);
        return a;
    }

    public static Product product(String code, String name, String provider, long price) {
        Product p = new Product(code, name, provider, price);
        products.put(code, p);
        return p;
    }

    public static News news(String text, boolean laporan) {
        News n = new News(news.size() + 1, text, laporan);
        news.add(n);
        return n;
    }

    /** Books a transaction now: takes amount from the balance and lists it. */
    public static Trx record(Agent a, String text, long amount) {
        return record(a, LocalDateTime.now(), text, amount);
    }

    static Trx record(Agent a, LocalDateTime time, String text, long amount) {
        Trx t = new Trx(time, text, amount);
        a.trx.add(t);
        a.saldo -= amount;
        return t;
    }

    public static long usedToday(Agent a) {
        return a.trx.stream().filter(t -> t.time.toLocalDate().equals(LocalDate.now())).mapToLong(t -> t.amount).sum();
    }

    public static List<Agent> downline(Agent a) {
        List<Agent> l = new ArrayList<>();
        for (Agent x : agents.values()) if (a.kode.equals(x.upline)) l.add(x);
        return l;
    }

    /** By agent id, case-insensitive ("k0001" too); null if unknown. */
    public static Agent byKode(String kode) {
        return kode == null ? null : agents.get(kode.trim().toUpperCase());
    }

    /** By XMPP username (user1); null if unknown. */
    public static Agent byUser(String user) {
        for (Agent a : agents.values()) if (a.user.equalsIgnoreCase(user)) return a;
        return null;
    }

    /** user1@chat-server.example/resource -> its agent; null for other domains or unknown users. */
    public static Agent byJid(String jid) {
        String bare = Backend.bare(jid);
        int at = bare.indexOf('@');
        if (at < 0 || !bare.substring(at + 1).equalsIgnoreCase(AGENT_DOMAIN)) return null;
        return byUser(bare.substring(0, at));
    }

    /** 081234567890, +6281234567890, 6281234567890, 0812-3456-7890 -> 081234567890. */
    public static String phone(String n) {
        String d = n == null ? "" : n.replaceAll("[^0-9]", "");
        return d.startsWith("62") ? "0" + d.substring(2) : d;
    }
}
