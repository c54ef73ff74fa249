// Backend stand-in, bills area (test fixture, not app code): the bill products with their admin and agent
// fee (pulsa.php h=hargappob), the PPOB and PDAM lists (h=ppob, h=pdam), the PLN token list (h=tkn), and the
// center's inquiries (PASCA.<X>, CEKPLN, <pdam code>) and payments (PASCA.BYR<X>, BYR<pdam code>, PLN<n>)
// against its own customers' bills, charged to the agent's balance. Shapes: ../shared/notes/payment.md.
package backend;

import static backend.Backend.json;
import static backend.Backend.map;
import static backend.Backend.rp;

import backend.Data.Agent;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

final class Bills {
    private Bills() {}

    /** A bill product. shape = how the cek reply lays out its detail: A none, B due date, C instalment, T period. */
    static final class Kind {
        final String code, name, cek, pay;   // cek/pay: the center commands (PASCA.HALO / PASCA.BYRHALO)
        final long admin, fee;               // admin: added to the bill; fee: the agent's share of it
        final char shape;
        Kind(String code, String name, String cek, String pay, long admin, long fee, char shape) {
            this.code = code; this.name = name; this.cek = cek; this.pay = pay; this.admin = admin; this.fee = fee; this.shape = shape;
        }
        boolean pdam() { return code.startsWith("PDAM"); }
    }

    /** One customer's open bill. */
    static final class Bill {
        final Kind kind;
        final String id, name, detail;
        final long amount;
        boolean paid;
        Bill(Kind kind, String id, String name, long amount, String detail) {
            this.kind = kind; this.id = id; this.name = name; this.amount = amount; this.detail = detail;
        }
        long total() { return amount + kind.admin; }
    }

    static final Map<String, Kind> kinds = new LinkedHashMap<>();   // by code
    static final Map<String, Bill> bills = new LinkedHashMap<>();   // by code + "/" + id (upper case)
    static final Map<String, String> meters = new LinkedHashMap<>();  // PLN prepaid meter -> owner
    static final long[] TOKENS = { 20_000, 50_000, 100_000 };        // token PLN<n/1000>, sold at n + TOKEN_ADMIN
    static final long TOKEN_ADMIN = 1_500;

