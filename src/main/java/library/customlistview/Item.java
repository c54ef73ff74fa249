/*
 * Plain data holder for a list row: CustomListAdapter reads headline and date, and nama, kelas,
 * jadwal and harga are further strings. Every field starts null and is set only through its
 * setter.
 */
package library.customlistview;

public class Item {
    private String headline;
    private String date;
    private String nama;
    private String kelas;
    private String jadwal;
    private String harga;

    public Item() {
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getKelas() {
        return kelas;
    }

    public void setKelas(String kelas) {
        this.kelas = kelas;
    }

    public String getJadwal() {
        return jadwal;
    }

    public void setJadwal(String jadwal) {
        this.jadwal = jadwal;
    }

    public String getHarga() {
        return harga;
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }
}
