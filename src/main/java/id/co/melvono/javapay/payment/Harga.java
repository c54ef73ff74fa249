/*
 * Downloads an admin-fee price list for the stored code on a background thread and shows it as a
 * table with PRODUK, ADMIN and FEE columns. A reply of "xxx" is treated as a connection failure:
 * the thread shows a dialog and waits for value "1" to close the screen. Otherwise it decodes a
 * count "jk" and entries "1".."jk" into pipe-separated lines, and the table is built from them on
 * the UI thread.
 */
package id.co.melvono.javapay.payment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.plugin;

public class Harga extends Activity {

	private Sharedpref sp;
	private plugin p;
	private TableLayout tbStatus;
	private TableRow tbRow;
	private TextView tvRow;
	private String[] header, col;
	private String ms;
	/**
	 * Column position within the current row; only decides left or right alignment.
	 */
	private int i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table2);

		sp = new Sharedpref(this); p = new plugin();
		setAdminfee();
	}

	private void setAdminfee() {
		p.setProgresdialog(this, "", "mohon tunggu..");
		new Thread() {
            public void run() {
				String hasil = p.getURL("https://server.example/pulsa.php?h=hargappob&k="+sp.getKode());
				if(hasil.equals("xxx")){
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable() {
						public void run() {
							p.setDialog(Harga.this, "PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					while(true)
					{
						p.setDelay(1);
						if(p.getValueDialog().equals("1"))
						{
							finish();
							break;
						}
					}
				}else{
					p.setDecode_json(hasil);
					// Entries are keyed "1" to "jk". For example, jk=2 yields
					// "A|2500|500\nB|3000|700" once the trailing newline is cut. With jk=0, ms
					// stays empty and only the header row appears.
					int jk = Integer.valueOf(p.getDecode_json("jk"));
					ms = "";
					for(int i=1;i<=jk;i++){
						p.setDecode_json2(String.valueOf(i));
						ms += p.getDecode_json2("n")+"|"+p.getDecode_json2("a")+"|"+p.getDecode_json2("f")+"\n";
					}
					if(!ms.isEmpty()){
						ms = ms.substring(0, ms.length() - 1);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							addRowColumnTable(ms.split("\n"));
						}
					});
					p.stopProgresdialog();
				}
            }
		}.start();
	}

    private void addRowColumnTable(String[] temps)
    {
        header = new String[]{"PRODUK","ADMIN","FEE"};
        tbStatus = (TableLayout)findViewById(R.id.tb_status);
        tbRow = new TableRow(this);
        for(String ht: header)
        {
            tvRow = new TextView(this);
            tvRow.setPadding(23, 2, 23, 2);
            tvRow.setTextSize(13); tvRow.setTypeface(null, Typeface.BOLD);
            tvRow.setText(ht);
            tvRow.setTextColor(Color.BLACK);
            tvRow.setGravity(Gravity.CENTER);
            tbRow.addView(tvRow);
        }
        tbStatus.addView(tbRow);
        // Lines without "|" are skipped. Each remaining line becomes one white row with the first
        // cell left-aligned and the rest right-aligned.
        for(String tmp: temps)
        {
            if(tmp.contains("|"))
            {
            	col = tmp.split("[|]");
                tbRow = new TableRow(this);
                tbRow.setBackgroundColor(Color.WHITE);
                i=0;
                for(String cs : col)
                {
                    tvRow = new TextView(this);
                    tvRow.setTextSize(12); tvRow.setText(cs); tvRow.setPadding(23, 2, 23, 2);
                    tvRow.setTextColor(Color.BLACK);
                    if(i==0) tvRow.setGravity(Gravity.LEFT); else tvRow.setGravity(Gravity.RIGHT);
                    tbRow.addView(tvRow);
                    i++;
                }
                tbStatus.addView(tbRow);
            }
        }
    }

}