    static void register() {
        pasca("PLN", "PLN Pascabayar", 2_500, 1_000, 'T');
        pasca("TELKOM", "Telkom", 2_500, 750, 'T');
        pasca("HALO", "Kartu Halo", 0, 1_500, 'A');
        pasca("XPLOR", "XL Xplor", 0, 1_500, 'A');
        pasca("MATRIX", "Indosat Matrix", 0, 1_500, 'A');
        pasca("ADIRA", "Adira Finance", 5_000, 2_000, 'C');
        pasca("BAF", "BAF", 5_000, 2_000, 'B');
        pasca("FIF", "FIF", 5_000, 2_000, 'B');
        pasca("WOM", "WOM Finance", 5_000, 2_000, 'C');
        pasca("BPJSKES", "BPJS Kesehatan", 2_500, 1_000, 'B');
        pasca("INDOVISION", "Indovision", 2_500, 1_000, 'B');
        pasca("TOP", "Top TV", 2_500, 1_000, 'A');
        pasca("OKE", "Okevision", 2_500, 1_000, 'A');
        pasca("AORA", "Aora TV", 2_500, 1_000, 'A');
        kind(new Kind("PDAMBDG", "PDAM Kota Bandung", "PDAMBDG", "BYRPDAMBDG", 2_000, 500, 'T'));
        kind(new Kind("PDAMPLB", "PDAM Palembang", "PDAMPLB", "BYRPDAMPLB", 2_000, 500, 'T'));

        bill("PLN", "512345678901", "BUDI SANTOSO", 38_000, "PERIODE JAN 2016");
        bill("PLN", "512345678902", "SRI WAHYUNI", 27_000, "PERIODE JAN 2016");
        bill("TELKOM", "0215551234", "AGUS SALIM", 21_000, "PERIODE JAN 2016");
        bill("HALO", "081122334455", "RINA MARLINA", 25_000, "");
        bill("XPLOR", "081799887766", "DEDI KURNIA", 18_000, "");
        bill("XPLOR", "081788776655", "RUDI HARTONO", 20_000, "");
        bill("MATRIX", "081566778899", "YULI ASTUTI", 16_000, "");
        bill("ADIRA", "1012345678", "HENDRA GUNAWAN", 35_000, "ANGSURAN KE 5/24 JATUH TEMPO 05-02-2016");
        bill("BAF", "2012345678", "LINDA WATI", 30_000, "JATUH TEMPO 07-02-2016");
        bill("FIF", "3012345678", "JOKO WIDODO", 28_000, "JATUH TEMPO 10-02-2016");
        bill("WOM", "4012345678", "SUSI SUSANTI", 32_000, "ANGSURAN KE 3/12 JATUH TEMPO 12-02-2016");
        bill("BPJSKES", "8888801234567", "KELUARGA BAMBANG", 25_500, "JATUH TEMPO 10-02-2016");
        bill("INDOVISION", "401234567890", "TONI HARTONO", 19_000, "JATUH TEMPO 15-02-2016");
        bill("TOP", "1234567890", "WAWAN SETIAWAN", 12_000, "");
        bill("OKE", "2234567890", "NINA KARLINA", 13_000, "");
        bill("AORA", "3234567890", "EKO PRASETYO", 15_000, "");
        bill("PDAMBDG", "3201234567", "ASEP SUNANDAR", 17_000, "PERIODE JAN 2016");
        bill("PDAMPLB", "PLB77.1", "DEWI LESTARI", 21_000, "PERIODE JAN 2016");
        for (Kind k : kinds.values()) bill(k.code, "9900000000", "", 0, "");   // a new customer: no bill issued yet
        meters.put("14123456789", "BUDI SANTOSO");
        meters.put("14987654321", "SITI AMINAH");

        for (Kind k : kinds.values()) {
            Backend.command(k.cek, (a, f) -> cek(a, f, k, k.cek, false));
            Backend.command(k.pay, (a, f) -> pay(a, f, k));
        }
        Backend.command("CEKPLN", (a, f) -> cek(a, f, kinds.get("PLN"), "CEKPLN", true));   // Pascabayar's inquiry
        for (long n : TOKENS) Backend.command(token(n), (a, f) -> buyToken(a, f, n));

        Backend.http("hargappob", r -> r.agent() == null ? null : list(r, true, k -> map("n", k.name, "a", k.admin, "f", k.fee)));
        Backend.http("ppob", r -> r.agent() == null ? null : list(r, false, k -> map("k", k.cek, "n", k.name, "b", k.pay)));
        Backend.http("pdam", r -> r.agent() == null ? null : list(r, true, k -> map("k", k.cek, "n", k.name, "b", k.pay)));
        Backend.http("tkn", r -> {
            if (r.agent() == null) return null;
            Map<String, Object> m = map("jk", TOKENS.length);
            for (int i = 0; i < TOKENS.length; i++)
                m.put(String.valueOf(i + 1), map("n", "Token PLN " + rp(TOKENS[i]) + " (Rp " + rp(TOKENS[i] + TOKEN_ADMIN) + ")", "k", token(TOKENS[i])));
            return json(m);
        });
    }

    static void pasca(String code, String name, long admin, long fee, char shape) {
        kind(new Kind(code, name, "PASCA." + code, "PASCA.BYR" + code, admin, fee, shape));
    }

    static void kind(Kind k) { kinds.put(k.code, k); }

    static void bill(String code, String id, String name, long amount, String detail) {
        bills.put(code + "/" + id.toUpperCase(), new Bill(kinds.get(code), id, name, amount, detail));
    }

    static String token(long n) { return "PLN" + n / 1000; }

    /** {"jk":N,"1":{..},..} over the kinds: all of them (hargappob), only PDAMs (pdam) or the others (ppob). */
    static String list(Backend.Req r, boolean withPdam, java.util.function.Function<Kind, Map<String, Object>> row) {
        Map<String, Object> items = map();
        boolean pdamOnly = r.get("h").equals("pdam");
        for (Kind k : kinds.values())
            if (pdamOnly ? k.pdam() : withPdam || !k.pdam()) items.put(String.valueOf(items.size() + 1), row.apply(k));
        Map<String, Object> m = map("jk", items.size());
        m.putAll(items);
        return json(m);
    }

    /** f = command words, then id.PIN[.hp]: {id, pin, hp}. The id may hold dots (PDAM ids are free text). */
    static String[] args(String[] f, int from) {
        int n = f.length;
        if (n - from < 2) return null;
        boolean hp = n - from >= 3 && f[n - 1].trim().matches("0[0-9]{7,}");
        int pin = hp ? n - 2 : n - 1;
        return new String[] { String.join(".", Arrays.copyOfRange(f, from, pin)).trim(), f[pin].trim(), hp ? f[n - 1].trim() : "" };
    }

