/*
 * Keeps the app's login session, settings and a train-booking draft in two private
 * SharedPreferences files, "loginPrefs" and "keretaPrefs". Each file gets one editor, opened when
 * the object is built. Every setter only stages a value on the matching editor, and nothing is
 * written until setCommit (login file) or setCommitkai (train file) is called. Getters read only
 * what has been committed, so a getter called before the commit still returns the old value or the
 * default. Indexed setters and getters build their key by appending an int to a base name, so a
 * list is stored as a set of numbered keys.
 */
package library;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Sharedpref {
    //Preference Handler
    private SharedPreferences loginPreferences;
    private SharedPreferences keretaPreferences;
    /**
     * One editor per file lives as long as this object, so puts from separate setter calls pile up
     * and are written together by a single commit. A second Sharedpref instance has its own
     * editors, and its staged values stay separate until it commits.
     */
    private SharedPreferences.Editor loginPrefsEditor;
    private SharedPreferences.Editor keretaPrefsEditor;


    /**
     * Both files are opened in MODE_PRIVATE and both editors are created here, so any setter or
     * getter works right after construction. The context itself is not kept.
     */
    public Sharedpref(Context context){
        this.loginPreferences = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        this.keretaPreferences = context.getSharedPreferences("keretaPrefs", Context.MODE_PRIVATE);
        this.loginPrefsEditor = loginPreferences.edit();
        this.keretaPrefsEditor = keretaPreferences.edit();

    }

    //kode
    public void setKode (String string){
        loginPrefsEditor.putString("kode",string);
    }

    //home
    public void setHome (Boolean Boolean){
        loginPrefsEditor.putBoolean("home",Boolean);
    }

    //kolektif
    public void setKolektif (Boolean Boolean){
        loginPrefsEditor.putBoolean("kolektif",Boolean);
    }

    //tipe
    public void setTipe (String string){
        loginPrefsEditor.putString("tipe", string);
    }

    //imei
    public void setImei (String string){
        loginPrefsEditor.putString("imei",string);
    }

    //operator
    public void setOperator (String string){
        loginPrefsEditor.putString("operator",string);
    }

    //yahoo id
    public void setYahooid (String string){
        loginPrefsEditor.putString("yahooid",string);
    }

    //kode user
    public void setUsername (String string){
        loginPrefsEditor.putString("username",string);
    }

    //id agen
    public void setIdagen (String string){
        loginPrefsEditor.putString("idagen",string);
    }

    //password
    public void setPassword (String string){
        loginPrefsEditor.putString("password",string);
    }

    //pin
    public void setPin (String string){
        loginPrefsEditor.putString("pin",string);
    }

    //nama
    public void setNama (String string){
        loginPrefsEditor.putString("nama",string);
    }

    //remember me (username & password)
    public void setRememberme (Boolean Boolean){
        loginPrefsEditor.putBoolean("rememberLogin",Boolean);
    }

    //Keep me Login (tdk perlu login lagi)
    public void setKeeplogin (Boolean Boolean){
        loginPrefsEditor.putBoolean("keepLogin",Boolean);
    }

    //waktu tunggu, sekaligus menyimpan tanggal hari ini (yyyyMMdd) sebagai logdate
    public void setTimeouts(int integer){
        // The timeout is stored exactly as given. getTimeouts returns -1 until a value has been
        // committed.
        loginPrefsEditor.putInt("timeout",integer);
        SimpleDateFormat newsFormat = new SimpleDateFormat("yyyyMMdd");
        Date Today = new Date();
        // Today's date, in the default time zone, is formatted as eight digits (yyyyMMdd) and
        // parsed to an int. A later day therefore gives a larger number. getLogdate returns -1
        // until this has been committed.
        int logdate = Integer.valueOf(newsFormat.format(Today));
        loginPrefsEditor.putInt("logdate",logdate);
    }

    //reset preferences
    public void setClear(){
        // Only stages a wipe of the login file; the train file is untouched. Under the Editor
        // contract the clear is applied first at commit, so puts staged in the same batch survive
        // whether they came before or after this call.
        loginPrefsEditor.clear();
    }

    //save preferences
    public void setCommit(){
        // commit writes synchronously. It is the only point where staged login values reach the
        // file, and its boolean result is not passed back to the caller.
        loginPrefsEditor.commit();
    }

    public String getTipe (){
        // String getters on the login file return "" for an absent key, so an unset value looks
        // the same as one saved as empty.
        return loginPreferences.getString("tipe", "");
    }
    public String getImei (){
        return loginPreferences.getString("imei","");
    }
    public String getOperator (){
        return loginPreferences.getString("operator","");
    }
    public String getKode (){
        return loginPreferences.getString("kode","");
    }
    public Boolean getHome (){
        // Boolean getters default to false when the key was never committed.
        return loginPreferences.getBoolean("home", false);
    }
    public Boolean getKolektif (){
        return loginPreferences.getBoolean("kolektif", false);
    }
    public String getYahooid (){
        return loginPreferences.getString("yahooid", "");
    }
    public String getUsername (){
        return loginPreferences.getString("username", "");
    }
    public String getIdagen (){
        return loginPreferences.getString("idagen", "");
    }
    public String getPassword (){
        return loginPreferences.getString("password", "");
    }
    public String getPin (){
        return loginPreferences.getString("pin", "");
    }
    public String getNama (){
        return loginPreferences.getString("nama", "");
    }
    public Boolean getRememberme (){
        return loginPreferences.getBoolean("rememberLogin", false);
    }
    public Boolean getKeeplogin (){
        return loginPreferences.getBoolean("keepLogin", false);
    }
    public int getTimeouts(){
        return loginPreferences.getInt("timeout",-1);
    }
    public int getLogdate(){
        return loginPreferences.getInt("logdate",-1);
    }

    //pesan
    public void setMsg (String string){
        loginPrefsEditor.putString("msg", string);
    }
    public String getMsg (){
        return loginPreferences.getString("msg", "");
    }

    //temp
    public void setTemp (String string){
        loginPrefsEditor.putString("temp", string);
    }
    public String getTemp (){
        return loginPreferences.getString("temp", "");
    }

    //waktu aktif
    public void setActive_time (int integer){
        loginPrefsEditor.putInt("active_time", integer);
    }
    public int getActive_time (){
        // Unlike timeout and logdate, which default to -1, active_time defaults to 0.
        return loginPreferences.getInt("active_time", 0);
    }
    //bank
    public void setBank (String string){
        loginPrefsEditor.putString("bank", string);
    }
    public String getBank (String bank){
        return loginPreferences.getString("bank", "");
    }

    //Konek JB
    public void setKonekjb(boolean b){
        loginPrefsEditor.putBoolean("konekjb", b);
    }
    public Boolean getKonekjb (){
        return loginPreferences.getBoolean("konekjb", false);
    }

    //Timeout JP
    public void setTimeoutJP(int i){
        loginPrefsEditor.putInt("timeoutjp", i);
    }
    public int getTimeoutJP(){
        // Returns 10 when no value has been committed.
        return loginPreferences.getInt("timeoutjp", 10);
    }

    //Loop berita
    public void setLoop_news(int i){
        loginPrefsEditor.putInt("loop_news", i);
    }
    public int getLoop_news (){
        // Returns -1 until a loop count has been committed.
        return loginPreferences.getInt("loop_news", -1);
    }

    //fromtable
    public void setFromtable (String string,int i){
        // The key is "fromtable" followed by the index, so i = 3 gives "fromtable3". Any int,
        // including a negative one, makes its own key, and nothing records how many entries exist.
        loginPrefsEditor.putString("fromtable" + i, string);
    }
    
    public String getFromtable (int i){
        // Absent entries read back as "-", not "" as elsewhere.
        return loginPreferences.getString("fromtable" + i, "-");
    }

    //Reset KAI
    public void setClearkai(){
        // Stages a wipe of the train file only; it takes effect at setCommitkai, with the same
        // clear-first rule as setClear.
        keretaPrefsEditor.clear();
    }

    //save KAI
    public void setCommitkai(){
        // Writes only the train editor's staged values; pending login values still need setCommit.
        keretaPrefsEditor.commit();
    }

    //setSession_id
    public void setSession_id (String string){
        keretaPrefsEditor.putString("session_id", string);
    }
    public String getSession_id (){
        return keretaPreferences.getString("session_id", "");
    }

    //jenis perjalanan
    public void setPerjalanan(int i){
        keretaPrefsEditor.putInt("perjalanan", i);
    }
    public int getPerjalanan(){
        // Numeric train fields such as perjalanan, dewasa, bayi and waktu_pesanan read back as 0
        // when absent.
        return keretaPreferences.getInt("perjalanan", 0);
    }

    //Stasiun
    public void setDari_stasiun(String string){
        keretaPrefsEditor.putString("dari_stasiun", string);
    }
    public String getDari_stasiun(){
        return keretaPreferences.getString("dari_stasiun", "");
    }

    //Stasiun
    public void setKe_stasiun(String string){
        keretaPrefsEditor.putString("ke_stasiun", string);
    }
    public String getKe_stasiun(){
        return keretaPreferences.getString("ke_stasiun", "");
    }


    //tanggal berangkat
    public void setTanggal_b(String string){
        keretaPrefsEditor.putString("tanggal_b", string);
    }
    public String getTanggal_b(){
        return keretaPreferences.getString("tanggal_b", "");
    }

    //tanggal kembali
    public void setTanggal_k(String string){
        keretaPrefsEditor.putString("tanggal_k", string);
    }
    public String getTanggal_k(){
        return keretaPreferences.getString("tanggal_k", "");
    }

    //dewasa
    public void setDewasa(int i){
        keretaPrefsEditor.putInt("dewasa", i);
    }
    public int getDewasa(){
        return keretaPreferences.getInt("dewasa", 0);
    }

    //bayi
    public void setBayi(int i){
        keretaPrefsEditor.putInt("bayi", i);
    }
    public int getBayi(){
        return keretaPreferences.getInt("bayi", 0);
    }

    //kereta berangkat
    public void setKereta_b(String string){
        keretaPrefsEditor.putString("kereta_b", string);
    }
    public String getKereta_b(){
        return keretaPreferences.getString("kereta_b", "");
    }

    //kereta kembali
    public void setKereta_k(String string){
        keretaPrefsEditor.putString("kereta_k", string);
    }
    public String getKereta_k(){
        return keretaPreferences.getString("kereta_k", "");
    }

    //Extrafee
    public void setExtrafee(int i,int j){
        // i picks the slot and j is the stored value, so setExtrafee(2, 5000) puts 5000 under
        // "extrafee2". Unset slots read back as 0. harga_dewasa and harga_bayi below follow the
        // same scheme.
        keretaPrefsEditor.putInt("extrafee"+i, j);
    }
    public int getExtrafee(int i){
        return keretaPreferences.getInt("extrafee"+i, 0);
    }

    //Harga Dewasa
    public void setHarga_dewasa(int i,int j){
        keretaPrefsEditor.putInt("harga_dewasa"+i, j);
    }
    public int getHarga_dewasa(int i){
        return keretaPreferences.getInt("harga_dewasa"+i, 0);
    }

    //Harga Bayi
    public void setHarga_bayi(int i,int j){
        keretaPrefsEditor.putInt("harga_bayi"+i, j);
    }
    public int getHarga_bayi(int i){
        return keretaPreferences.getInt("harga_bayi"+i, 0);
    }

    //KERETA NOMOR
    public void setKereta_no(int i,String j){
        // String-valued indexed slots (kereta_no, kereta_nama, kelas, subkelas, detail, kursi and
        // the terpilih keys) default to "".
        keretaPrefsEditor.putString("kereta_no"+i, j);
    }
    public String getKereta_no(int i){
        return keretaPreferences.getString("kereta_no"+i, "");
    }

    //KERETA NAMA
    public void setKereta_nama(int i,String j){
        keretaPrefsEditor.putString("kereta_nama"+i, j);
    }
    public String getKereta_nama(int i){
        return keretaPreferences.getString("kereta_nama"+i, "");
    }

    //KERETA KELAS
    public void setKelas(int i,String j){
        keretaPrefsEditor.putString("kelas"+i, j);
    }
    public String getKelas(int i){
        return keretaPreferences.getString("kelas"+i, "");
    }

    //KERETA SUBKELAS
    public void setSubkelas(int i,String j){
        keretaPrefsEditor.putString("subkelas"+i, j);
    }
    public String getSubkelas(int i){
        return keretaPreferences.getString("subkelas"+i, "");
    }

    //kodepesanan
    public void setKode_pesanan(String string){
        keretaPrefsEditor.putString("kode_pesanan", string);
    }
    public String getKode_pesanan(){
        return keretaPreferences.getString("kode_pesanan", "");
    }

    //waktu order
    public void setWaktu_pesanan(int i){
        keretaPrefsEditor.putInt("waktu_pesanan", i);
    }
    public int getWaktu_pesanan(){
        return keretaPreferences.getInt("waktu_pesanan", 0);
    }

    public void setDetail(int i,String j){
        keretaPrefsEditor.putString("detail" + i, j);
    }
    public String getDetail(int i){
        return keretaPreferences.getString("detail" + i, "");
    }

    //kursi
    public void setKursi(int i,String j){
        keretaPrefsEditor.putString("kursi"+i, j);
    }
    public String getKursi(int i){
        return keretaPreferences.getString("kursi"+i, "");
    }

    //gerbong terpilih
    public void setGerbongterpilih(int i,String j){
        keretaPrefsEditor.putString("gerbongterpilih"+i, j);
    }
    public String getGerbongterpilih(int i){
        return keretaPreferences.getString("gerbongterpilih"+i, "");
    }

    //kursi terpilih
    public void setKursiterpilih(int i,String j){
        keretaPrefsEditor.putString("kursiterpilih"+i, j);
    }
    public String getKursiterpilih(int i){
        return keretaPreferences.getString("kursiterpilih"+i, "");
    }
}
