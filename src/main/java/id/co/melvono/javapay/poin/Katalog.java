/*
 * Shows the points-exchange catalog next to the user's current points balance, and lets the user
 * redeem an item they can afford. onCreate builds the helpers and calls setHarga. setHarga fetches
 * the catalog, sends a "SALDO" request, then polls on a second thread for the reply. From the
 * reply it takes the balance, shows it in tvPoin and builds the table with addRowColumnTable. Each
 * affordable row gets an enabled TUKAR button that calls tukar. tukar waits for a yes/no answer,
 * then records the command in history and sends it.
 */
package id.co.melvono.javapay.poin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import data.provider;
import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Katalog extends Activity {
    private String col[], msgLines[],header[],msg, poins;
    /**
     * Counts one-delay polling steps while waiting for the SALDO reply; reaching 90 ends the wait
     * with a timeout dialog. It is reset only on that timeout path.
     */
    private int timeout=0;
    private format f;
    private plugin p;
    private tbHistory th;
    private provider pr;
    private yahooMessenger ym;
    private TextView tvRow, tvPoin;
    private TableRow tbRow;
    private TableLayout tbStatus;
    private Button bRow;
    private Sharedpref sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table4);
        th=new tbHistory(this);
        pr=new provider();
        p=new plugin();
        f=new format();
        ym=new yahooMessenger();
        sp=new Sharedpref(this);
        setHarga();
    }
    /**
     * The catalog fetch, the balance request and the wait for its reply all run off the UI thread.
     * Every view change is posted back through runOnUiThread.
     */
    private void setHarga() {
        tvPoin=(TextView)findViewById(R.id.tv_cek);
        p.setProgresdialog(this,"","mohon tunggu..");
        Thread thread= new Thread() {
            @Override
            public void run() {
                // The catalog is fetched before the balance request is sent. getUrl is therefore
                // complete by the time the reply handler passes it to addRowColumnTable.
                final String getUrl= p.getURL("https://server.example/pulsa.php?h=katalog_poin&k="+sp.getKode());
                // Sender and message are reset to "-" before the request goes out, so the poll
                // below reacts to a reply to this request rather than a leftover one.
                ym.setReceivedFrom("-");
                ym.setReceivedMsg("-");
                ym.sendMessanges(server.getYmCenter(),"SALDO",sp.getImei(),sp.getTipe(),sp.getUsername(),sp.getPassword(),sp.getPin(),sp.getNama(), sp.getKode());
                // Polls once per p.setDelay(1) step until a reply arrives or 90 steps pass. Both
                // exits break out of the loop after queueing their dialog or table work on the UI
                // thread.
                Thread thread2= new Thread() {
                    @Override
                    public void run(){
                        while(true){
                            timeout += 1;
                            p.setDelay(1);
                            // A reply counts as arrived once its sender is contained in
                            // server.getYmSender(). Clearing the sender right after stops the same
                            // reply from being handled twice.
                            if (server.getYmSender().contains(ym.getReceivedFrom())) {
                                p.stopProgresdialog();
                                msg=ym.getReceivedMsg();
                                ym.setReceivedFrom("-");
                                msgLines=msg.split("\n");
                                // The reply must have a fifth line with "(" followed later by
                                // "),"; otherwise the whole message is shown as a dialog. If
                                // "())," is absent, its indexOf is -1, which is below any index of
                                // "(", so that case also falls here.
                                if(msgLines.length<5||msgLines[4].indexOf("(")<0||msgLines[4].indexOf("),")<msgLines[4].indexOf("(")){
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            p.setDialog(Katalog.this,msg);
                                        }
                                    });
                                    break;
                                }
                                // the points balance sits between "(" and ")," on the fifth line of the reply
                                poins=msgLines[4].substring(msgLines[4].indexOf("(")+1,msgLines[4].indexOf("),")).replace(".","");
                                // A blank or single-space balance becomes "0". Later code compares
                                // it with Integer.valueOf, so it must be numeric.
                                if(poins.equals("")||poins.equals(" ")){poins="0";}
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        tvPoin.setText("Poin Anda : "+poins);
                                        // Catalog entries are separated by "<br/>" in the fetched
                                        // text.
                                        addRowColumnTable(getUrl.split("<br/>"),poins);
                                    }
                                });

                                break;
                            }
                            if (timeout >= 90) {
                                p.stopProgresdialog();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        p.setDialog(Katalog.this,"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
                                    }
                                });
                                timeout=0;
                                break;
                            }
                        }
                    }
                };
                thread2.start();
            }
        };
        thread.start();
    }

    /**
     * Adds a bold header row, then one row per catalog entry that contains "|". poin is the
     * balance string already stripped of thousands dots.
     */
    private void addRowColumnTable(String data[],final String poin){
        header=new String[4];
        header[0]="KODE";header[1]="NAMA";header[2]="POIN";header[3]="TUKAR";
        tbStatus=(TableLayout)findViewById(R.id.tb_status);
        tbStatus.setBackgroundColor(Color.BLACK);
        tbRow = new TableRow(this);
        tbRow.setBackgroundColor(Color.BLACK);
        for(String h: header){
            tvRow=new TextView(this);
            tvRow.setPadding(53, 2, 3, 2);
            tvRow.setTextSize(15);
            tvRow.setTypeface(null, Typeface.BOLD);
            tvRow.setText(h);
            tvRow.setTextColor(Color.WHITE);
            tvRow.setGravity(Gravity.CENTER);
            tbRow.addView(tvRow);
        }
        tbStatus.addView(tbRow);

        for (String d: data) {
            if(d.contains("|")){
                col=d.split("[|]");
                tbRow = new TableRow(this);
                tbRow.setBackgroundColor(Color.WHITE);
                // col[0] to col[2] are read before the loop, so every entry with a "|" must have
                // at least three fields or this throws ArrayIndexOutOfBoundsException.
                final String kode=col[0];
                final String nama=col[1];
                final String hargaPoin=col[2];
                int i=0;
                for(String c: col){
                    // Whatever the fourth field holds, its cell becomes a TUKAR button instead of
                    // text; fields after it become plain text cells.
                    if(i==3){
                        bRow = new Button(this);
                        bRow.setText("TUKAR");
                        bRow.setBackgroundResource(R.drawable.flat_selector);
                        bRow.setTextColor(Color.parseColor("white"));
                        // The button is clickable only when both numbers are non-blank and the
                        // balance covers the price. For example, a balance of 1250 and a price of
                        // 1000 enable it, and a price of 1500 disables it. A non-numeric value
                        // makes Integer.valueOf throw NumberFormatException.
                        if(!poin.equals("")&&!poin.equals(" ")&&!hargaPoin.equals("")&&!hargaPoin.equals(" ")&&Integer.valueOf(poin)>=Integer.valueOf(hargaPoin)){
                            bRow.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    tukar(kode,nama,hargaPoin);
                                }
                            });
                        }else{
                            bRow.setEnabled(false);
                        }
                        tbRow.addView(bRow);

                    }else{
                        tvRow=new TextView(this);
                        tvRow.setTextSize(14);
                        tvRow.setPadding(23, 2, 3, 2);
                        tvRow.setText(c);
                        tvRow.setTextColor(Color.BLACK);
                        if(i==0){
                            tvRow.setGravity(Gravity.LEFT);
                        }else{
                            tvRow.setGravity(Gravity.CENTER);
                        }
                        tbRow.addView(tvRow);
                    }
                    i+=1;
                }
                tbStatus.addView(tbRow);
            }
        }
        // Once the table is built, the stored msg and temp values are set to "-" and committed.
        sp.setMsg("-");
        sp.setTemp("-");
        sp.setCommit();
    }

    /**
     * Asks for confirmation, then polls the dialog value once per delay step on a worker thread
     * until the user answers.
     */
    public void tukar(final String kode , final String nama,final String hargaPoin){
        // The value is cleared to "-" first, so a previous answer cannot be read as this dialog's
        // answer.
        p.setValueDialog("-");
        p.setYesNoDialog(this, "Anda Yakin Tukar " + nama +" Sejumlah " + hargaPoin + " POIN?", "TUKAR", "BATAL",true);
        Thread thread= new Thread() {
            @Override
            public void run() {
                while(true) {
                    p.setDelay(1);
                    if (p.getValueDialog().equals("1")) {
                        th.open();
                        // History stores the literal ".pin" where the sent message carries the
                        // real PIN. For kode "V10", the history holds "POIN.BELI.V10.pin" while
                        // "POIN.BELI.V10.<pin>" is sent.
                        th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),"POIN.BELI."+kode + ".pin", "1");
                        ym.sendMessanges(server.getYmCenter(),"POIN.BELI."+kode + "." + sp.getPin(),sp.getImei(),sp.getTipe(),sp.getUsername(),sp.getPassword(),sp.getPin(),sp.getNama(), sp.getKode());
                        runOnUiThread(new Runnable() {
                            public void run() {
                                p.setToast(getBaseContext(),"Tukar POIN " + nama + " sedang diproses");
                            }
                        });
                        th.close();
                        // finish() closes the catalog once the redeem command is sent.
                        finish();
                        break;
                    }
                    // Either "2" or "c" ends the wait without sending anything.
                    if (p.getValueDialog().equals("2") || p.getValueDialog().equals("c")) {
                        break;
                    }
                }
            }
        };
        thread.start();

    }

}