    /** Inquiry: the customer's open bill in the '/'-separated shape of its screen, or CEK GAGAL. */
    static String cek(Agent a, String[] f, Kind k, String cmd, boolean pln) {
        String[] x = args(f, cmd.split("\\.").length);
        if (x == null) return "CEK GAGAL, FORMAT " + cmd + ".IDPEL.PIN";
        if (!x[1].equals(a.pin)) return "CEK GAGAL, PIN " + a.kode + " SALAH";
        Bill b = bills.get(k.code + "/" + x[0].toUpperCase());
        if (b == null) return "CEK GAGAL, ID PELANGGAN " + x[0] + " TIDAK DITEMUKAN UNTUK " + k.name;
        if (b.paid) return "CEK GAGAL, TAGIHAN " + k.name + " " + b.id + " SUDAH LUNAS";
        if (b.amount == 0) return cmd + "." + b.id + " TAGIHAN " + k.name + " BELUM TERBIT, SILAKAN CEK KEMBALI BULAN DEPAN";
        String head = cmd + "." + b.id + (x[2].isEmpty() ? "" : "." + x[2]) + " SUKSES";
        String tail = "TAGIHAN RP " + rp(b.total()) + ", MODAL " + rp(b.total() - k.fee) + ", FEE " + rp(k.fee)
                + ", FORMAT " + k.pay + "." + b.id + ".PIN. SALDO RP " + rp(a.saldo);
        if (pln) return head + " SN=" + b.name + ", " + b.detail + ", " + tail;        // Pascabayar shows all after SN=
        if (k.shape == 'A') return head + "/N:" + b.name + ". " + tail;
        return head + "/N:" + b.name + "/" + b.detail + (k.shape == 'T' ? "/" : " . ") + tail;
    }

    /** Payment: charges the bill less the agent's fee to the balance; SUKSES or GAGAL, always with SALDO. */
    static String pay(Agent a, String[] f, Kind k) throws InterruptedException {
        Thread.sleep(2_000);   // the biller takes a moment (longer than the app's 1 s poll, as a real one does)
        String[] x = args(f, k.pay.split("\\.").length);
        if (x == null) return k.pay + " GAGAL, FORMAT " + k.pay + ".IDPEL.PIN. SALDO RP " + rp(a.saldo);
        String head = k.pay + "." + x[0] + (x[2].isEmpty() ? "" : "." + x[2]);
        Bill b = bills.get(k.code + "/" + x[0].toUpperCase());
        String why = !x[1].equals(a.pin) ? "PIN " + a.kode + " SALAH"
                : b == null ? "ID PELANGGAN " + x[0] + " TIDAK DITEMUKAN"
                : b.paid ? "TAGIHAN SUDAH LUNAS"
                : a.saldo < b.total() - k.fee ? "SALDO TIDAK CUKUP, PERLU RP " + rp(b.total() - k.fee) : null;
        if (why != null) return head + " GAGAL, " + why + ". SALDO RP " + rp(a.saldo);
        b.paid = true;
        Data.record(a, k.name + " " + b.id + " " + b.name + " SUKSES", b.total() - k.fee);
        return head + " SUKSES, " + k.name + " " + b.name + " LUNAS RP " + rp(b.total()) + ", REF " + ref(a, b.id)
                + ". SALDO RP " + rp(a.saldo);
    }

    /** PLN<n>.<meter>.PIN[.hp]: a prepaid token for a known meter, charged at n + admin. */
    static String buyToken(Agent a, String[] f, long n) {
        String[] x = args(f, 1);
        String code = token(n);
        if (x == null) return code + " GAGAL, FORMAT " + code + ".IDPEL.PIN. SALDO RP " + rp(a.saldo);
        String head = code + "." + x[0] + (x[2].isEmpty() ? "" : "." + x[2]);
        String owner = meters.get(x[0]);
        String why = !x[1].equals(a.pin) ? "PIN " + a.kode + " SALAH"
                : owner == null ? "ID PELANGGAN " + x[0] + " TIDAK DITEMUKAN"
                : a.saldo < n + TOKEN_ADMIN ? "SALDO TIDAK CUKUP, PERLU RP " + rp(n + TOKEN_ADMIN) : null;
        if (why != null) return head + " GAGAL, " + why + ". SALDO RP " + rp(a.saldo);
        Data.record(a, "TOKEN PLN " + rp(n) + " " + x[0] + " SUKSES", n + TOKEN_ADMIN);
        String t = ref(a, x[0]) + ref(a, code);
        return head + " SUKSES, TOKEN " + t.replaceAll("(\\d{4})(?=\\d)", "$1-") + " A/N " + owner
                + ". SALDO RP " + rp(a.saldo);
    }

    /** A 10-digit reference from the agent's transaction count and the id. */
    static String ref(Agent a, String id) {
        return String.format("%010d", Math.floorMod((long) (a.kode + a.trx.size() + id).hashCode(), 10_000_000_000L));
    }
}
