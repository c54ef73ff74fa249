/*
 * Fetches the point-product list and shows it as a three-column table. onCreate calls setHarga
 * once. setHarga fetches the text on a worker thread, then hands its "<br/>"-separated entries to
 * addRowColumnTable on the UI thread.
 */
package id.co.melvono.javapay.poin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import data.provider;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.plugin;

public class Produk extends Activity {
    private String col[],header[];
    private plugin p;
	private provider pr;
    private TextView tvRow;
    private TableRow tbRow;
    private TableLayout tbStatus;
    private Sharedpref sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table2);
        pr=new provider();
        p=new plugin();
        sp=new Sharedpref(this);
        setHarga();
		}
    /**
     * The fetch runs off the UI thread, and the table is built through runOnUiThread because views
     * may only be touched there.
     */
    private void setHarga() {
        p.setProgresdialog(this,"","mohon tunggu..");
        Thread thread= new Thread() {
            @Override
            public void run() {
                final String getUrl= p.getURL("https://server.example/pulsa.php?h=produk_poin&k="+sp.getKode());
                runOnUiThread(new Runnable() {
                    public void run() {
                        addRowColumnTable(getUrl.split("<br/>"));
                    }
                });
                // stopProgresdialog runs right after the table work is queued, not after it
                // finishes.
                p.stopProgresdialog();
            }
        };
        thread.start();
    }
    /**
     * Adds a bold header row with three fixed titles, then one row for each entry that contains
     * "|". Entries without a "|" are skipped.
     */
    private void addRowColumnTable(String data[]){
        header=new String[3];
        header[0]="TRANSAKSI";header[1]="TG/SMS/GT";header[2]="JavaPay";
        tbStatus=(TableLayout)findViewById(R.id.tb_status);
        tbStatus.setBackgroundColor(Color.BLACK);
        tbRow = new TableRow(this);
        tbRow.setBackgroundColor(Color.BLACK);
        for(String h: header){
            tvRow=new TextView(this);
            tvRow.setPadding(23, 2, 3, 2);
            tvRow.setTextSize(13);
            tvRow.setTypeface(null, Typeface.BOLD);
            tvRow.setText(h);
            tvRow.setTextColor(Color.WHITE);
            tvRow.setGravity(Gravity.CENTER);
            tbRow.addView(tvRow);
        }
        tbStatus.addView(tbRow);
        for (String d: data) {
            if(d.contains("|")){
                // "|" is wrapped in a character class because split takes a regex and a bare "|"
                // would match the empty string.
                col=d.split("[|]");
                tbRow = new TableRow(this);
                tbRow.setBackgroundColor(Color.WHITE);
                int i=0;
                // One text cell is added per field, so a row can have more or fewer cells than the
                // header has titles. The first cell is left-aligned and the rest are centred.
                for(String c: col){
                    tvRow=new TextView(this);
                    tvRow.setTextSize(12);
                    tvRow.setText(c);
                    tvRow.setTextColor(Color.BLACK);
                    if(i==0){
                        tvRow.setGravity(Gravity.LEFT);
                    }else{
                        tvRow.setGravity(Gravity.CENTER);
                    }
                    tbRow.addView(tvRow);
                    i+=1;
                }
                tbStatus.addView(tbRow);
            }
        }

        // As in the points catalog, the stored msg and temp values are reset to "-" and committed
        // after the table is built.
        sp.setMsg("-");
        sp.setTemp("-");
        sp.setCommit();
    }
}
