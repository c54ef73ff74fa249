// Backend stand-in, trains area (test fixture, not app code): the /tiketka/* answers (getJadwal, getDetail,
// getKontak, getBooking, getChange_seat, getHistori, getHistori_booking) and the center's PASCA.BYRKAI
// payment. It keeps its trains with their seat maps and prices, the search sessions, the bookings it made
// and each agent's saved passengers, and answers from them. Shapes: ../shared/notes/kereta_kolter_lain.md
// part A and the Stasiun contract (getJadwal). Every HTTP body is one line except getKontak's records.
package backend;

import static backend.Backend.json;
import static backend.Backend.map;
import static backend.Backend.rp;

import backend.Data.Agent;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Trains {
    private Trains() {}

    static final int BAYAR_DETIK = 180;              // a booking waits this long for its payment
    static final int GERBONG = 2, BARIS = 3;         // every train: 2 carriages of 3 rows "A B | C D"
    static final String KOLOM = "ABCD";
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** A train on one route; its seats per travel date: "" free, "-" sold elsewhere, else a booking's kode. */
    static final class Kereta {
        final String no, nama, kelas, sub, kode, dari, ke, jb, jt;
        final long hargaDewasa, hargaBayi, fee;
        final int terjual;                           // seats sold to others on every date
        final Map<String, String[][]> kursi = new HashMap<>();
        Kereta(String no, String nama, String kelas, String sub, String kode, String dari, String ke, String jb, String jt,
               long hargaDewasa, long hargaBayi, long fee, int terjual) {
            this.no = no; this.nama = nama; this.kelas = kelas; this.sub = sub; this.kode = kode; this.dari = dari;
            this.ke = ke; this.jb = jb; this.jt = jt; this.hargaDewasa = hargaDewasa; this.hargaBayi = hargaBayi;
            this.fee = fee; this.terjual = terjual;
        }
        String[][] kursi(String tanggal) {
            return kursi.computeIfAbsent(tanggal, t -> {
                String[][] g = new String[GERBONG][BARIS * 4];
                for (int i = 0; i < GERBONG * BARIS * 4; i++) g[i / (BARIS * 4)][i % (BARIS * 4)] = i < terjual ? "-" : "";
                return g;
            });
        }
        int kosong(String tanggal) {
            int n = 0;
            for (String[] g : kursi(tanggal)) for (String s : g) if (s.isEmpty()) n++;
            return n;
        }
    }

    /** A schedule search: what was asked and, after getDetail, the trains chosen. */
    static final class Sesi {
        final String id, agen, dari, ke, tanggalB, tanggalK;
        final int perjalanan, dewasa, bayi;
        Kereta pergi, pulang;
        String pesanan;                              // the booking made with it
        Sesi(String id, String agen, String dari, String ke, String tanggalB, String tanggalK, int perjalanan, int dewasa, int bayi) {
            this.id = id; this.agen = agen; this.dari = dari; this.ke = ke; this.tanggalB = tanggalB;
            this.tanggalK = tanggalK; this.perjalanan = perjalanan; this.dewasa = dewasa; this.bayi = bayi;
        }
    }

    /** One leg of a booking: its train and date, booking code, the carriage (1-based) and adults' seats. */
    static final class Trip {
        final Kereta k; final String tanggal, bc;
        int gerbong; String[] kursi;
        Trip(Kereta k, String tanggal, String bc) { this.k = k; this.tanggal = tanggal; this.bc = bc; }
    }

    static final class Pesanan {
        final String kode, agen, sesi, dari, ke;
        final int dewasa, bayi;
        final LocalDateTime waktu = LocalDateTime.now();
        final List<Trip> trip = new ArrayList<>();
        final List<String[]> penumpang = new ArrayList<>();   // {type, nama, identitas, hp, tanggal yyyy-MM-dd}
        boolean lunas;
        Pesanan(String kode, Sesi s) {
            this.kode = kode; this.agen = s.agen; this.sesi = s.id; this.dari = s.dari; this.ke = s.ke;
            this.dewasa = s.dewasa; this.bayi = s.bayi;
        }
        long sisaDetik() { return BAYAR_DETIK - java.time.Duration.between(waktu, LocalDateTime.now()).getSeconds(); }
        boolean expired() { return !lunas && sisaDetik() <= 0; }
        long total() {
            long t = 0;
            for (Trip p : trip) t += dewasa * p.k.hargaDewasa + bayi * p.k.hargaBayi + p.k.fee;
            return t;
        }
        String status() { return lunas ? "LUNAS" : expired() ? "EXPIRED" : "BELUM BAYAR"; }
    }

    static final Map<String, String> STASIUN = new LinkedHashMap<>();
    static final List<Kereta> KERETA = new ArrayList<>();
    static final Map<String, Sesi> SESI = new HashMap<>();
    static final Map<String, Pesanan> PESANAN = new LinkedHashMap<>();
    static final Map<String, List<String[]>> KONTAK = new HashMap<>();   // agent -> {type, nama, identitas, hp, dob dd-MM-yyyy}

    static void register() {
        STASIUN.put("BD", "BANDUNG");
        STASIUN.put("GMR", "GAMBIR");
        KERETA.add(new Kereta("20", "ARGO PARAHYANGAN", "EKSEKUTIF", "A", "EKS", "BD", "GMR", "05:00", "08:10", 150_000, 0, 7_500, 3));
        KERETA.add(new Kereta("22", "ARGO PARAHYANGAN", "EKONOMI", "C", "EKO", "BD", "GMR", "09:15", "12:25", 90_000, 0, 5_000, 24));
        KERETA.add(new Kereta("19", "ARGO PARAHYANGAN", "EKSEKUTIF", "A", "EKS", "GMR", "BD", "17:00", "20:05", 150_000, 0, 7_500, 0));
        KERETA.add(new Kereta("21", "ARGO PARAHYANGAN", "EKONOMI", "C", "EKO", "GMR", "BD", "13:00", "16:10", 90_000, 0, 5_000, 6));
        List<String[]> k = new ArrayList<>();
        k.add(new String[]{"adult", "BUDI SANTOSO", "3171012345670001", "081234567890", "17-08-1985"});
        k.add(new String[]{"adult", "ANI LESTARI", "3171012345670002", "081298765432", "02-01-1990"});
        k.add(new String[]{"infant", "CITRA", "", "", LocalDate.now().minusMonths(14).format(DMY)});
        KONTAK.put("K0001", k);

        Backend.http("/tiketka/getJadwal", Trains::jadwal);
        Backend.http("/tiketka/getDetail", Trains::detail);
        Backend.http("/tiketka/getKontak", Trains::kontak);
        Backend.http("/tiketka/getBooking", Trains::booking);
        Backend.http("/tiketka/getChange_seat", Trains::gantiKursi);
        Backend.http("/tiketka/getHistori", Trains::histori);
        Backend.http("/tiketka/getHistori_booking", Trains::historiBooking);
        Backend.command("PASCA.BYRKAI", Trains::bayar);
    }

    static List<Kereta> rute(String dari, String ke) {
        List<Kereta> l = new ArrayList<>();
        for (Kereta k : KERETA) if (k.dari.equals(dari) && k.ke.equals(ke)) l.add(k);
        return l;
    }

    static Kereta cari(String dari, String ke, String no, String nama, String sub) {
        for (Kereta k : rute(dari, ke)) if (k.no.equals(no) && k.nama.equals(nama) && k.sub.equals(sub)) return k;
        return null;
    }

    static LocalDate tanggal(String s) {
        try { return LocalDate.parse(s); } catch (Exception e) { return null; }
    }

    static int angka(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    /** getJadwal?kr=&from=&to=&perjalanan=&tanggal_b=&tanggal_k=&dewasa=&bayi= -> session<br/>list[<br/>list] */
    static String jadwal(Backend.Req r) {
        Agent a = Data.byKode(r.get("kr"));
        if (a == null) return "Err. agen " + r.get("kr") + " tidak terdaftar";
        String dari = r.get("from").toUpperCase(), ke = r.get("to").toUpperCase();
        for (String s : new String[]{dari, ke}) if (!STASIUN.containsKey(s)) return "Err. stasiun " + s + " tidak dikenal";
        int pp = angka(r.get("perjalanan")), dewasa = angka(r.get("dewasa")), bayi = angka(r.get("bayi"));
        if (pp != 1 && pp != 2) return "Err. jenis perjalanan " + r.get("perjalanan") + " tidak dikenal";
        if (dewasa < 1 || bayi < 0 || dewasa + bayi > 4) return "Err. jumlah penumpang " + dewasa + " dewasa, " + bayi + " bayi tidak boleh";
        LocalDate tb = tanggal(r.get("tanggal_b")), tk = pp == 2 ? tanggal(r.get("tanggal_k")) : tb;
        if (tb == null || tk == null) return "Err. tanggal " + r.get("tanggal_b") + " / " + r.get("tanggal_k") + " tidak valid";
        if (tb.isBefore(LocalDate.now()) || tk.isBefore(tb)) return "Err. tanggal " + tb + (pp == 2 ? " - " + tk : "") + " sudah lewat";
        String out = "";
        for (int i = 0; i < pp; i++) {
            List<Kereta> l = i == 0 ? rute(dari, ke) : rute(ke, dari);
            String t = (i == 0 ? tb : tk).toString();
            if (l.isEmpty()) return "Err. jadwal " + (i == 0 ? dari + " - " + ke : ke + " - " + dari) + " tanggal " + t + " tidak tersedia";
            Map<String, Object> m = map("jk", l.size());
            for (int j = 0; j < l.size(); j++) {
                Kereta k = l.get(j);
                m.put(String.valueOf(j + 1), map("s", k.kosong(t), "ti", k.no, "tn", k.nama, "sc", k.sub, "c", k.kelas,
                        "j", k.jb + " - " + k.jt, "ap", k.hargaDewasa, "ip", k.hargaBayi));
            }
            out += "<br/>" + json(m);
        }
        Sesi s = new Sesi("SES" + (1000 + SESI.size() + 1), a.kode, dari, ke, tb.toString(), pp == 2 ? tk.toString() : "", pp, dewasa, bayi);
        SESI.put(s.id, s);
        return s.id + out;
    }

    /** getDetail?session=&nomor_kereta_d=&nama_kereta_d=&subkelas_d=&..._r= -> fee[<br/>fee] */
    static String detail(Backend.Req r) {
        Sesi s = SESI.get(r.get("session"));
        if (s == null) return "Err. sesi " + r.get("session") + " tidak ditemukan";
        Kereta d = cari(s.dari, s.ke, r.get("nomor_kereta_d"), r.get("nama_kereta_d"), r.get("subkelas_d"));
        Kereta p = s.perjalanan == 2 ? cari(s.ke, s.dari, r.get("nomor_kereta_r"), r.get("nama_kereta_r"), r.get("subkelas_r")) : null;
        if (d == null || (s.perjalanan == 2 && p == null)) return "Err. kereta tidak ditemukan pada jadwal sesi " + s.id;
        if (d.kosong(s.tanggalB) < s.dewasa || (p != null && p.kosong(s.tanggalK) < s.dewasa)) return "Err. kereta sudah penuh";
        s.pergi = d; s.pulang = p;
        return d.fee + (p == null ? "" : "<br/>" + p.fee);
    }

    /** getKontak?kr= -> adults (ID\nNAME\nDOB\nHP, joined by yyyyy)<br/>infants (NAME\nDOB); 0 when none */
    static String kontak(Backend.Req r) {
        if (Data.byKode(r.get("kr")) == null) return null;                     // an agent it does not know: 404
        List<String> dewasa = new ArrayList<>(), bayi = new ArrayList<>();
        for (String[] p : KONTAK.getOrDefault(r.get("kr").toUpperCase(), List.of())) {
            if (p[0].equals("adult")) dewasa.add(p[2] + "\n" + p[1] + "\n" + p[4] + "\n" + p[3]);
            else bayi.add(p[1] + "\n" + p[4]);
        }
        return (dewasa.isEmpty() ? "0" : String.join("yyyyy", dewasa)) + "<br/>" + (bayi.isEmpty() ? "0" : String.join("yyyyy", bayi));
    }

    /** getBooking?kr=&session=&from=&to=&...&type[]=&nama[]=&identitas[]=&hp[]=&tanggal[]= -> kode<br/>detik<br/>detail<br/>kursi[...] */
    static String booking(Backend.Req r) {
        if (Data.byKode(r.get("kr")) == null) return null;                     // an agent it does not know: 404
        Sesi s = SESI.get(r.get("session"));
        if (s == null || !s.agen.equalsIgnoreCase(r.get("kr"))) return "Err. sesi " + r.get("session") + " tidak ditemukan";
        if (s.pesanan != null) return "Err. sesi " + s.id + " sudah dipakai untuk pemesanan " + s.pesanan;
        if (s.pergi == null) return "Err. kereta belum dipilih";
        List<String> type = r.all("type[]"), nama = r.all("nama[]"), id = r.all("identitas[]"), hp = r.all("hp[]"), tgl = r.all("tanggal[]");
        if (type.size() != s.dewasa + s.bayi || nama.size() != type.size() || id.size() != type.size() || hp.size() != type.size()
                || tgl.size() != type.size()) return "Err. data penumpang harus " + (s.dewasa + s.bayi) + " orang";
        LocalDate berangkat = LocalDate.parse(s.tanggalB);
        for (int i = 0; i < type.size(); i++) {
            boolean dewasa = i < s.dewasa;
            LocalDate lahir = tanggal(tgl.get(i));
            if (!type.get(i).equals(dewasa ? "adult" : "infant")) return "Err. penumpang " + (i + 1) + " harus " + (dewasa ? "adult" : "infant");
            if (nama.get(i).trim().isEmpty() || id.get(i).trim().isEmpty() || lahir == null) return "Err. data penumpang " + (i + 1) + " tidak lengkap";
            int umur = Period.between(lahir, berangkat).getYears();
            if (dewasa && umur < 3) return "Err. penumpang dewasa " + nama.get(i) + " harus berumur minimal 3 tahun";
            if (!dewasa && (umur >= 3 || lahir.isAfter(berangkat))) return "Err. penumpang bayi " + nama.get(i) + " harus berumur di bawah 3 tahun";
        }
        Pesanan p = new Pesanan(String.format("KP%04d", PESANAN.size() + 1), s);
        p.trip.add(new Trip(s.pergi, s.tanggalB, "PG" + p.kode.substring(2)));
        if (s.pulang != null) p.trip.add(new Trip(s.pulang, s.tanggalK, "PL" + p.kode.substring(2)));
        for (Trip t : p.trip) {                                   // all adults of a leg sit in one carriage
            String[][] g = t.k.kursi(t.tanggal);
            for (int c = 0; c < GERBONG && t.kursi == null; c++) {
                List<Integer> bebas = new ArrayList<>();
                for (int i = 0; i < g[c].length; i++) if (g[c][i].isEmpty()) bebas.add(i);
                if (bebas.size() < s.dewasa) continue;
                t.gerbong = c + 1;
                t.kursi = new String[s.dewasa];
                for (int i = 0; i < s.dewasa; i++) t.kursi[i] = label(bebas.get(i));
            }
            if (t.kursi == null) return "Err. kursi kereta " + t.k.nama + " " + t.k.no + " tanggal " + t.tanggal + " tidak cukup";
        }
        for (Trip t : p.trip) for (String k : t.kursi) t.k.kursi(t.tanggal)[t.gerbong - 1][index(k)] = p.kode;
        List<String[]> kontak = KONTAK.computeIfAbsent(s.agen, x -> new ArrayList<>());
        for (int i = 0; i < type.size(); i++) {
            String[] q = {type.get(i), nama.get(i).trim().toUpperCase(), id.get(i).trim(), hp.get(i).trim(), tgl.get(i)};
            p.penumpang.add(q);
            boolean ada = false;
            for (String[] c : kontak) ada |= c[1].equals(q[1]) && c[0].equals(q[0]);
            if (!ada) kontak.add(new String[]{q[0], q[1], q[2], q[3], LocalDate.parse(q[4]).format(DMY)});
        }
        s.pesanan = p.kode;
        PESANAN.put(p.kode, p);
        StringBuilder b = new StringBuilder(p.kode + "<br/>" + p.sisaDetik());
        for (Trip t : p.trip) b.append("<br/>").append(detailJson(p, t)).append("<br/>").append(kursiJson(p, t));
        return b.toString();
    }

    static String label(int i) { return (i / 4 + 1) + "" + KOLOM.charAt(i % 4); }

    static int index(String label) {
        int row = angka(label.substring(0, Math.max(0, label.length() - 1)));
        int col = label.isEmpty() ? -1 : KOLOM.indexOf(label.charAt(label.length() - 1));
        return row < 1 || row > BARIS || col < 0 ? -1 : (row - 1) * 4 + col;
    }

    /** The booking leg as Detail reads it: prices, times and one object per passenger (adults hold the seats). */
    static String detailJson(Pesanan p, Trip t) {
        LocalDate tb = LocalDate.parse(t.tanggal);
        LocalDate tt = LocalTime.parse(t.k.jt).isBefore(LocalTime.parse(t.k.jb)) ? tb.plusDays(1) : tb;
        Map<String, Object> m = map("bc", t.bc, "k", t.k.nama + " " + t.k.no, "c", t.k.kelas.toLowerCase(), "sc", t.k.sub,
                "jb", t.k.jb, "jt", t.k.jt, "tb", tb.toString(), "tt", tt.toString(),
                "pa", t.k.hargaDewasa, "pi", t.k.hargaBayi, "e", t.k.fee, "ds", "false");
        for (int i = 0; i < p.penumpang.size(); i++) {
            String[] q = p.penumpang.get(i);
            boolean dewasa = i < p.dewasa;
            Map<String, Object> o = map("n", q[1], "i", q[2]);
            if (i == 0) { o.put("hp", q[3]); o.put("ng", t.k.kode); o.put("nng", t.gerbong); }
            o.put("g", dewasa ? t.k.kode + " - " + t.gerbong : " - ");
            o.put("s", dewasa ? t.kursi[i] : "");
            m.put(String.valueOf(i + 1), o);
        }
        return json(m);
    }

    /** The leg's seat map, one tab per carriage: rows of A B (gap) C D; 1 free, 2 taken (its own seats too). */
    static String kursiJson(Pesanan p, Trip t) {
        String[][] g = t.k.kursi(t.tanggal);
        Map<String, Object> m = map("jg", GERBONG);
        for (int c = 0; c < GERBONG; c++) {
            Map<String, Object> s = map();
            for (int i = 0; i < g[c].length; i++) {
                if (i % 4 == 2) s.put(String.valueOf(s.size() + 1), map("s", 3, "n", ""));
                s.put(String.valueOf(s.size() + 1), map("s", g[c][i].isEmpty() ? 1 : 2, "n", label(i)));
                if (i % 4 == 3 && i + 1 < g[c].length) s.put(String.valueOf(s.size() + 1), map("s", 4, "n", ""));
            }
            m.put(String.valueOf(c + 1), map("g", t.k.kode + "-" + (c + 1), "is", s.size(), "s", s));
        }
        return json(m);
    }

    /** getChange_seat?session=&kp=&tipe=&kelas=&gerbong=&kursi[]=... -> "xxx1 ..." on success, else the reason */
    static String gantiKursi(Backend.Req r) {
        Pesanan p = PESANAN.get(r.get("kp"));
        if (p == null || !p.sesi.equals(r.get("session"))) return "PEMESANAN " + r.get("kp") + " TIDAK DITEMUKAN";
        if (p.expired()) return "WAKTU PEMBAYARAN " + p.kode + " SUDAH HABIS";
        int tipe = angka(r.get("tipe")), gerbong = angka(r.get("gerbong"));
        if (tipe < 1 || tipe > p.trip.size()) return "PERJALANAN " + r.get("tipe") + " TIDAK ADA PADA " + p.kode;
        Trip t = p.trip.get(tipe - 1);
        if (!t.k.kode.equals(r.get("kelas"))) return "KELAS " + r.get("kelas") + " TIDAK SESUAI DENGAN " + t.k.kode;
        if (gerbong < 1 || gerbong > GERBONG) return "GERBONG " + r.get("gerbong") + " TIDAK ADA";
        List<String> baru = r.all("kursi[]");
        if (baru.size() != p.dewasa) return "JUMLAH KURSI HARUS " + p.dewasa;
        String[][] g = t.k.kursi(t.tanggal);
        for (int i = 0; i < baru.size(); i++) {
            int x = index(baru.get(i));
            if (x < 0 || baru.indexOf(baru.get(i)) != i) return "KURSI " + baru.get(i) + " TIDAK VALID";
            if (!g[gerbong - 1][x].isEmpty() && !g[gerbong - 1][x].equals(p.kode)) return "KURSI " + t.k.kode + "-" + gerbong + " " + baru.get(i) + " SUDAH TERISI";
        }
        for (String k : t.kursi) g[t.gerbong - 1][index(k)] = "";
        for (String k : baru) g[gerbong - 1][index(k)] = p.kode;
        t.gerbong = gerbong;
        t.kursi = baru.toArray(new String[0]);
        return "xxx1 KURSI " + p.kode + " " + t.k.kode + "-" + gerbong + " " + String.join(",", baru);
    }

    /** getHistori?kr=&t=<day of this month> -> {"jh":N,"1":{"t","k","kb","f","to","s"},...} */
    static String histori(Backend.Req r) {
        if (Data.byKode(r.get("kr")) == null) return null;                     // an agent it does not know: 404
        int hari = angka(r.get("t"));
        LocalDate now = LocalDate.now();
        Map<String, Object> m = map("jh", 0);
        for (Pesanan p : PESANAN.values()) {
            LocalDate d = p.waktu.toLocalDate();
            if (!p.agen.equalsIgnoreCase(r.get("kr")) || d.getDayOfMonth() != hari || d.getMonth() != now.getMonth() || d.getYear() != now.getYear()) continue;
            m.put(String.valueOf(m.size()), map("t", p.waktu.toLocalTime().toString().substring(0, 5), "k", p.kode,
                    "kb", p.trip.get(0).bc, "f", STASIUN.get(p.dari), "to", STASIUN.get(p.ke), "s", p.status()));
        }
        m.put("jh", m.size() - 1);
        return json(m);
    }

    /** getHistori_booking?kr=&kp= -> detik<br/>session<br/>kode<br/>perjalanan<br/>dari<br/>ke<br/>dewasa<br/>bayi<br/>detail<br/>kursi[...] */
    static String historiBooking(Backend.Req r) {
        Pesanan p = PESANAN.get(r.get("kp"));
        if (p == null || !p.agen.equalsIgnoreCase(r.get("kr"))) return "Err. pemesanan " + r.get("kp") + " tidak ditemukan";
        // Detail counts down from this; a paid (or lapsed) booking gets 1 second, then Detail shows LUNAS
        StringBuilder b = new StringBuilder((p.lunas || p.expired() ? 1 : p.sisaDetik()) + "<br/>" + p.sesi + "<br/>" + p.kode + "<br/>"
                + p.trip.size() + "<br/>" + p.dari + "<br/>" + p.ke + "<br/>" + p.dewasa + "<br/>" + p.bayi);
        for (Trip t : p.trip) b.append("<br/>").append(detailJson(p, t)).append("<br/>").append(kursiJson(p, t));
        return b.toString();
    }

    /** PASCA.BYRKAI.<kode>.<PIN>.<hp of passenger 1>: pays the booking from the agent's balance. */
    static String bayar(Agent a, String[] f) {
        String kode = f.length > 2 ? f[2].trim().toUpperCase() : "";
        String gagal = "PEMBAYARAN TIKET KAI " + kode + " GAGAL, ";
        if (f.length < 5) return gagal + "FORMAT PASCA.BYRKAI.KODE.PIN.HP";
        if (!f[3].trim().equals(a.pin)) return gagal + "PIN SALAH";
        Pesanan p = PESANAN.get(kode);
        if (p == null || !p.agen.equals(a.kode)) return gagal + "KODE PEMESANAN TIDAK DITEMUKAN";
        if (p.lunas) return gagal + "SUDAH LUNAS";
        if (p.expired()) return gagal + "WAKTU PEMBAYARAN HABIS";
        if (!Data.phone(f[4]).equals(Data.phone(p.penumpang.get(0)[3]))) return gagal + "NOMOR HP " + f[4].trim() + " TIDAK SESUAI";
        long total = p.total();
        if (a.saldo < total) return gagal + "SALDO TIDAK CUKUP, RP " + rp(a.saldo);
        Data.record(a, "TIKET KAI " + kode + " " + p.dari + "-" + p.ke, total);
        p.lunas = true;
        List<String> bc = new ArrayList<>();
        for (Trip t : p.trip) bc.add(t.bc);
        return "PEMBAYARAN TIKET KAI " + kode + " SUKSES, KODE BOOKING " + String.join(" / ", bc) + ", RP " + rp(total)
                + ", SISA SALDO RP " + rp(a.saldo);
    }
}
