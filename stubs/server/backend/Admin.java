// Backend stand-in, admin area (test fixture, not app code): the "Admin" (lain/**) jobs. HTTP pulsa.php
// h=rating; center commands TIKET (deposit ticket), TS/TARIK (transfer to / withdraw from a member),
// LISTMEMBER, DAFTARMEMBER, AKTIFASI (members), STATIKLAN, IKLAN#, CEKIKLAN (ad footer), ADR (complaints),
// STATTRXTGLTUJ, STATMUTTGL, REKTRXTGL (day reports). Shapes: ../shared/notes/kereta_kolter_lain.md part C.
// Agent K0009 is blocked (DIBLOKIR): the center refuses its SALDO (Core.saldo).
package backend;

import static backend.Backend.rp;

import backend.Data.Agent;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Admin {
    private Admin() {}

    private static final String[] BANKS = {"BCA 1234567890", "BNI 0987654321", "BRI 1122334455", "MANDIRI 5566778899"};
    private static final String IKLAN_AWAL = "Terima kasih, belanja di [namareseller]";
    private static final String STATUS = "admin.status", IKLAN = "admin.iklan", IKLAN_AKTIF = "admin.iklanaktif",
            MUTASI = "admin.mutasi", TIKET = "admin.tiket", KOMPLAIN = "admin.komplain";
    private static final DateTimeFormatter JAM = DateTimeFormatter.ofPattern("HH:mm"), TGL = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final Random RANDOM = new Random();

    /** A balance movement that is not a sale (transfer, withdrawal), for STATMUTTGL and REKTRXTGL. */
    static final class Mut {
        final LocalDateTime time = LocalDateTime.now();
        final String ket;
        final long amount;                                   // signed: + in, - out
        Mut(String ket, long amount) { this.ket = ket; this.amount = amount; }
    }

    static void register() {
        Data.agent("K0009", "081299990009", "9999", "JOKO", "user9", "pass9").extra.put(STATUS, "DIBLOKIR");
        Backend.http("rating", Admin::rating);
        Backend.command("TIKET", Admin::tiket);
        Backend.command("TS", (a, f) -> transfer(a, f, true));
        Backend.command("TARIK", (a, f) -> transfer(a, f, false));
        Backend.command("LISTMEMBER", Admin::listmember);
        Backend.command("DAFTARMEMBER", Admin::daftarmember);
        Backend.command("AKTIFASI", Admin::aktifasi);
        Backend.command("STATIKLAN", Admin::statiklan);
        Backend.command("IKLAN#", Admin::iklan);
        Backend.command("CEKIKLAN", Admin::cekiklan);
        Backend.command("ADR", Admin::adr);
        Backend.command("STATTRXTGLTUJ", Admin::stattrx);
        Backend.command("STATMUTTGL", Admin::statmut);
        Backend.command("REKTRXTGL", Admin::rekap);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Map<String, Object> m, String k) {
        return (List<T>) m.computeIfAbsent(k, x -> new ArrayList<T>());
    }

    private static boolean pin(Agent a, String[] f) { return f[f.length - 1].trim().equals(a.pin); }

    private static long amount(String s) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    static String status(Agent m) { return (String) m.extra.getOrDefault(STATUS, "AKTIF"); }

    private static long trxThisMonth(Agent a) {
        return a.trx.stream().filter(t -> t.time.getMonth() == LocalDate.now().getMonth() && t.time.getYear() == LocalDate.now().getYear()).count();
    }

    /** pulsa.php?h=rating&k=: one line RANK|KODE|NAMA|JML TRX per agent, most transactions this month first. */
    static String rating(Backend.Req r) {
        List<Agent> l = new ArrayList<>(Data.agents.values());
        l.sort(Comparator.comparingLong(Admin::trxThisMonth).reversed().thenComparing(x -> x.kode));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.size(); i++) {
            Agent x = l.get(i);
            b.append(i == 0 ? "" : "\n").append(i + 1).append('|').append(x.kode).append('|').append(x.name).append('|').append(trxThisMonth(x));
        }
        return b.toString();
    }

    /** TIKET.<amount>.<pin> -> the amount plus a unique code to transfer, and one line per bank account. */
    static String tiket(Agent a, String[] f) {
        if (f.length != 3 || !pin(a, f)) return "TIKET GAGAL, PIN SALAH";
        long n = amount(f[1]);
        if (n < 10_000) return "TIKET GAGAL, MINIMAL RP 10.000, BUKAN " + f[1];
        List<Long> t = list(Data.extra, TIKET);
        long total = n + 101 + t.size() % 899;           // unique code: the app's user must transfer exactly this
        t.add(total);
        list(a.extra, TIKET).add(total);
        return "SLHKN TRANSFER RP." + rp(total) + " (NOMINAL HRS SAMA) KE:\n" + String.join(" A/N PT JAVAPAY\n", BANKS) + " A/N PT JAVAPAY";
    }

    /** The downline of a named by kode or phone number; null if none. */
    private static Agent member(Agent a, String s) {
        for (Agent m : Data.downline(a)) if (m.kode.equalsIgnoreCase(s.trim()) || m.phone.equals(Data.phone(s))) return m;
        return null;
    }

    private static void mutasi(Agent a, String ket, long n) { list(a.extra, MUTASI).add(new Mut(ket, n)); }

    /** TS|TARIK.<member kode or hp>.<amount>.<pin>: moves balance from the agent to its member or back. */
    static String transfer(Agent a, String[] f, boolean ts) {
        String what = ts ? "TRANSFER SALDO" : "TARIK SALDO";
        if (f.length != 4 || !pin(a, f)) return what + " GAGAL, PIN SALAH";
        Agent m = member(a, f[1]);
        if (m == null) return what + " GAGAL, " + f[1].toUpperCase() + " BUKAN MEMBER " + a.kode;
        if (!status(m).equals("AKTIF")) return what + " GAGAL, MEMBER " + m.kode + " BELUM AKTIF";
        long n = amount(f[2]);
        if (n <= 0) return what + " GAGAL, JUMLAH " + f[2] + " SALAH";
        Agent from = ts ? a : m, to = ts ? m : a;
        if (from.saldo < n) return what + " " + m.kode + " GAGAL, SALDO " + from.kode + " TIDAK CUKUP: RP " + rp(from.saldo);
        from.saldo -= n;
        to.saldo += n;
        mutasi(from, (ts ? "TRANSFER KE " : "DITARIK OLEH ") + to.kode, -n);
        mutasi(to, (ts ? "TRANSFER DARI " : "TARIK DARI ") + from.kode, n);
        return what + " RP " + rp(n) + (ts ? " KE " : " DARI ") + m.kode + " " + m.name + " BERHASIL, SALDO ANDA RP " + rp(a.saldo);
    }

    /** LISTMEMBER.<pin> -> LISTMEMBER, then KODE|NAMA|HP|STATUS per member; CEK GAGAL, <reason>. */
    static String listmember(Agent a, String[] f) {
        if (f.length != 2 || !pin(a, f)) return "CEK GAGAL, PIN SALAH";
        List<Agent> l = Data.downline(a);
        if (l.isEmpty()) return "CEK GAGAL, TIDAK ADA MEMBER";
        StringBuilder b = new StringBuilder("LISTMEMBER");
        for (Agent m : l) b.append('\n').append(m.kode).append('|').append(m.name).append('|').append(m.phone).append('|').append(status(m));
        return b.toString();
    }

    /** DAFTARMEMBER.<nama>.<hp>.<pin>: a new downline member, NONAKTIF until AKTIFASI. */
    static String daftarmember(Agent a, String[] f) {
        if (f.length != 4) return "REGISTRASI MEMBER GAGAL, FORMAT DAFTARMEMBER.NAMA.HP.PIN";
        String nama = f[1].trim().toUpperCase(), hp = Data.phone(f[2]), head = "REGISTRASI MEMBER " + nama + " " + hp;
        if (!pin(a, f)) return head + " GAGAL, PIN SALAH";
        if (nama.isEmpty() || hp.length() < 10) return head + " GAGAL, NAMA ATAU NOMOR HP SALAH";
        for (Agent x : Data.agents.values()) if (x.phone.equals(hp)) return head + " GAGAL, NOMOR HP SUDAH TERDAFTAR";
        int i = Data.agents.size();
        while (Data.byKode(String.format("K%04d", ++i)) != null) { }
        String kode = String.format("K%04d", i);
        Agent m = Data.agent(kode, hp, String.format("%04d", RANDOM.nextInt(10_000)), nama, kode.toLowerCase(),
                String.format("%05d", RANDOM.nextInt(100_000)) + "JM8");    // JM8: the app asks for a new one
        m.upline = a.kode;
        m.extra.put(STATUS, "NONAKTIF");
        return head + " BERHASIL, KODE MEMBER " + kode;
    }

    /** AKTIFASI.<kode>.<pin>: activates a member (its chat account is made then). */
    static String aktifasi(Agent a, String[] f) throws Exception {
        String kode = f.length > 1 ? f[1].trim().toUpperCase() : "", head = "AKTIFASI MEMBER " + kode;
        if (f.length != 3 || !pin(a, f)) return head + " GAGAL, PIN SALAH";
        Agent m = Data.byKode(kode);
        if (m == null || !a.kode.equals(m.upline)) return head + " GAGAL, KODE MEMBER TIDAK DITEMUKAN";
        if (status(m).equals("AKTIF")) return head + " GAGAL, MEMBER SUDAH AKTIF";
        if (!Backend.setPassword(m.user, Data.AGENT_DOMAIN, m.pass)) return head + " GAGAL, AKUN TIDAK DAPAT DIBUAT";
        m.extra.put(STATUS, "AKTIF");
        return head + " BERHASIL, PIN DAN PASSWORD DIKIRIM VIA SMS KE " + m.phone;
    }

    private static String iklanText(Agent a) { return (String) a.extra.getOrDefault(IKLAN, IKLAN_AWAL); }

    /** STATIKLAN.AKTIF|NONAKTIF: the ad footer on transaction replies on or off. */
    static String statiklan(Agent a, String[] f) {
        String s = f.length > 1 ? f[1].trim().toUpperCase() : "";
        if (!s.equals("AKTIF") && !s.equals("NONAKTIF")) return "STATUS IKLAN GAGAL, " + s + " BUKAN AKTIF/NONAKTIF";
        a.extra.put(IKLAN_AKTIF, s.equals("AKTIF"));
        return "IKLAN " + a.kode + " SEKARANG " + s;
    }

    /** IKLAN#<text> sets the ad text (placeholders kept), IKLAN# alone resets it. */
    static String iklan(Agent a, String[] f) {
        String t = f.length > 1 ? f[1].trim() : "";
        if (t.length() > 159) return "EDIT IKLAN GAGAL, MAKSIMAL 159 KARAKTER, BUKAN " + t.length();
        if (t.isEmpty()) a.extra.remove(IKLAN);
        else a.extra.put(IKLAN, t);
        return "IKLAN " + a.kode + (t.isEmpty() ? " DIRESET: " : " DISIMPAN: ") + iklanText(a);
    }

    /** CEKIKLAN -> "Cek iklan sukses, <text>" (this prefix keeps the text's case in the app). */
    static String cekiklan(Agent a, String[] f) {
        return "Cek iklan sukses, " + iklanText(a) + ((Boolean) a.extra.getOrDefault(IKLAN_AKTIF, true) ? "" : " (nonaktif)");
    }

    /** ADR.<text>: a complaint; a transaction or deposit complaint is checked against the agent's data. */
    static String adr(Agent a, String[] f) {
        String t = String.join(".", Arrays.copyOfRange(f, 1, f.length)).trim(), cek = "";
        if (t.isEmpty()) return "KOMPLAIN GAGAL, ISI KOMPLAIN KOSONG";
        List<String> l = list(Data.extra, KOMPLAIN);
        l.add(a.kode + ": " + t);
        String[] w = t.split(" ");
        if (w[0].equals("Trx") && w.length > 1) {              // Trx <nominal>.<tujuan> tgl ...
            String tuj = w[1].substring(w[1].indexOf('.') + 1);
            cek = a.trx.stream().filter(x -> x.text.contains(tuj)).map(x -> x.text).reduce((x, y) -> y).orElse("TRANSAKSI KE " + tuj + " TIDAK DITEMUKAN");
        } else if (w[0].equals("Deposit") && t.contains(" sejumlah ")) {   // Deposit <BANK> a/n <nama> sejumlah <1.234> ...
            long n = amount(t.split(" sejumlah ")[1].split(" ")[0].replace(".", ""));
            cek = list(a.extra, TIKET).contains(n) ? "TIKET DEPOSIT RP " + rp(n) + " DITEMUKAN" : "TIDAK ADA TIKET DEPOSIT RP " + rp(n);
        }
        return "KOMPLAIN NO " + l.size() + " DARI " + a.kode + " KAMI TERIMA, " + (cek.isEmpty() ? "" : cek + ", ") + "CS AKAN MENGHUBUNGI ANDA";
    }

    /** f[1] = day of this month (up to today), else null. */
    private static LocalDate day(String[] f) {
        LocalDate now = LocalDate.now();
        int d = f.length > 1 ? (int) amount(f[1]) : -1;
        return d >= 1 && d <= now.getDayOfMonth() ? now.withDayOfMonth(d) : null;
    }

    /** STATTRXTGLTUJ.<day>[.<tujuan>] -> the command, PRODUK|TUJUAN|HARGA|JAM|STATUS|SN per sale, SELESAI. */
    static String stattrx(Agent a, String[] f) {
        LocalDate d = day(f);
        if (d == null) return "CEK GAGAL, TANGGAL " + (f.length > 1 ? f[1] : "") + " SALAH";
        String tuj = f.length > 2 ? f[2].trim().toUpperCase() : "";
        StringBuilder b = new StringBuilder();
        for (Data.Trx t : a.trx) {
            if (!t.time.toLocalDate().equals(d) || !t.text.toUpperCase().contains(tuj)) continue;
            String no = Arrays.stream(t.text.split(" ")).filter(w -> w.matches("[0-9]{6,}")).findFirst().orElse("-");
            String produk = no.equals("-") ? t.text : t.text.substring(0, t.text.indexOf(no)).replaceAll(" KE $", "").trim();
            b.append('\n').append(produk).append('|').append(no).append('|').append(rp(t.amount)).append('|').append(t.time.format(JAM))
                    .append('|').append(t.text.contains("GAGAL") ? "GAGAL" : "SUKSES").append('|').append(t.time.format(DateTimeFormatter.ofPattern("yyMMddHHmmss")));
        }
        if (b.length() == 0) return "CEK GAGAL, TIDAK ADA TRANSAKSI" + (tuj.isEmpty() ? "" : " KE " + tuj) + " TGL " + d.format(TGL);
        return String.join(".", f) + b + "\nSELESAI";
    }

    /** STATMUTTGL.<day> -> the command, JAM|KETERANGAN|JUMLAH per movement, SELESAI. */
    static String statmut(Agent a, String[] f) {
        LocalDate d = day(f);
        if (d == null) return "CEK GAGAL, TANGGAL " + (f.length > 1 ? f[1] : "") + " SALAH";
        StringBuilder b = new StringBuilder();
        for (Data.Trx t : a.trx) if (t.time.toLocalDate().equals(d)) b.append('\n').append(t.time.format(JAM)).append("|TRX ").append(t.text).append("|-").append(rp(t.amount));
        List<Mut> own = list(a.extra, MUTASI);
        for (Mut m : own) if (m.time.toLocalDate().equals(d)) b.append('\n').append(m.time.format(JAM)).append('|').append(m.ket).append('|').append(rp(m.amount));
        if (b.length() == 0) return "CEK GAGAL, TIDAK ADA MUTASI TGL " + d.format(TGL);
        return "STATMUTTGL." + f[1] + b + "\nSALDO AKHIR|" + rp(a.saldo) + "\nSELESAI";
    }

    /** REKTRXTGL.<day> -> the command, then KETERANGAN|TRX|MUTASI per kind of movement and the total. */
    static String rekap(Agent a, String[] f) {
        LocalDate d = day(f);
        if (d == null) return "REKTRXTGL CEK GAGAL, TANGGAL " + (f.length > 1 ? f[1] : "") + " SALAH";
        Map<String, long[]> g = new LinkedHashMap<>();
        for (Data.Trx t : a.trx) if (t.time.toLocalDate().equals(d)) add(g, t.text.split(" ")[0], -t.amount);
        List<Mut> own = list(a.extra, MUTASI);
        for (Mut m : own) if (m.time.toLocalDate().equals(d)) add(g, m.ket.split(" ")[0], m.amount);
        StringBuilder b = new StringBuilder("REKTRXTGL." + f[1]);
        long n = 0, sum = 0;
        for (Map.Entry<String, long[]> e : g.entrySet()) {
            b.append('\n').append(e.getKey()).append('|').append(e.getValue()[0]).append('|').append(rp(e.getValue()[1]));
            n += e.getValue()[0];
            sum += e.getValue()[1];
        }
        return b.append("\nTOTAL|").append(n).append('|').append(rp(sum)).toString();
    }

    private static void add(Map<String, long[]> g, String k, long v) {
        long[] x = g.computeIfAbsent(k, y -> new long[2]);
        x[0]++;
        x[1] += v;
    }
}
