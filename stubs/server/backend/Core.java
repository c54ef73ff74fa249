// Backend stand-in, core area (test fixture, not app code): sign-in (ver.php, vero.php, SALTRXPIN),
// profile (SALDO, DLINE), news (getinfo), receipts (sfor_mobile) and the info pages (pulsa.php
// h=info|info2|about|contact|syarat). Shapes: ../shared/notes/core.md.
package backend;

import static backend.Backend.json;
import static backend.Backend.map;
import static backend.Backend.rp;

import backend.Data.Agent;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Core {
    private Core() {}

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        Backend.http("/ver.php", Core::ver);
        Backend.http("/vero.php", Core::vero);
        Backend.http("/getinfo", Core::getinfo);
        Backend.http("/sfor_mobile", Core::struk);
        Backend.http("info", r -> infoList(true));
        Backend.http("info2", r -> infoList(false));
        Backend.http("about", Core::about);
        Backend.http("contact", Core::contact);
        Backend.http("syarat", Core::syarat);

        Backend.command("SALTRXPIN", Core::saltrxpin);
        Backend.command("SALDO", Core::saldo);
        Backend.command("DLINE", Core::dline);
        Data.byKode("K0003").extra.put("versi", "2.0.7");   // K0003 is offered the next release first
    }

    private static String err(String m) { return json(map("s", "err", "m", m)); }

    /** ver.php?k=&n=&pins=&im=&ph=&a=login|reset */
    static String ver(Backend.Req r) throws Exception {
        Agent a = r.agent();
        if (a == null) return err("ID AGEN " + r.get("k") + " TIDAK TERDAFTAR");
        if (!Data.phone(r.get("n")).equals(a.phone)) return err("NOMOR HP " + r.get("n") + " TIDAK TERDAFTAR UNTUK " + a.kode);
        if (!a.pin.equals(r.get("pins"))) return err("PIN " + a.kode + " SALAH");
        String p;
        if (r.get("a").equals("reset")) {
            String pass = String.format("%05d", RANDOM.nextInt(100_000)) + "JM8";   // JM8: the app asks for a new one
            if (!Backend.setPassword(a.user, Data.AGENT_DOMAIN, pass)) return err("RESET PASSWORD " + a.kode + " GAGAL");
            a.pass = pass;
            p = "Password baru " + pass + " sudah di kirim via SMS ke " + a.phone;
        } else if (r.get("a").equals("login") || r.get("a").isEmpty()) {   // empty: the query was cut short
            p = "Masukkan password " + a.user + " untuk " + a.name;
        } else {
            return err("PERINTAH a=" + r.get("a") + " TIDAK DIKENAL");
        }
        Data.lastActive = a;
        return json(map("s", "ok", "m", a.user, "n", a.name, "v", a.extra.getOrDefault("versi", Data.version), "p", p));
    }

    /** vero.php?un=<xmpp user>&pl=<old password>&pb=<new password> */
    static String vero(Backend.Req r) throws Exception {
        Agent a = Data.byUser(r.get("un"));
        if (a == null) return err("USER " + r.get("un") + " TIDAK TERDAFTAR");
        if (!a.pass.equals(r.get("pl"))) return err("PASSWORD LAMA " + a.user + " SALAH");
        String pb = r.get("pb");
        if (pb.length() < 6) return err("PASSWORD BARU MINIMAL 6 KARAKTER, BUKAN " + pb.length());
        if (!Backend.setPassword(a.user, Data.AGENT_DOMAIN, pb)) return err("GANTI PASSWORD " + a.user + " GAGAL");
        a.pass = pb;
        return json(map("s", "succ", "m", "PASSWORD " + a.user + " SUDAH DIGANTI"));
    }

    /** getinfo?nx=<last id>&k=: one line "id xxxxxxx text<br/>...", only ids > nx; else NO NEWS INFOS. */
    static String getinfo(Backend.Req r) {
        int nx;
        try { nx = Integer.parseInt(r.get("nx").trim()); } catch (NumberFormatException e) { nx = -1; }
        List<String> items = new ArrayList<>();
        for (Data.News n : Data.news) {
            if (n.id > nx) items.add(n.id + "xxxxxxx" + (n.laporan ? "xxxceklaporanxxx " : "") + n.text);
        }
        return items.isEmpty() ? "NO NEWS INFOS (nx=" + nx + ")" : String.join("<br/>", items);
    }

    /** pulsa.php?h=info (laporan items) / h=info2 (promo items): {"jk":N+1,"1":{"n":".."},...} */
    static String infoList(boolean laporan) {
        Map<String, Object> m = map();
        int i = 0;
        for (int j = Data.news.size() - 1; j >= 0; j--) {          // newest first
            Data.News n = Data.news.get(j);
            if (n.laporan == laporan) m.put(String.valueOf(++i), map("n", "<b>" + n.id + ".</b> " + n.text));
        }
        if (i == 0) m.put(String.valueOf(++i), map("n", laporan ? "Belum ada info" : "Belum ada promo"));
        Map<String, Object> out = map("jk", i + 1);
        out.putAll(m);
        return json(out);
    }

    /** sfor_mobile: receipts of the agent named by k= or, as the app sends none, the one seen last. */
    static String struk(Backend.Req r) {
        Agent a = r.agent() != null ? r.agent() : Data.lastActive != null ? Data.lastActive
                : Data.agents.values().iterator().next();
        StringBuilder b = new StringBuilder("<html><head><title>Struk ").append(a.kode).append("</title></head><body>\n")
                .append("<h3>Struk ").append(a.kode).append(" - ").append(a.name).append("</h3>\n");
        if (a.trx.isEmpty()) b.append("<p>Belum ada transaksi</p>\n");
        else b.append("<table border=\"1\"><tr><th>Waktu</th><th>Transaksi</th><th>Harga</th></tr>\n");
        for (int i = a.trx.size() - 1; i >= Math.max(0, a.trx.size() - 20); i--) {
            Data.Trx t = a.trx.get(i);
            b.append("<tr><td>").append(t.time.format(TIME)).append("</td><td>").append(t.text)
                    .append("</td><td>").append(rp(t.amount)).append("</td></tr>\n");
        }
        if (!a.trx.isEmpty()) b.append("</table>\n");
        return b.append("<p>Saldo: ").append(rp(a.saldo)).append("</p></body></html>").toString();
    }

    static String about(Backend.Req r) {
        Agent a = r.agent();
        return "<b>JPmobile</b> versi " + Data.version + "<br/>Aplikasi agen pulsa dan pembayaran (PPOB).<br/>"
                + (a == null ? "" : "Agen: " + a.kode + " - " + a.name + "<br/>")
                + "Jumlah produk: " + Data.products.size();
    }

    static String contact(Backend.Req r) {
        Agent a = r.agent();
        return "<b>Customer Service JPmobile</b><br/>Center: " + Data.CENTER_USER + "@" + Data.CENTER_DOMAIN
                + "<br/>Telp: 021-5550100<br/>" + (a == null ? "" : "Sebutkan ID agen anda: " + a.kode);
    }

    static String syarat(Backend.Req r) {
        Agent a = r.agent();
        return "<b>Syarat &amp; Ketentuan</b><br/>" + (a == null ? "" : "Untuk agen " + a.kode + " - " + a.name + "<br/>")
                + "1. PIN dan password bersifat rahasia.<br/>2. Saldo yang sudah dipakai tidak dapat dikembalikan.<br/>"
                + "3. Gunakan aplikasi versi " + Data.version + " atau lebih baru.";
    }

    /** SALTRXPIN.<pin> -> LOGIN SUKSES, <kode>-<versi>-<nama> | LOGIN GAGAL, <reason> */
    static String saltrxpin(Agent a, String[] f) {
        if (f.length < 2 || f[1].isEmpty()) return "LOGIN GAGAL, PIN " + a.kode + " KOSONG";
        if (!f[1].trim().equals(a.pin)) return "LOGIN GAGAL, PIN " + a.kode + " SALAH";
        return "LOGIN SUKSES, " + a.kode + "-" + Data.version + "-" + a.name;
    }

    /** SALDO -> profile lines 0-6 (Profil adds the DLINE reply as line 7); one CEK GAGAL line for a blocked agent. */
    static String saldo(Agent a, String[] f) {
        if (Admin.status(a).equals("DIBLOKIR")) return "CEK GAGAL, ID " + a.kode + " DIBLOKIR, HUBUNGI CS";
        long today = a.trx.stream().filter(t -> t.time.toLocalDate().equals(LocalDateTime.now().toLocalDate())).count();
        String info = Data.news.isEmpty() ? "TIDAK ADA INFO" : Data.news.get(Data.news.size() - 1).text;
        return String.join("\n",
                a.kode + "- " + a.name,
                "SALDO: " + rp(a.saldo),
                "PROSES: " + LocalDateTime.now().format(TIME),
                "PAKAI HARI INI: " + rp(Data.usedToday(a)),
                "BONUS: " + rp(a.bonus) + ", POIN (" + rp(a.poin) + "), DITUKAR DI KATALOG",   // Katalog reads "(poin),"
                "TRANSAKSI HARI INI: " + today,
                "- " + info).toUpperCase();
    }

    /** DLINE -> "DOWNLINE: <n> ORANG. <kode> <nama>, ..." (Profil line 7). */
    static String dline(Agent a, String[] f) {
        List<String> l = new ArrayList<>();
        for (Agent d : Data.downline(a)) l.add(d.kode + " " + d.name);
        return ("DOWNLINE: " + l.size() + " ORANG" + (l.isEmpty() ? "." : ". " + String.join(", ", l))).toUpperCase();
    }
}
