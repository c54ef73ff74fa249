// Backend stand-in, collective-payment area (test fixture, not app code): kolektif groups of customers'
// bills and scheduled payments (terjadwal). HTTP pulsa.php h=pasca (products), h=kolektif (groups),
// h=kolektif_detail (a group's bills), h=terjadwal (schedules); center KOLEKTIF.ADD/DEL, TERJADWAL.ADD/
// DEL/STATUS, and the PASCA.<code> check / PASCA.BYR<code> pay of kolektif's own product codes only
// (PLNPASCA, TELKOMPASCA, PDAMPLB; the bills area has its own PASCA.<code> words).
// Shapes: ../shared/notes/kereta_kolter_lain.md part B.
package backend;

import static backend.Backend.json;
import static backend.Backend.map;
import static backend.Backend.rp;

import backend.Data.Agent;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Collective {
    private Collective() {}

    /** One customer's bill of a kolektif product. */
    static final class Bill {
        final String product, idpel, name;
        final long amount;
        boolean paid;
        Bill(String product, String idpel, String name, long amount) {
            this.product = product; this.idpel = idpel; this.name = name; this.amount = amount;
        }
        String format() { return product + "." + idpel + "."; }
    }

    static final class Group {
        final int id;
        final String name;
        final List<Bill> bills = new ArrayList<>();
        Group(int id, String name) { this.id = id; this.name = name; }
    }

    static final class Schedule {
        final int id;
        final Bill bill;
        final LocalDateTime time;
        boolean active = true;
        Schedule(int id, Bill bill, LocalDateTime time) { this.id = id; this.bill = bill; this.time = time; }
    }

    static final Map<String, String> PRODUCTS = new LinkedHashMap<>();   // code -> name
    static final Map<String, Bill> BILLS = new LinkedHashMap<>();         // "code.idpel" -> bill
    static final long ADM = 2_500;
    static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    static int nextId = 1;

    static void register() {
        PRODUCTS.put("PLNPASCA", "PLN Pascabayar");
        PRODUCTS.put("TELKOMPASCA", "Telkom");
        PRODUCTS.put("PDAMPLB", "PDAM Palembang");
        bill("PLNPASCA", "532100000001", "BUDI HARTONO", 150_000);
        bill("PLNPASCA", "532100000002", "SARI DEWI", 87_500);
        bill("PLNPASCA", "532100000003", "AGUS PRIYONO", 210_000);
        bill("TELKOMPASCA", "0227770001", "TOKO MAJU", 120_000);
        bill("TELKOMPASCA", "0227770002", "RINA WATI", 95_000);
        bill("PDAMPLB", "PLB0012", "HASAN BASRI", 64_000);

        Agent a = Data.agent("K0077", "081277770077", "7777", "RINA", "user77", "pass77");   // kolektif's agent
        a.saldo = 500_000;
        group(a, "KANTOR").bills.addAll(Arrays.asList(BILLS.get("PLNPASCA.532100000001"), BILLS.get("TELKOMPASCA.0227770001")));
        group(a, "RUMAH").bills.add(BILLS.get("PLNPASCA.532100000002"));
        group(a, "GUDANG").bills.add(BILLS.get("PDAMPLB.PLB0012"));
        group(a, "KOSONG");                                                  // a group whose bills were all taken out
        LocalDateTime month = LocalDateTime.now().plusMonths(1).withDayOfMonth(1).withSecond(0).withNano(0);
        schedules(a).add(new Schedule(nextId++, BILLS.get("PLNPASCA.532100000001"), month.withHour(13).withMinute(0)));
        Schedule s = new Schedule(nextId++, BILLS.get("TELKOMPASCA.0227770001"), month.plusDays(4).withHour(9).withMinute(30));
        s.active = false;
        schedules(a).add(s);

        Backend.http("pasca", r -> r.agent() == null ? null : products());  // an agent it does not know: 404
        Backend.http("kolektif", Collective::groupList);
        Backend.http("kolektif_detail", Collective::groupDetail);
        Backend.http("terjadwal", Collective::scheduleList);
        Backend.command("KOLEKTIF", Collective::kolektif);
        Backend.command("TERJADWAL", Collective::terjadwal);
        for (String code : PRODUCTS.keySet()) {
            Backend.command("PASCA." + code, Collective::pasca);
            Backend.command("PASCA.BYR" + code, Collective::pasca);
        }
    }

    static void bill(String product, String idpel, String name, long amount) {
        BILLS.put(product + "." + idpel, new Bill(product, idpel, name, amount));
    }

    @SuppressWarnings("unchecked")
    static List<Group> groups(Agent a) { return (List<Group>) a.extra.computeIfAbsent("kolektif", k -> new ArrayList<Group>()); }

    @SuppressWarnings("unchecked")
    static List<Schedule> schedules(Agent a) { return (List<Schedule>) a.extra.computeIfAbsent("terjadwal", k -> new ArrayList<Schedule>()); }

    static Group findGroup(Agent a, String name) {
        for (Group g : groups(a)) if (g.name.equalsIgnoreCase(name)) return g;
        return null;
    }

    static Group group(Agent a, String name) {
        Group g = findGroup(a, name);
        if (g == null) groups(a).add(g = new Group(nextId++, name));
        return g;
    }

    static String join(String[] f, int from, int to) { return String.join(".", Arrays.copyOfRange(f, from, to)); }

    /** Index of the first kolektif product code in f[from..length-3] (an id and the PIN follow it), or -1. */
    static int productAt(String[] f, int from) {
        for (int i = from; i <= f.length - 3; i++) if (PRODUCTS.containsKey(f[i].toUpperCase())) return i;
        return -1;
    }

    // ---- HTTP ----

    /** pasca: {"jk":N,"1":{"b":code,"n":name},...} */
    static String products() {
        Map<String, Object> m = map("jk", PRODUCTS.size());
        for (Map.Entry<String, String> e : PRODUCTS.entrySet()) m.put(String.valueOf(m.size()), map("b", e.getKey(), "n", e.getValue()));
        return json(m);
    }

    /** kolektif: group|id|bills<br/> per group of the agent k. */
    static String groupList(Backend.Req r) {
        StringBuilder b = new StringBuilder();
        if (r.agent() != null) for (Group g : groups(r.agent())) b.append(g.name).append('|').append(g.id).append('|').append(g.bills.size()).append("<br/>");
        return b.toString();
    }

    /** kolektif_detail: product|idpel|ket|format<br/> per bill of group id (empty body: none). */
    static String groupDetail(Backend.Req r) {
        StringBuilder b = new StringBuilder();
        if (r.agent() != null) for (Group g : groups(r.agent())) {
            if (!String.valueOf(g.id).equals(r.get("id"))) continue;
            for (Bill x : g.bills) b.append(PRODUCTS.get(x.product)).append('|').append(x.idpel).append('|')
                    .append(x.paid ? "LUNAS" : "BELUM BAYAR").append('|').append(x.format()).append("<br/>");
        }
        return b.toString();
    }

    /** terjadwal: product|idpel|time|status|code---delete prefix---status prefix<br/> (code 1 active, 2 not). */
    static String scheduleList(Backend.Req r) {
        StringBuilder b = new StringBuilder();
        if (r.agent() != null) for (Schedule s : schedules(r.agent())) {
            b.append(PRODUCTS.get(s.bill.product)).append('|').append(s.bill.idpel).append('|').append(s.time.format(SHOWN))
                    .append('|').append(s.active ? "AKTIF" : "NONAKTIF").append('|').append(s.active ? 1 : 2)
                    .append("---TERJADWAL.DEL.").append(s.id).append(".---TERJADWAL.STATUS.").append(s.id).append(".<br/>");
        }
        return b.toString();
    }

    // ---- center ----

    /** KOLEKTIF.ADD.<group>.<code>.<idpel>.<PIN>, KOLEKTIF.DEL.<group>.<PIN>, KOLEKTIF.DEL.<group>.<code>.<idpel>.<PIN> */
    static String kolektif(Agent a, String[] f) {
        String op = f.length > 1 ? f[1].toUpperCase() : "";
        String what = (op.equals("ADD") ? "TAMBAH" : op.equals("DEL") ? "HAPUS" : op) + " KOLEKTIF";
        if (f.length < 4 || !op.equals("ADD") && !op.equals("DEL")) return what + " GAGAL DIPROSES, FORMAT SALAH";
        if (!f[f.length - 1].equals(a.pin)) return what + " GAGAL DIPROSES, PIN SALAH";
        int i = productAt(f, 3);
        if (op.equals("DEL") && (i < 0 || findGroup(a, join(f, 2, i)) == null)) {       // a whole group
            Group g = findGroup(a, join(f, 2, f.length - 1));
            if (g == null) return what + " " + join(f, 2, f.length - 1) + " GAGAL DIPROSES, TIDAK DITEMUKAN";
            groups(a).remove(g);
            return what + " " + g.name + " BERHASIL DIPROSES, " + g.bills.size() + " TAGIHAN";
        }
        if (i < 0) return what + " GAGAL DIPROSES, FORMAT SALAH";
        String name = join(f, 2, i).trim(), code = f[i].toUpperCase(), idpel = join(f, i + 1, f.length - 1);
        what += " " + name + " " + code + " " + idpel;
        Bill b = BILLS.get(code + "." + idpel);
        Group g = findGroup(a, name);
        if (op.equals("DEL")) {
            if (b == null || !g.bills.remove(b)) return what + " GAGAL DIPROSES, TIDAK ADA DI KOLEKTIF";
            return what + " BERHASIL DIPROSES";
        }
        if (!name.matches("[A-Za-z0-9 _-]+")) return what + " GAGAL DIPROSES, NAMA KOLEKTIF HANYA HURUF DAN ANGKA";  // it is listed with , and |
        if (b == null) return what + " GAGAL DIPROSES, ID PELANGGAN TIDAK DITEMUKAN";
        if (g != null && g.bills.contains(b)) return what + " GAGAL DIPROSES, SUDAH ADA DI KOLEKTIF";
        group(a, name).bills.add(b);
        return what + " BERHASIL DIPROSES" + (g == null ? ", KOLEKTIF BARU" : "");
    }

    /** PASCA.<code>.<idpel>.<PIN> (check) and PASCA.BYR<code>.<idpel>.<PIN> (pay) of kolektif's products. */
    static String pasca(Agent a, String[] f) {
        String code = f[1].trim().toUpperCase();
        boolean pay = !PRODUCTS.containsKey(code);                  // BYR<code>
        if (pay) code = code.substring(3);
        if (f.length < 4) return "TRANSAKSI PASCA." + f[1] + " GAGAL DIPROSES, FORMAT SALAH";
        String idpel = join(f, 2, f.length - 1);
        Bill b = BILLS.get(code + "." + idpel);
        // a reply names the id before " FORMAT BAYAR" or ">", where the kolektif screen cuts its text (a paid bill's refusal has neither)
        String head = pay ? "PASCA.BYR" + code + " " + idpel : "ID PEL " + idpel;
        if (!f[f.length - 1].equals(a.pin)) return head + " GAGAL DIPROSES, PIN SALAH >";
        if (b == null) return head + " GAGAL DIPROSES, ID PELANGGAN TIDAK DITEMUKAN >";
        head += " A/N " + b.name;
        if (b.paid) return head + " GAGAL DIPROSES, TAGIHAN SUDAH LUNAS";
        long total = b.amount + ADM;
        if (!pay) return head + " TAGIHAN RP " + rp(b.amount) + " ADM RP " + rp(ADM) + " TOTAL RP " + rp(total)
                + " CEK BERHASIL DIPROSES FORMAT BAYAR PASCA.BYR" + b.format() + "PIN";
        if (a.saldo < total) return head + " RP " + rp(total) + " GAGAL DIPROSES, SALDO TIDAK CUKUP >";
        Data.record(a, "BAYAR " + code + " " + idpel + " A/N " + b.name, total);
        b.paid = true;
        return head + " RP " + rp(total) + " LUNAS BERHASIL DIPROSES SN " + String.format("%08d", a.trx.size())
                + " > SALDO RP " + rp(a.saldo);
    }

    /** TERJADWAL.ADD.<code>.<idpel>.<yyyyMMddHHmm>.<PIN>, TERJADWAL.DEL.<id>.<PIN>, TERJADWAL.STATUS.<id>.<1|2>.<PIN> */
    static String terjadwal(Agent a, String[] f) {
        String op = f.length > 1 ? f[1].toUpperCase() : "";
        if (f.length < 4 || !Arrays.asList("ADD", "DEL", "STATUS").contains(op)) return "TERJADWAL " + op + " GAGAL DIPROSES, FORMAT SALAH";
        String pinError = f[f.length - 1].equals(a.pin) ? null : " GAGAL DIPROSES, PIN SALAH";
        if (op.equals("ADD")) {
            String code = f[2].toUpperCase(), idpel = f.length > 5 ? join(f, 3, f.length - 2) : "", time = f[f.length - 2];
            String what = "TAMBAH TERJADWAL " + code + " " + idpel;
            if (pinError != null) return what + pinError;
            Bill b = BILLS.get(code + "." + idpel);
            if (b == null) return what + " GAGAL DIPROSES, ID PELANGGAN TIDAK DITEMUKAN";
            LocalDateTime t;
            try { t = LocalDateTime.parse(time, SENT); } catch (Exception e) { return what + " GAGAL DIPROSES, WAKTU " + time + " SALAH"; }
            if (t.isBefore(LocalDateTime.now())) return what + " " + t.format(SHOWN) + " GAGAL DIPROSES, WAKTU SUDAH LEWAT";
            for (Schedule s : schedules(a)) if (s.bill == b) return what + " GAGAL DIPROSES, SUDAH TERJADWAL " + s.time.format(SHOWN);
            schedules(a).add(new Schedule(nextId++, b, t));
            return what + " " + t.format(SHOWN) + " BERHASIL DIPROSES";
        }
        Schedule s = null;
        for (Schedule x : schedules(a)) if (String.valueOf(x.id).equals(f[2])) s = x;
        String code = op.equals("DEL") ? "" : f[3];
        String what = (op.equals("DEL") ? "HAPUS" : code.equals("1") ? "AKTIFKAN" : code.equals("2") ? "NONAKTIFKAN" : "STATUS " + code)
                + " TERJADWAL" + (s == null ? " " + f[2] : " " + s.bill.product + " " + s.bill.idpel);
        if (pinError != null) return what + pinError;
        if (s == null) return what + " GAGAL DIPROSES, TIDAK DITEMUKAN";
        if (op.equals("DEL")) schedules(a).remove(s);
        else if (code.equals("1") || code.equals("2")) s.active = code.equals("1");
        else return what + " GAGAL DIPROSES, STATUS HARUS 1 ATAU 2";
        return what + " BERHASIL DIPROSES";
    }
}
