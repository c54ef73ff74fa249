/*
 * Shows the booked train-ticket details for one or two legs, runs a payment countdown, lets the
 * user change seats, and sends the payment request. onCreate builds the screen through setDetail,
 * which fills every label from JSON stored in Sharedpref and starts the countdown thread, then
 * wires the buttons through setButton. openKursi builds a tabbed seat map, setKursi draws one
 * carriage per tab, and changeKursi sends the chosen seats to the server. Seat choices live in the
 * terpilih_* arrays, which are indexed by leg (0 for the outbound leg, 1 for the return leg). The
 * UI handlers and the background threads share those arrays, along with the sbelum flag and the
 * plugin's dialog value.
 */
package id.co.melvono.javapay.payment.kereta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;
import id.co.melvono.javapay.payment.Payment;

import java.util.Arrays;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Detail extends Activity{

    private Sharedpref sharedPref;
    private plugin plugin;
    private format formatter;
    private AlertDialog alertDialog;
    private yahooMessenger messenger;
    private tbHistory history;

    private Button[] bGanti_kursi;
    private Button bBayar;

    private String getUrl, param;
    private String msg;

    private TextView tvLabel, tvLabel2, tvLabel3;
    private TextView tvKereta, tvKelas, tvFrom, tvTo, tvJamberangkat, tvJamtiba, tvTglberangkat, tvTgltiba, tvPenumpang;
    private TextView tvJmldewasa, tvHargadewasa, tvTotaldewasa;
    private TextView tvJmlbayi, tvHargabayi, tvTotalbayi;
    private TextView tvTotaladmin, tvTotalharga, tvTotaldiskon, tvTotalbayar;
    private TextView tvKereta2, tvKelas2, tvFrom2, tvTo2, tvJamberangkat2, tvJamtiba2, tvTglberangkat2, tvTgltiba2, tvPenumpang2;
    private TextView tvJmldewasa2, tvHargadewasa2, tvTotaldewasa2;
    private TextView tvJmlbayi2, tvHargabayi2, tvTotalbayi2;
    private TextView tvTotaladmin2, tvTotalharga2;

    /**
     * isPsn comes from the "pesan" intent extra and picks the expiry outcome. sbelum stays true
     * until payment is confirmed, and the countdown thread reads it to know when to stop.
     */
    private boolean isPsn, sbelum=true;
    /**
     * bayar is the sum of every leg's price before any discount. waktu holds the seconds left, and
     * menit and detik are its split for display.
     */
    private int bayar, waktu, menit, detik;
    private int jumlahGerbong;
    /**
     * gerbong_layout maps a carriage index to a tab layout id. jumlahGerbong and penuh are rebuilt
     * each time the seat dialog opens.
     */
    private int[] gerbong_layout;
    private String gerbong_s, penumpang, penumpang_temp, kursi, kursi_k, gerbong, status_k, idpel, hppelanggan, diskon;
    /**
     * Each array has one slot per leg. terpilih_g holds a 1-based carriage number as text, and
     * terpilih_c holds the class. The _temp copies hold the values loaded at start and are used to
     * undo a cancelled or rejected change.
     */
    String[] terpilih_g, terpilih_g_temp, terpilih_c;
    /**
     * One row per leg and one entry per adult. An entry is either "-seat-", a chosen seat, or
     * "xxx", a slot that was released and is waiting for a new seat.
     */
    String[][] terpilih_k, terpilih_k_temp;
    /**
     * One string per carriage, made by joining "-seat-" markers for seats that cannot be picked. A
     * contains() test against it finds taken seats.
     */
    String[] penuh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailkai);

        messenger   = new yahooMessenger();
        messenger.isLogin();
        sharedPref  = new Sharedpref(Detail.this);
        history     = new tbHistory(Detail.this);
        plugin      = new plugin();
        formatter   = new format();

        // getExtras() must not be null here, since the activity is always expected to be started
        // with the "pesan" flag.
        isPsn       = getIntent().getExtras().getBoolean("pesan");

        // setDetail must run before setButton, because it assigns bBayar, which setButton then
        // wires.
        setDetail();
        setButton();
    }

    /**
     * Counts down from the stored order time on a background thread, updating the code label once
     * a second. When the time runs out, it locks the pay and seat buttons unless payment was
     * already confirmed.
     */
    public void setTime(){
        waktu=sharedPref.getWaktu_pesanan();
        Thread t = new Thread() {

            public void run() {
                while (true) {
                    try {
                        sleep(1000);

                        // A tick that wakes early through an InterruptedException skips this
                        // decrement, because the catch only logs and the loop goes around again.
                        waktu--;
                        // Example: waktu 125 gives menit 2 and detik 5. The label then shows
                        // "(02:05)", because the minutes always get a leading 0 and a one-digit
                        // seconds value is padded.
                        menit = (waktu / 60);
                        detik = (waktu % 60);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                String teks="KODE PEMESANAN : "+sharedPref.getKode_pesanan()+" (0"+menit+":"+(String.valueOf(detik).length()==1? "0"+detik : detik)+")";
                                tvLabel.setText(teks);
                            }
                        });
                        // The loop ends at zero, or as soon as payment is confirmed (sbelum false)
                        // or the activity is finishing. That keeps the thread from touching a
                        // closing screen.
                        if(waktu==0)break;
                        if(!sbelum || isFinishing())break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The buttons are only locked when the loop ended by timeout. After
                        // payment, or while finishing, nothing more is changed.
                        if(sbelum && !isFinishing()){
                            if(isPsn){
                                plugin.setDialog(Detail.this, "WAKTU PEMBAYARAN HABIS, SILAHKAN LAKUKAN PEMESANAN ULANG");
                                bBayar.setText("EXPIRED");
                            }else{
                                bBayar.setText("LUNAS");
                            }
                            bBayar.setEnabled(false);
                            bGanti_kursi[0].setEnabled(false);
                            // The second seat button only exists for a return trip, so it is only
                            // disabled when there are two legs.
                            if(sharedPref.getPerjalanan()==2)bGanti_kursi[1].setEnabled(false);
                        }
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Fills the outbound section from detail JSON 1, and the return section from detail JSON 2
     * when there are two legs. It works out the amount due, records the seats first loaded, and
     * then starts the countdown.
     */
    private void setDetail(){
        bBayar  = (Button)findViewById(R.id.b_bayar);

        // The seat arrays only have room for adults. Infants are counted in the passenger loop but
        // get no seat slot.
        terpilih_k=new String[sharedPref.getPerjalanan()][sharedPref.getDewasa()];
        terpilih_k_temp=new String[sharedPref.getPerjalanan()][sharedPref.getDewasa()];
        terpilih_g=new String[sharedPref.getPerjalanan()];
        terpilih_g_temp=new String[sharedPref.getPerjalanan()];
        terpilih_c=new String[sharedPref.getPerjalanan()];

        plugin.setDecode_json(sharedPref.getDetail(1));

        tvLabel     = (TextView)findViewById(R.id.tv_label);
        tvLabel2    = (TextView)findViewById(R.id.tv_label2);
        tvKereta    = (TextView)findViewById(R.id.tv_kereta);
        tvKelas     = (TextView)findViewById(R.id.tv_kelas);
        tvFrom      = (TextView)findViewById(R.id.tv_from);
        tvTo        = (TextView)findViewById(R.id.tv_to);
        tvJamberangkat  = (TextView)findViewById(R.id.tv_jam_berangkat);
        tvJamtiba   = (TextView)findViewById(R.id.tv_jam_tiba);
        tvTglberangkat  = (TextView)findViewById(R.id.tv_tgl_berangkat);
        tvTgltiba   = (TextView)findViewById(R.id.tv_tgl_tiba);
        tvPenumpang = (TextView)findViewById(R.id.tv_penumpang);
        tvJmldewasa = (TextView)findViewById(R.id.tv_jumlah_adult);
        tvJmlbayi   = (TextView)findViewById(R.id.tv_jumlah_infant);
        tvHargadewasa   = (TextView)findViewById(R.id.tv_harga_adult);
        tvHargabayi     = (TextView)findViewById(R.id.tv_harga_infant);
        tvTotaldewasa   = (TextView)findViewById(R.id.tv_total_adult);
        tvTotalbayi = (TextView)findViewById(R.id.tv_total_infant);
        tvTotaladmin = (TextView)findViewById(R.id.tv_total_admin);
        tvTotalharga = (TextView)findViewById(R.id.tv_total_harga);

        tvLabel.setText("KODE PEMESANAN : "+sharedPref.getKode_pesanan()+" (03:00)");
        tvLabel2.setText("PERGI ["+plugin.getDecode_json("bc")+"]");
        tvKereta.setText(plugin.getDecode_json("k"));
        tvKelas.setText(plugin.getDecode_json("c").toUpperCase()+ " ("+plugin.getDecode_json("sc")+")");
        tvFrom.setText(sharedPref.getDari_stasiun().toUpperCase());
        tvTo.setText(sharedPref.getKe_stasiun().toUpperCase());
        tvJamberangkat.setText(plugin.getDecode_json("jb"));
        tvJamtiba.setText(plugin.getDecode_json("jt"));
        tvTglberangkat.setText(plugin.getDecode_json("tb"));
        tvTgltiba.setText(plugin.getDecode_json("tt"));

        kursi="";gerbong="";penumpang="";
        // Passenger entries are keyed "1" up to adults plus infants. Entries 1 to getDewasa() are
        // treated as adults and given seat slots, in that order.
        for(int i=1; i<=(sharedPref.getBayi()+sharedPref.getDewasa()); i++){
            plugin.setDecode_json2(String.valueOf(i));

            // The class, carriage number and phone number are taken from the first passenger only,
            // and later entries keep that value.
            terpilih_c[0]=(i==1? plugin.getDecode_json2("ng") : terpilih_c[0]);
            terpilih_g[0]=(i==1? plugin.getDecode_json2("nng") : terpilih_g[0]);
            hppelanggan=(i==1? plugin.getDecode_json2("hp") : hppelanggan);
            terpilih_g_temp[0]=(i==1? plugin.getDecode_json2("nng") : terpilih_g_temp[0]);

            if(i<=sharedPref.getDewasa())terpilih_k[0][i-1] = terpilih_k_temp[0][i-1] =  "-"+plugin.getDecode_json2("s")+"-";

            gerbong = (i==1? plugin.getDecode_json2("g") : gerbong);
            // A passenger whose carriage is " - " adds nothing. Every other passenger appends
            // ",seat", so two seated adults give ",5A,5B".
            kursi = kursi + (plugin.getDecode_json2("g").equals(" - ")? "" : ","+plugin.getDecode_json2("s"));
            penumpang = penumpang + i +". "+ plugin.getDecode_json2("n")+" / "+ plugin.getDecode_json2("i")+ (plugin.getDecode_json2("g").equals(" - ")? "" : " / "+ plugin.getDecode_json2("g") + " "+ plugin.getDecode_json2("s"))+"\n";
        }
        sharedPref.setKursiterpilih(1, kursi);
        sharedPref.setGerbongterpilih(1, gerbong);

        tvPenumpang.setText(penumpang);
        tvJmldewasa.setText(sharedPref.getDewasa()+" X");
        tvJmlbayi.setText(sharedPref.getBayi()+" X");
        tvHargadewasa.setText(formatter.getMoneyformat(plugin.getDecode_json("pa")));
        tvHargabayi.setText(formatter.getMoneyformat(plugin.getDecode_json("pi")));
        tvTotaldewasa.setText(formatter.getMoneyformat(String.valueOf(sharedPref.getDewasa() * Integer.valueOf(plugin.getDecode_json("pa")))));
        tvTotalbayi.setText(formatter.getMoneyformat(String.valueOf(sharedPref.getBayi() * Integer.valueOf(plugin.getDecode_json("pi")))));
        tvTotaladmin.setText(formatter.getMoneyformat(plugin.getDecode_json("e")));
        // Leg total = adults × adult price + infants × infant price + admin fee. For example, 2 ×
        // 100000 + 1 × 0 + 7500 = 207500. Any price field that is not numeric throws
        // NumberFormatException.
        tvTotalharga.setText(formatter.getMoneyformat(String.valueOf((sharedPref.getDewasa() * Integer.valueOf(plugin.getDecode_json("pa")))+(sharedPref.getBayi() * Integer.valueOf(plugin.getDecode_json("pi"))+Integer.valueOf(plugin.getDecode_json("e"))))));
        bayar=(sharedPref.getDewasa() * Integer.valueOf(plugin.getDecode_json("pa")))+(sharedPref.getBayi() * Integer.valueOf(plugin.getDecode_json("pi"))+Integer.valueOf(plugin.getDecode_json("e")));

        tvLabel3     = (TextView)findViewById(R.id.tv_label3);
        tvKereta2    = (TextView)findViewById(R.id.tv_kereta2);
        tvKelas2     = (TextView)findViewById(R.id.tv_kelas2);
        tvFrom2      = (TextView)findViewById(R.id.tv_from2);
        tvTo2        = (TextView)findViewById(R.id.tv_to2);
        tvJamberangkat2  = (TextView)findViewById(R.id.tv_jam_berangkat2);
        tvJamtiba2   = (TextView)findViewById(R.id.tv_jam_tiba2);
        tvTglberangkat2  = (TextView)findViewById(R.id.tv_tgl_berangkat2);
        tvTgltiba2   = (TextView)findViewById(R.id.tv_tgl_tiba2);
        tvPenumpang2 = (TextView)findViewById(R.id.tv_penumpang2);
        tvJmldewasa2 = (TextView)findViewById(R.id.tv_jumlah_adult2);
        tvJmlbayi2   = (TextView)findViewById(R.id.tv_jumlah_infant2);
        tvHargadewasa2   = (TextView)findViewById(R.id.tv_harga_adult2);
        tvHargabayi2     = (TextView)findViewById(R.id.tv_harga_infant2);
        tvTotaldewasa2   = (TextView)findViewById(R.id.tv_total_adult2);
        tvTotalbayi2 = (TextView)findViewById(R.id.tv_total_infant2);
        tvTotaladmin2 = (TextView)findViewById(R.id.tv_total_admin2);
        tvTotalharga2 = (TextView)findViewById(R.id.tv_total_harga2);

        // For a return trip, the stations are shown swapped, and the second leg's total is added
        // to bayar.
        if(sharedPref.getPerjalanan()==2){
            plugin.setDecode_json(sharedPref.getDetail(2));

            tvLabel3.setText("PULANG ["+plugin.getDecode_json("bc")+"]");
            tvKereta2.setText(plugin.getDecode_json("k"));
            tvKelas2.setText(plugin.getDecode_json("c").toUpperCase()+ " ("+plugin.getDecode_json("sc")+")");
            tvFrom2.setText(sharedPref.getKe_stasiun().toUpperCase());
            tvTo2.setText(sharedPref.getDari_stasiun().toUpperCase());
            tvJamberangkat2.setText(plugin.getDecode_json("jb"));
            tvJamtiba2.setText(plugin.getDecode_json("jt"));
            tvTglberangkat2.setText(plugin.getDecode_json("tb"));
            tvTgltiba2.setText(plugin.getDecode_json("tt"));

            kursi="";gerbong="";penumpang="";
            for(int i=1; i<=(sharedPref.getBayi()+sharedPref.getDewasa()); i++){
                plugin.setDecode_json2(String.valueOf(i));

                terpilih_c[1]=(i==1? plugin.getDecode_json2("ng") : terpilih_c[1]);
                terpilih_g[1]=(i==1? plugin.getDecode_json2("nng") : terpilih_g[1]);
                terpilih_g_temp[1]=(i==1? plugin.getDecode_json2("nng") : terpilih_g_temp[1]);

                if(i<=sharedPref.getDewasa())terpilih_k[1][i-1] = terpilih_k_temp[1][i-1] = "-"+plugin.getDecode_json2("s")+"-";

                gerbong = (i==1? plugin.getDecode_json2("g") : gerbong);
                kursi = kursi + (plugin.getDecode_json2("g").equals(" - ")? "" : ","+plugin.getDecode_json2("s"));
                penumpang = penumpang + i +". "+ plugin.getDecode_json2("n")+" / "+ plugin.getDecode_json2("i")+ (plugin.getDecode_json2("g").equals(" - ")? "" : " / "+ plugin.getDecode_json2("g") + " "+ plugin.getDecode_json2("s"))+"\n";
            }
            sharedPref.setKursiterpilih(2, kursi);
            sharedPref.setGerbongterpilih(2, gerbong);

            tvPenumpang2.setText(penumpang);
            tvJmldewasa2.setText(sharedPref.getDewasa()+" X");
            tvJmlbayi2.setText(sharedPref.getBayi()+" X");
            tvHargadewasa2.setText(formatter.getMoneyformat(plugin.getDecode_json("pa")));
            tvHargabayi2.setText(formatter.getMoneyformat(plugin.getDecode_json("pi")));
            tvTotaldewasa2.setText(formatter.getMoneyformat(String.valueOf(sharedPref.getDewasa() * Integer.valueOf(plugin.getDecode_json("pa")))));
            tvTotalbayi2.setText(formatter.getMoneyformat(String.valueOf(sharedPref.getBayi() * Integer.valueOf(plugin.getDecode_json("pi")))));
            tvTotaladmin2.setText(formatter.getMoneyformat(plugin.getDecode_json("e")));
            tvTotalharga2.setText(formatter.getMoneyformat(String.valueOf((sharedPref.getDewasa() * Integer.valueOf(plugin.getDecode_json("pa")))+(sharedPref.getBayi() * Integer.valueOf(plugin.getDecode_json("pi"))+Integer.valueOf(plugin.getDecode_json("e"))))));
            bayar=bayar+(sharedPref.getDewasa() * Integer.valueOf(plugin.getDecode_json("pa")))+(sharedPref.getBayi() * Integer.valueOf(plugin.getDecode_json("pi"))+Integer.valueOf(plugin.getDecode_json("e")));
        }else{
            tvLabel3.setVisibility(View.GONE);
            tvKereta2.setVisibility(View.GONE);
            tvKelas2.setVisibility(View.GONE);
            tvFrom2.setVisibility(View.GONE);
            tvTo2.setVisibility(View.GONE);
            tvJamberangkat2.setVisibility(View.GONE);
            tvJamtiba2.setVisibility(View.GONE);
            tvTglberangkat2.setVisibility(View.GONE);
            tvTgltiba2.setVisibility(View.GONE);
            tvPenumpang2.setVisibility(View.GONE);
            tvJmldewasa2.setVisibility(View.GONE);
            tvJmlbayi2.setVisibility(View.GONE);
            tvHargadewasa2.setVisibility(View.GONE);
            tvHargabayi2.setVisibility(View.GONE);
            tvTotaldewasa2.setVisibility(View.GONE);
            tvTotalbayi2.setVisibility(View.GONE);
            tvTotaladmin2.setVisibility(View.GONE);
            tvTotalharga2.setVisibility(View.GONE);

            findViewById(R.id.b_ganti_kursi2).setVisibility(View.GONE);
            findViewById(R.id.iv_from2).setVisibility(View.GONE);
            findViewById(R.id.iv_down2).setVisibility(View.GONE);
            findViewById(R.id.iv_to2).setVisibility(View.GONE);
            findViewById(R.id.v_line3).setVisibility(View.GONE);
            findViewById(R.id.iv_adult2).setVisibility(View.GONE);
            findViewById(R.id.iv_infant2).setVisibility(View.GONE);
            findViewById(R.id.iv_admin2).setVisibility(View.GONE);
            findViewById(R.id.iv_total2).setVisibility(View.GONE);
            findViewById(R.id.tv_adult2).setVisibility(View.GONE);
            findViewById(R.id.tv_infant2).setVisibility(View.GONE);
            findViewById(R.id.tv_admin2).setVisibility(View.GONE);
            findViewById(R.id.tv_total2).setVisibility(View.GONE);
            findViewById(R.id.v_line4).setVisibility(View.GONE);

            // With one leg the return block is hidden, so tv_label4 is re-anchored below the first
            // leg's total row with a 50-pixel top margin to keep the layout in place.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.iv_total);
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.tv_label2);
            params.addRule(RelativeLayout.ALIGN_START, R.id.tv_label2);
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_label2);
            params.addRule(RelativeLayout.ALIGN_END, R.id.tv_label2);
            int margin_top=50;
            params.setMargins(0, margin_top, 0, 0);
            findViewById(R.id.tv_label4).setLayoutParams(params);
        }
        tvTotaldiskon = (TextView)findViewById(R.id.tv_total_diskon);
        tvTotalbayar = (TextView)findViewById(R.id.tv_total_bayar);

        // The discount is read from whichever detail JSON was decoded last: leg 2 for a return
        // trip, otherwise leg 1. A value of "false" counts as zero.
        diskon=(plugin.getDecode_json("ds").equals("false")?"0":plugin.getDecode_json("ds"));
        tvTotaldiskon.setText(diskon.equals("0")?diskon:"-"+formatter.getMoneyformat(diskon));
        // Example: bayar 207500 with a discount of 10000 shows 197500. The discount must be a
        // plain integer string, or Integer.valueOf throws.
        tvTotalbayar.setText(formatter.getMoneyformat(String.valueOf(bayar-Integer.valueOf(diskon))));

        setTime();
    }

    private void setButton(){
        // Index 0 opens the outbound seat map and index 1 the return map. The second button is
        // hidden for one-leg trips but still gets a listener.
        bGanti_kursi = new Button[2];
        bGanti_kursi[0] = (Button)findViewById(R.id.b_ganti_kursi);
        bGanti_kursi[1] = (Button)findViewById(R.id.b_ganti_kursi2);

        bGanti_kursi[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openKursi(1);
            }
        });
        bGanti_kursi[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openKursi(2);
            }
        });
        bBayar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                idpel=sharedPref.getKode_pesanan();
                // The dialog value is reset to "-" before the dialog opens, so an answer left over
                // from an earlier dialog is not read as this one.
                plugin.setValueDialog("-");
                plugin.setYesNoDialog(Detail.this, "ANDA YAKIN MELAKUKAN PEMBAYARAN TIKET KERETA API INI?", "BAYAR", "BATAL", false);
                Thread th_dialog = new Thread(){
                    @Override
                    public void run(){
                        // Polls the dialog value in a loop. "1" means pay and "2" means cancel.
                        // Any other value, including the reset "-", keeps waiting.
                        while(true){
                            plugin.setDelay(1);
                            if(plugin.getValueDialog().equals("1")){
                                history.open();
                                // The history row stores the literal word "pin" where the outgoing
                                // message carries the real PIN from Sharedpref.
                                history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BYRKAI."+idpel+".pin."+hppelanggan, "1");
                                messenger.sendMessanges(server.getYmCenter(), "PASCA.BYRKAI."+idpel+"."+sharedPref.getPin()+"."+hppelanggan, sharedPref.getImei(), sharedPref.getTipe(), sharedPref.getUsername(), sharedPref.getPassword(), sharedPref.getPin(), sharedPref.getNama(), sharedPref.getKode());
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        plugin.setToast(getBaseContext(), "Pembayaran Tiket Kereta Api "+idpel+" sedang diproses");
                                    }
                                });
                                history.close();

                                // Once the request is sent, the stored booking data is cleared and
                                // committed. sbelum is set false so the countdown thread stops
                                // without locking the buttons, and then both this screen and the
                                // Payment screen are closed.
                                sharedPref.setClearkai();
                                sharedPref.setCommitkai();
                                sbelum=false;
                                Payment.pA.finish();
                                finish();
                                break;
                            }else if(plugin.getValueDialog().equals("2")){
                                break;
                            }
                        }
                    }
                };
                th_dialog.start();
            }
        });
    }

    /**
     * Opens a dialog with one tab per carriage of leg pp (1 or 2), built from the stored seat JSON
     * for that leg. Save sends the new seats through changeKursi; Cancel restores the loaded
     * choice.
     */
    private void openKursi(final int pp){
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.activity_tabs, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);

        final TabHost host = (TabHost)dialogView.findViewById(R.id.tabHost);
        host.setup();

        // There are 21 tab layouts, so the "jg" carriage count must be between 1 and 21, or
        // gerbong_layout[i - 1] goes out of range.
        gerbong_layout = new int[] {
                R.id.gerbong1, R.id.gerbong2, R.id.gerbong3, R.id.gerbong4, R.id.gerbong5, R.id.gerbong6, R.id.gerbong7,
                R.id.gerbong8, R.id.gerbong9, R.id.gerbong10, R.id.gerbong11, R.id.gerbong12, R.id.gerbong13, R.id.gerbong14,
                R.id.gerbong15, R.id.gerbong16, R.id.gerbong17, R.id.gerbong18, R.id.gerbong19, R.id.gerbong20, R.id.gerbong21,
        };

        plugin.setDecode_json(sharedPref.getKursi(pp));

        jumlahGerbong=Integer.valueOf(plugin.getDecode_json("jg"));
        penuh=new String[jumlahGerbong];

        for(int i=1; i<=jumlahGerbong; i++){
            plugin.setDecode_json2(String.valueOf(i));
            gerbong_s=plugin.getDecode_json2("g");
            plugin.setDecode_json3("s");

            // Each carriage's "is" value is the number of seat entries setKursi reads for that
            // tab. penuh must already be sized by this point.
            setKursi(dialogView, gerbong_layout[i - 1], Integer.valueOf(plugin.getDecode_json2("is")), i-1, pp);

            TabHost.TabSpec spec = host.newTabSpec(gerbong_s);
            spec.setContent(gerbong_layout[i - 1]);
            spec.setIndicator(gerbong_s);
            host.addTab(spec);
        }

        // hack for smaller title tab
        TabWidget tw = (TabWidget) host.findViewById(android.R.id.tabs);
        for (int i = 0; i < tw.getChildCount(); ++i) {
            View tabView = tw.getChildAt(i);
            TextView tabTitleTextView = (TextView) tabView.findViewById(android.R.id.title);
            tabTitleTextView.setTextSize(10f);
            tabTitleTextView.setGravity(Gravity.CENTER);

            // Tab clicks are intercepted. Switching carriage is only allowed once every seat slot
            // for this leg has been released to "xxx", because any remaining "-seat-" marker still
            // contains "-".
            final int finalI = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (Arrays.toString(terpilih_k[pp - 1]).contains("-")) {
                        plugin.setDialog(Detail.this, "SILAHKAN LEPAS KURSI TERPILIH TERLEBIH DAHULU");
                    } else {
                        host.setCurrentTab(finalI);
                        // Picking a tab makes that carriage the target, stored as a 1-based
                        // number. So the third tab sets "3".
                        terpilih_g[pp - 1] = String.valueOf(finalI + 1);
                    }
                }
            });
        }
        // The map opens on the carriage currently recorded for this leg. That value must be a
        // numeric string from 1 up to the tab count.
        host.setCurrentTab(Integer.valueOf(terpilih_g[pp - 1]) - 1);

        alertDialogBuilder.setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Builds the query string for the change request, with one kursi[] value
                        // per adult seat with its dashes removed. By this point every slot holds a
                        // seat, because Save is only enabled when no "xxx" is left.
                        param = "?session="+sharedPref.getSession_id()+"&kp="+sharedPref.getKode_pesanan()+"&tipe="+pp+"&kelas="+terpilih_c[pp - 1]+"&gerbong="+terpilih_g[pp - 1];
                        penumpang_temp=(pp==1?tvPenumpang:tvPenumpang2).getText().toString();
                        for(int i=0; i<terpilih_k[pp - 1].length; i++){
                            param=param+"&kursi[]="+terpilih_k[pp - 1][i].replace("-","");
                            // Prepares the new passenger text by replacing each "class -
                            // oldCarriage oldSeat" with "class - newCarriage newSeat". For
                            // example, "EKO - 2 5A" becomes "EKO - 3 7B". The text is only shown
                            // if the server accepts the change.
                            penumpang_temp=penumpang_temp.replace(terpilih_c[pp - 1]+ " - "+terpilih_g_temp[pp - 1]+" "+terpilih_k_temp[pp - 1][i].replace("-",""), terpilih_c[pp - 1]+ " - " + terpilih_g[pp - 1] + " "+terpilih_k[pp - 1][i].replace("-", ""));
                            System.out.println(terpilih_c[pp - 1]+ " - "+terpilih_g_temp[pp - 1]+" "+terpilih_k_temp[pp - 1][i].replace("-","")+" xxx "+ terpilih_c[pp - 1]+ " - " + terpilih_g[pp - 1] + " "+terpilih_k[pp - 1][i].replace("-", ""));
                        }

                        changeKursi(pp);

                    }
                })
                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancel copies the loaded carriage and seats back, undoing any taps made
                        // in this dialog.
                        terpilih_g[pp - 1] = terpilih_g_temp[pp - 1];
                        for(int i=0; i<terpilih_k_temp[pp - 1].length; i++){
                            terpilih_k[pp - 1][i] = terpilih_k_temp[pp - 1][i];
                        }

                        dialog.cancel();
                    }
                });

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Save starts disabled and is only enabled by a seat tap that leaves no "xxx" slot. That
        // means the button has to be shown before it can be looked up.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Sends the prepared param for leg pp in the background while a progress dialog is shown, then
     * applies or rolls back the change on the UI thread.
     */
    private void changeKursi(final int pp){

        plugin.setProgresdialog(Detail.this, "", "mohon tunggu..");

        Thread th_getUrl = new Thread(){
            @Override
            public void run(){
                getUrl=plugin.getURL("https://payment.example/tiketka/getChange_seat"+param);

                plugin.stopProgresdialog();
                runOnUiThread(new Runnable() {
                    public void run() {

                        // A response containing "xxx1" counts as success. The seat button for that
                        // leg is then disabled, so each leg's seats can be changed only once, and
                        // the new passenger text is shown.
                        if(getUrl.contains("xxx1")){
                            getUrl="KURSI BERHASIL DIUBAH";
                            bGanti_kursi[pp - 1].setEnabled(false);
                            if(pp==1)tvPenumpang.setText(penumpang_temp);
                            else tvPenumpang2.setText(penumpang_temp);
                        }else{
                            // On any other response, the choice is rolled back to the loaded
                            // values, and the raw server text is shown in the dialog.
                            terpilih_g[pp-1] = terpilih_g_temp[pp-1];
                            for(int i=0; i<terpilih_k_temp[pp-1].length; i++){
                                terpilih_k[pp-1][i] = terpilih_k_temp[pp-1][i];
                            }
                        }
                        plugin.setDialog(Detail.this, getUrl);
                    }
                });
            }
        };
        th_getUrl.start();
    }

    /**
     * Draws one carriage's seats into the tab layout resTab, reading isi seat entries from the
     * JSON the caller selected. Each seat entry has a status "s" and a name "n".
     */
    private void setKursi(View dialogView, int resTab, int isi, final int indeksGerbong, final int tipe){

        LinearLayout ll_tab = (LinearLayout)dialogView.findViewById(resTab);
        ll_tab.setOrientation(LinearLayout.VERTICAL);
        // penuh for this carriage is rebuilt on every draw, so taken seats come only from the
        // current JSON and from taps made in this dialog.
        penuh[indeksGerbong]="";

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        for(int i=1; i<=isi; i++){

            plugin.setDecode_json4(String.valueOf(i));
            status_k=plugin.getDecode_json4("s");
            kursi_k=plugin.getDecode_json4("n");

            // Status "4" ends the current row. The row is added, and a new one is started for the
            // seats that follow.
            if(status_k.equals("4")){
                ll_tab.addView(ll);
                ll = new LinearLayout(this);
                ll.setLayoutParams(new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            }else{
                Button b_kursi = new Button(this);
                // A width of zero with weight 0.1 sizes every seat button equally across the row.
                LinearLayout.LayoutParams b_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f);
                b_kursi.setLayoutParams(b_params);
                b_kursi.setText(kursi_k);
                b_kursi.setTextColor(Color.WHITE);

                if(status_k.equals("3")){
                    // Status "3" is an invisible button that keeps its space in the row, so the
                    // seats after it stay lined up. It gets no click handler.
                    b_kursi.setVisibility(View.INVISIBLE);
                }else {

                    if(status_k.equals("1")){
                        b_kursi.setBackgroundResource(R.drawable.available_seat);
                    }else if (status_k.equals("2")) {
                        b_kursi.setBackgroundResource(R.drawable.booked_seat);
                        // Status "2" seats are recorded as taken, while status "1" seats can be
                        // picked freely.
                        penuh[indeksGerbong]=penuh[indeksGerbong]+"-"+kursi_k+"-";
                    }

                    b_kursi.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping one of this leg's chosen seats releases it: its slot becomes
                            // "xxx" and it is removed from the taken list.
                            if(Arrays.toString(terpilih_k[tipe - 1]).contains("-" + ((Button) v).getText().toString() + "-")){
                                v.setBackgroundResource(R.drawable.available_seat);
                                terpilih_k[tipe - 1][Arrays.<String>asList(terpilih_k[tipe - 1]).indexOf("-" + ((Button) v).getText().toString() + "-")] = "xxx";
                                penuh[indeksGerbong]=penuh[indeksGerbong].replace("-" + ((Button) v).getText().toString() + "-", "");
                            }else if(penuh[indeksGerbong].contains("-" + ((Button) v).getText().toString() + "-")) plugin.setDialog(Detail.this, "KURSI INI TELAH TERISI");
                            else if(Arrays.toString(terpilih_k[tipe - 1]).contains("xxx")){
                                v.setBackgroundResource(R.drawable.selected_seat);
                                terpilih_k[tipe - 1][Arrays.<String>asList(terpilih_k[tipe - 1]).indexOf("xxx")] = "-" + ((Button) v).getText().toString() + "-";
                                penuh[indeksGerbong]=penuh[indeksGerbong]+"-" + ((Button) v).getText().toString() + "-";
                            } else plugin.setDialog(Detail.this, "SILAHKAN LEPAS KURSI TERPILIH TERLEBIH DAHULU");

                            // Save is only enabled when every adult slot for this leg holds a
                            // seat.
                            if(Arrays.toString(terpilih_k[tipe - 1]).contains("xxx"))alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            else alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        }
                    });

                }

                // A seat is drawn as selected only on the carriage currently recorded for this
                // leg, and only when it is in that leg's chosen list.
                if(Integer.valueOf(terpilih_g[tipe-1])-1==indeksGerbong && Arrays.toString(terpilih_k[tipe-1]).contains("-" + kursi_k + "-"))b_kursi.setBackgroundResource(R.drawable.selected_seat);

                ll.addView(b_kursi);
            }

        }
        // The last row has no closing status "4" entry, so it is added here.
        ll_tab.addView(ll);
    }

}
