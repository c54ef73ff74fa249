/*
 * Collects the details of up to four train passengers, adults first and then infants, and submits
 * a booking. onCreate finds the four passenger slots, builds one birth-date picker per slot, hides
 * the unused slots from the adult and infant counts in Sharedpref, and fetches saved contacts in
 * the background. Contact buttons fill a slot from those contacts through a list dialog. The order
 * button checks every visible slot, builds a query string in param, and setDetail sends it, saves
 * the booking reply in Sharedpref and opens Detail.
 */
package id.co.melvono.javapay.payment.kereta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import id.co.melvono.javapay.R;

import java.util.Calendar;

import library.Sharedpref;
import library.format;
import library.plugin;

public class Penumpang extends Activity {
    /**
     * Each array holds four entries, one per passenger slot; adults take indexes 0 to
     * getDewasa()-1 and infants take the indexes after them.
     */
    private Button bPesan,bKontak[];
    /**
     * calendar[k] (today) is the latest birth date slot k's picker allows, and minDate[k] is its
     * earliest; setPenumpang moves minDate back by 150 years for adults and 3 years for infants.
     */
    private Calendar calendar[],minDate[];
    private DatePickerDialog dialog[];
    /**
     * Last date picked per slot, with months stored 1-based; the dialogs subtract 1 because
     * Calendar months start at 0.
     */
    private int years[],months[],days[];
    private String monthText,dayText;
    private EditText etNama[],etTgllahir[],etId[],etHp[];
    private TextView tvLabel[],tvNama[],tvTgllahir[],tvId[],tvHp[];
    /**
     * param carries the booking query string from the order button to setDetail; getUrls holds the
     * split booking reply.
     */
    private String getUrl,param,getUrls[];
    private plugin plugin;
    private format formatter;
    private AlertDialog alertDialog;
    private Boolean valid;
    private Sharedpref sharedPref;
    /**
     * Saved contacts from getKontak, one entry per contact; a single "0" entry marks an empty
     * list, and penumpang is reused for the fields of the contact picked in openKontak.
     */
    String dewasa[],bayi[],penumpang[];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setField must run before setPenumpang and setKontak, which index its view arrays, and
        // setTanggal must run before setTanggal2 to setTanggal4, because it allocates the arrays
        // they fill.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penumpang);
        formatter = new format();
        plugin = new plugin();
        sharedPref = new Sharedpref(this);
        setField();
        setTanggal();
        setTanggal2();
        setTanggal3();
        setTanggal4();
        // getKontak returns at once, so dewasa and bayi stay null until its thread finishes.
        getKontak();
        setPenumpang();
        setButton();
        setKontak();
    }

    /**
     * Loads the saved contacts behind a progress dialog, on a worker thread, so the request stays
     * off the UI thread.
     */
    private void getKontak(){
        plugin.setProgresdialog(this,"","mohon tunggu..");
        new Thread() {
            public void run() {
                getUrl = plugin.getURL("https://api.example/tiketka/getKontak?kr=" + sharedPref.getKode());
                // On the "xxx" reply both lists become {"0"}, so the contact buttons show their
                // no-data message instead of an empty list.
                if (getUrl.equals("xxx")){
                    dewasa = bayi = new String[]{"0"};
                    runOnUiThread(new Runnable() {
                        public void run() {
                            plugin.stopProgresdialog();
                            plugin.setDialog(Penumpang.this,"PEMESANAN TIKET KERETA API GANGGUAN");
                        }
                    });
                }else {
                    // The reply has two sections split by "<br/>": adult contacts, then infant
                    // contacts, each separated by "yyyyy". The infant section loses its last
                    // character before it is split.
                    penumpang = getUrl.split("<br/>");
                    dewasa = penumpang[0].split("yyyyy");
                    bayi = penumpang[1].substring(0, penumpang[1].length() - 1).split("yyyyy");
                    plugin.stopProgresdialog();
                }
            }
        }.start();
    }
    /**
     * Sends the query built by the order button to the booking endpoint and acts on the reply.
     */
    private void setDetail() {
        plugin.setProgresdialog(this,"","mohon tunggu..");
        new Thread() {
            public void run() {
                getUrl = plugin.getURL("https://api.example/tiketka/getBooking"+param);

                plugin.stopProgresdialog();
                // An error reply is either "xxx" or text containing "Err. ". Stripping the first
                // five characters removes that prefix, so "Err. kursi penuh" is shown as "KURSI
                // PENUH".
                if (getUrl.contains("Err. ")||getUrl.equals("xxx")){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            plugin.setDialog(Penumpang.this, getUrl.equals("xxx")?"PEMESANAN TIKET KERETA API GANGGUAN":getUrl.substring(5).toUpperCase());
                        }
                    });
                }else {
                    // A successful reply is split by "<br/>" into booking code, booking time
                    // (parsed as an int), then detail and seat for leg 1, with detail and seat for
                    // leg 2 only when more than four fields come back.
                    getUrls = getUrl.split("<br/>");
                    sharedPref.setKode_pesanan(getUrls[0]);
                    sharedPref.setWaktu_pesanan(Integer.valueOf(getUrls[1]));
                    sharedPref.setDetail(1, getUrls[2]);
                    sharedPref.setKursi(1, getUrls[3]);
                    if (getUrls.length > 4) {
                        sharedPref.setDetail(2, getUrls[4]);
                        sharedPref.setKursi(2, getUrls[5]);
                    }
                    // The booking is committed to Sharedpref before Detail starts, so Detail reads
                    // the values saved here. Both this screen and the Stasiun instance are then
                    // finished.
                    sharedPref.setCommitkai();
                    Intent intent = new Intent(Penumpang.this, Detail.class);
                    intent.putExtra("pesan", true);
                    startActivity(intent);
                    Stasiun.sI.finish();
                    finish();
                }
            }
        }.start();
    }

    /**
     * Binds one contact button per slot. A slot below getDewasa() picks from the adult list and
     * any later slot picks from the infant list, matching how setPenumpang labels the slots.
     */
    private void setKontak(){
        bKontak[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getDewasa()>0) {
                    if (dewasa[0].equals("0")) {
                        plugin.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG DEWASA TERSEDIA");
                    }else{
                        openKontak(0,dewasa);
                    }
                } else {
                    if (bayi[0].equals("0")) {
                        plugin.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG BAYI TERSEDIA");
                    }else{
                        openKontak(0,bayi);
                    }
                }
            }
        });
        bKontak[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 < sharedPref.getDewasa()){
                    if (dewasa[0].equals("0")) {
                        plugin.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG DEWASA TERSEDIA");
                    }else{
                        openKontak(1,dewasa);
                    }
                }else{
                    if (bayi[0].equals("0")) {
                        plugin.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG BAYI TERSEDIA");
                    }else{
                        openKontak(1,bayi);
                    }
                }
            }
        });
        bKontak[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (2 < sharedPref.getDewasa()){
                    if (dewasa[0].equals("0")) {
                        plugin.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG DEWASA TERSEDIA");
                    }else{
                        openKontak(2,dewasa);
                    }
                }else{
                    if (bayi[0].equals("0")) {
                        plugin.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG BAYI TERSEDIA");
                    }else{
                        openKontak(2,bayi);
                    }
                }
            }
        });
        bKontak[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (3 < sharedPref.getDewasa()){
                    if (dewasa[0].equals("0")) {
                        plugin.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG DEWASA TERSEDIA");
                    }else{
                        openKontak(3,dewasa);
                    }
                }else{
                    if (bayi[0].equals("0")) {
                        plugin.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG BAYI TERSEDIA");
                    }else{
                        openKontak(3,bayi);
                    }
                }
            }
        });
    }

    /**
     * Shows list in a dialog and fills slot ke with the chosen contact. The plugin's dialog value
     * is the hand-off between the dialog and the waiting thread: "-" means no choice yet.
     */
    private void openKontak(int ke,String[] list){
        plugin.setValueDialog("-");
        plugin.setListDialog(this, list);
        new Thread() {
            public void run() {
                // wait until the list dialog reports a choice ("c" means cancelled)
                while (plugin.getValueDialog().equals("-")) {}
                if(!plugin.getValueDialog().equals("c")){
                    // The choice holds newline-separated fields: adults give ID, name, birth date
                    // and phone in that order, and infants give name and birth date.
                    penumpang =plugin.getValueDialog().split("\n");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(ke<sharedPref.getDewasa()) {
                                etNama[ke].setText(penumpang[1]);
                                etTgllahir[ke].setText(penumpang[2]);
                                etId[ke].setText(penumpang[0]);
                                etHp[ke].setText(penumpang[3]);
                            }else{
                                etNama[ke].setText(penumpang[0]);
                                etTgllahir[ke].setText(penumpang[1]);
                            }
                        }
                    });
                }
                // Resetting to "-" readies the shared dialog value for the next openKontak call.
                plugin.setValueDialog("-");
            }
        }.start();
    }

    /**
     * Validates the visible slots and builds param, then calls setDetail only when every slot
     * passes.
     */
    private void setButton(){
        bPesan = (Button)findViewById(R.id.b_pesan);
        bPesan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valid =true;
                // The fixed part of the query carries station names with spaces as %20, plus two
                // adult prices, two infant prices and two extra fees, one per journey leg.
                param="?kr="+sharedPref.getKode()+"&session="+sharedPref.getSession_id()+"&from="+sharedPref.getDari_stasiun().replace(" ", "%20")+"&to="+sharedPref.getKe_stasiun().replace(" ", "%20")+
                        "&price_adult[]="+sharedPref.getHarga_dewasa(1)+"&price_adult[]="+sharedPref.getHarga_dewasa(2)+
                        "&price_infant[]="+sharedPref.getHarga_bayi(1)+"&price_infant[]="+sharedPref.getHarga_bayi(2)+
                        "&extrafee[]="+sharedPref.getExtrafee(1)+"&extrafee[]="+sharedPref.getExtrafee(2);
                // i is declared outside the loop because after it ends i equals the adult count,
                // which is where the infant slots begin.
                int i=0;
                for(; i<sharedPref.getDewasa(); i++){
                    if (etNama[i].getText().toString().replace(" ","").isEmpty()||etTgllahir[i].getText().toString().replace(" ","").isEmpty()
                            ||etId[i].getText().toString().replace(" ","").isEmpty()||etHp[i].getText().toString().replace(" ","").isEmpty()){
                        valid =false;
                        plugin.setDialog(Penumpang.this, "NAMA, TANGGAL LAHIR, NOMOR ID, DAN NOMOR HP DEWASA "+(i+1)+" TIDAK BOLEH KOSONG");
                        break;
                    }else if (param.contains("="+etNama[i].getText().toString()+"&")){
                        valid =false;
                        plugin.setDialog(Penumpang.this, "NAMA PENUMPANG TIDAK BOLEH SAMA");
                        break;
                    }else if (param.contains("="+etId[i].getText().toString()+"&")){
                        valid =false;
                        plugin.setDialog(Penumpang.this, "NOMOR ID TIDAK BOLEH SAMA");
                        break;
                    }else if (param.contains("="+etHp[i].getText().toString()+"&")){
                        valid =false;
                        plugin.setDialog(Penumpang.this, "NOMOR HP TIDAK BOLEH SAMA");
                        break;
                    }else {
                        // Birth dates are entered as dd-MM-yyyy, the format showDate writes, and
                        // are converted to yyyy-MM-dd for the request.
                        param+="&type[]=adult" +
                                "&nama[]=" + etNama[i].getText().toString().replace(" ", "%20") +
                                "&identitas[]=" + etId[i].getText() +
                                "&hp[]=" + etHp[i].getText() +
                                "&tanggal[]=" + formatter.getDate("yyyy-MM-dd",etTgllahir[i].getText().toString(), "dd-MM-yyyy");
                    }
                }
                if (valid) {
                    // Infant slots follow the adults, so with 2 adults and 1 infant only j = 2 is
                    // checked. Only name and birth date are required here.
                    for (int j = i; j < sharedPref.getBayi() + i; j++) {
                        if (etNama[j].getText().toString().replace(" ", "").isEmpty()
                                || etTgllahir[j].getText().toString().replace(" ", "").isEmpty()) {
                            valid = false;
                            plugin.setDialog(Penumpang.this, "NAMA DAN TANGGAL LAHIR HP BAYI " + (j - i + 1) + " TIDAK BOLEH KOSONG");
                            break;
                        }else if (param.contains("="+etNama[j].getText().toString()+"&")){
                            valid =false;
                            plugin.setDialog(Penumpang.this, "NAMA PENUMPANG TIDAK BOLEH SAMA");
                            break;
                        }else {

                            // Infants have no ID or phone field; the identity value sent is the
                            // birth date as yyyyMMdd, and the phone value is left empty.
                            param+="&type[]=infant" +
                                    "&nama[]=" + etNama[j].getText().toString().replace(" ", "%20") +
                                    "&identitas[]=" + formatter.getDate("yyyyMMdd",etTgllahir[j].getText().toString(), "dd-MM-yyyy") +
                                    "&hp[]=" +
                                    "&tanggal[]=" + formatter.getDate("yyyy-MM-dd",etTgllahir[j].getText().toString(), "dd-MM-yyyy");
                        }
                    }
                }
                if (valid) {
                    setDetail();
                }
            }
        });
    }

    /**
     * Finds the four copies of each passenger widget. Index k of every array belongs to slot k+1,
     * and the numbered view IDs start from the unsuffixed one.
     */
    private void setField(){
        bKontak = new Button[4];
        tvLabel = new TextView[4];
        tvNama=new TextView[4];
        tvTgllahir=new TextView[4];
        tvId=new TextView[4];
        tvHp=new TextView[4];
        etNama=new EditText[4];
        etTgllahir=new EditText[4];
        etId=new EditText[4];
        etHp=new EditText[4];
        bKontak[0] = (Button)findViewById(R.id.b_kontak);
        bKontak[1] = (Button)findViewById(R.id.b_kontak2);
        bKontak[2] = (Button)findViewById(R.id.b_kontak3);
        bKontak[3] = (Button)findViewById(R.id.b_kontak4);
        tvLabel[0] = (TextView)findViewById(R.id.tv_label);
        tvLabel[1] = (TextView)findViewById(R.id.tv_label2);
        tvLabel[2] = (TextView)findViewById(R.id.tv_label3);
        tvLabel[3] = (TextView)findViewById(R.id.tv_label4);
        tvNama[0]= (TextView)findViewById(R.id.tv_nama);
        tvNama[1]= (TextView)findViewById(R.id.tv_nama2);
        tvNama[2]= (TextView)findViewById(R.id.tv_nama3);
        tvNama[3]= (TextView)findViewById(R.id.tv_nama4);
        tvTgllahir[0]= (TextView)findViewById(R.id.tv_tgllahir);
        tvTgllahir[1]= (TextView)findViewById(R.id.tv_tgllahir2);
        tvTgllahir[2]= (TextView)findViewById(R.id.tv_tgllahir3);
        tvTgllahir[3]= (TextView)findViewById(R.id.tv_tgllahir4);
        tvId[0]= (TextView)findViewById(R.id.tv_id);
        tvId[1]= (TextView)findViewById(R.id.tv_id2);
        tvId[2]= (TextView)findViewById(R.id.tv_id3);
        tvId[3]= (TextView)findViewById(R.id.tv_id4);
        tvHp[0]= (TextView)findViewById(R.id.tv_hp);
        tvHp[1]= (TextView)findViewById(R.id.tv_hp2);
        tvHp[2]= (TextView)findViewById(R.id.tv_hp3);
        tvHp[3]= (TextView)findViewById(R.id.tv_hp4);
        etNama[0] = (EditText)findViewById(R.id.et_nama);
        etNama[1] = (EditText)findViewById(R.id.et_nama2);
        etNama[2] = (EditText)findViewById(R.id.et_nama3);
        etNama[3] = (EditText)findViewById(R.id.et_nama4);
        etTgllahir[0]= (EditText)findViewById(R.id.et_tgllahir);
        etTgllahir[1]= (EditText)findViewById(R.id.et_tgllahir2);
        etTgllahir[2]= (EditText)findViewById(R.id.et_tgllahir3);
        etTgllahir[3]= (EditText)findViewById(R.id.et_tgllahir4);
        etId[0]= (EditText)findViewById(R.id.et_id);
        etId[1]= (EditText)findViewById(R.id.et_id2);
        etId[2]= (EditText)findViewById(R.id.et_id3);
        etId[3]= (EditText)findViewById(R.id.et_id4);
        etHp[0]= (EditText)findViewById(R.id.et_hp);
        etHp[1]= (EditText)findViewById(R.id.et_hp2);
        etHp[2]= (EditText)findViewById(R.id.et_hp3);
        etHp[3]= (EditText)findViewById(R.id.et_hp4);
    }

    /**
     * Hides the slots beyond the passenger count, then labels the rest and sets their earliest
     * birth date.
     */
    private void setPenumpang(){
        // Counts down from 4 and stops at the total; with 2 adults and 1 infant, only i = 4 runs,
        // so slot index 3 is hidden.
        for(int i=4;i>sharedPref.getDewasa()+sharedPref.getBayi();i--){
            bKontak[i-1].setVisibility(View.GONE);
            tvLabel[i-1].setVisibility(View.GONE);
            tvNama[i-1].setVisibility(View.GONE);
            etNama[i-1].setVisibility(View.GONE);
            tvTgllahir[i-1].setVisibility(View.GONE);
            etTgllahir[i-1].setVisibility(View.GONE);
            tvId[i-1].setVisibility(View.GONE);
            etId[i-1].setVisibility(View.GONE);
            tvHp[i-1].setVisibility(View.GONE);
            etHp[i-1].setVisibility(View.GONE);
        }
        int i=0;
        for(; i<sharedPref.getDewasa(); i++){
            tvLabel[i].setText("DEWASA "+(i+1));
            minDate[i].add(Calendar.YEAR, -150);//min tgl
        }
        // Infant slots start at the adult count and drop the ID and phone widgets, which setButton
        // does not read for infants.
        for(int j=i; j<sharedPref.getBayi()+i; j++){
            tvLabel[j].setText("BAYI "+(j-i+1));
            tvId[j].setVisibility(View.GONE);
            etId[j].setVisibility(View.GONE);
            tvHp[j].setVisibility(View.GONE);
            etHp[j].setVisibility(View.GONE);
            minDate[j].add(Calendar.YEAR, -3);//min tgl 3
        }
    }

    /**
     * Allocates the per-slot date arrays, then seeds slot 0 with today and builds its dialog;
     * setTanggal2 to setTanggal4 do the same for slots 1 to 3.
     */
    private void setTanggal(){
        dialog = new DatePickerDialog[4];
        calendar=new Calendar[4];
        minDate=new Calendar[4];
        years=new int[4]; months=new int[4]; days=new int[4];
        calendar[0] = Calendar.getInstance();
        minDate[0] = Calendar.getInstance();
        years[0]=calendar[0].get(Calendar.YEAR);
        months[0]=calendar[0].get(Calendar.MONTH)+1;
        days[0]=calendar[0].get(Calendar.DAY_OF_MONTH);
        setDateDialog();
    }
    private void setTanggal2(){
        calendar[1] = Calendar.getInstance();
        minDate[1] = Calendar.getInstance();
        years[1]=calendar[0].get(Calendar.YEAR);
        months[1]=calendar[0].get(Calendar.MONTH)+1;
        days[1]=calendar[0].get(Calendar.DAY_OF_MONTH);
        setDateDialog2();
    }
    private void setTanggal3(){
        calendar[2] = Calendar.getInstance();
        minDate[2] = Calendar.getInstance();
        years[2]=calendar[2].get(Calendar.YEAR);
        months[2]=calendar[2].get(Calendar.MONTH)+1;
        days[2]=calendar[2].get(Calendar.DAY_OF_MONTH);
        setDateDialog3();
    }
    private void setTanggal4(){
        calendar[3] = Calendar.getInstance();
        minDate[3] = Calendar.getInstance();
        years[3]=calendar[3].get(Calendar.YEAR);
        months[3]=calendar[3].get(Calendar.MONTH)+1;
        days[3]=calendar[3].get(Calendar.DAY_OF_MONTH);
        setDateDialog4();
    }
    /**
     * Zero-pads day and month to give dd-MM-yyyy; for example, year 2020, month 3 and day 7 become
     * "07-03-2020", the pattern setButton parses.
     */
    private void showDate(EditText e,int year, int month, int day) {
                monthText=String.valueOf(month);
                monthText=monthText.length()==1?"0"+monthText:monthText;
                dayText=String.valueOf(day);
                dayText=dayText.length()==1?"0"+dayText:dayText;
        e.setText(dayText+"-"+monthText+"-"+year);
    }

    /**
     * Builds slot 0's birth-date picker, opening on the stored date and bounded by calendar[0] as
     * the latest date and minDate[0] as the earliest.
     */
    private void setDateDialog(){
        dialog[0]=DatePickerDialog.newInstance(null,years[0],months[0]-1,days[0]);
        dialog[0].setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                // The picker reports a 0-based month, so 1 is added before storing and display.
                years[0] = year; months[0] =month+1; days[0] =dayOfMonth;
                showDate(etTgllahir[0],year, month + 1, dayOfMonth);
            }
        });
        dialog[0].setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling rebuilds the dialog from the stored date, so the next setDate call
                // shows a fresh picker on the last chosen date.
                setDateDialog();
            }
        });
        dialog[0].setMaxDate(calendar[0]);
        dialog[0].setMinDate(minDate[0]);
        dialog[0].setAccentColor("#ffa776");
        dialog[0].showYearPickerFirst(true);
    }
    /**
     * Same as setDateDialog, but for slot 1; it reads and writes index 1 of the date arrays and
     * etTgllahir.
     */
    private void setDateDialog2(){
        dialog[1]=DatePickerDialog.newInstance(null,years[1],months[1]-1,days[1]);
        dialog[1].setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                years[1] =year;months[1]=month+1;days[1]=dayOfMonth;
                showDate(etTgllahir[1],year, month + 1, dayOfMonth);
            }
        });
        dialog[1].setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setDateDialog2();
            }
        });
        dialog[1].setMaxDate(calendar[1]);
        dialog[1].setMinDate(minDate[1]);
        dialog[1].setAccentColor("#ffa776");
        dialog[1].showYearPickerFirst(true);
    }
    /**
     * Same as setDateDialog, but for slot 2, using index 2 throughout.
     */
    private void setDateDialog3(){
        dialog[2]=DatePickerDialog.newInstance(null,years[2],months[2]-1,days[2]);
        dialog[2].setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                years[2] =year;months[2]=month+1;days[2]=dayOfMonth;
                showDate(etTgllahir[2],year, month + 1, dayOfMonth);
            }
        });
        dialog[2].setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setDateDialog3();
            }
        });
        dialog[2].setMaxDate(calendar[2]);
        dialog[2].setMinDate(minDate[2]);
        dialog[2].setAccentColor("#ffa776");
        dialog[2].showYearPickerFirst(true);
    }
    /**
     * Same as setDateDialog, but for slot 3, using index 3 throughout.
     */
    private void setDateDialog4(){
        dialog[3]=DatePickerDialog.newInstance(null,years[3],months[3]-1,days[3]);
        dialog[3].setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                years[3] =year;months[3]=month+1;days[3]=dayOfMonth;
                showDate(etTgllahir[3],year, month + 1, dayOfMonth);
            }
        });
        dialog[3].setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setDateDialog4();
            }
        });
        dialog[3].setMaxDate(calendar[3]);
        dialog[3].setMinDate(minDate[3]);
        dialog[3].setAccentColor("#ffa776");
        dialog[3].showYearPickerFirst(true);
    }
    /**
     * setDate to setDate4 show the picker for slots 0 to 3. Each takes a View, so it can serve as
     * a click handler, and each needs its dialog already built by setTanggal to setTanggal4.
     */
    public void setDate(View view) {
        dialog[0].show(getFragmentManager(), "Datepickerdialog");
    }
    public void setDate2(View view) {
        dialog[1].show(getFragmentManager(), "Datepickerdialog");
    }
    public void setDate3(View view) {
        dialog[2].show(getFragmentManager(), "Datepickerdialog");
    }
    public void setDate4(View view) {
        dialog[3].show(getFragmentManager(), "Datepickerdialog");
    }
}
