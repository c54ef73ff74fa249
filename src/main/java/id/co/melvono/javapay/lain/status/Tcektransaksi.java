/*
 * Turns the message text stored in Sharedpref into a transaction table under six bold headers:
 * product, destination, price, time, status and SN. Each line that contains "|" becomes one white
 * row, with one centered cell per field. The date label is read before the table is built, because
 * building the table resets both the stored message and the label to "-". The update button opens
 * Cektransaksi and closes this screen.
 */
package id.co.melvono.javapay.lain.status;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import id.co.melvono.javapay.R;

import library.Sharedpref;

public class Tcektransaksi extends Activity{
	
	private TableLayout tbStatus;
	private TableRow tbRow;
	private TextView tvRow;
	private TextView tvTanggal;
	
	private Sharedpref sp;
	
	private String[] header;
	private String[] col;
	private Button bUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);
		
		sp = new Sharedpref(this);
		
		// This must run first, since addRowColumnTable sets the label held in Sharedpref to "-".
		addListenerButton();
		
		addRowColumnTable(String.valueOf(sp.getMsg()).split("\n"));
		
	}
	
	public void addListenerButton(){
		tvTanggal = (TextView)findViewById(R.id.tv_tanggal);
		tvTanggal.setText(sp.getTemp());
		
		bUpdate = (Button) findViewById(R.id.b_update);
		bUpdate.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Tcektransaksi.this,Cektransaksi.class);
				startActivity(intent);
				finish();
			}});
	}

	private void addRowColumnTable(String[] strs){
		
		header = new String[6];
		header[0] = "PRODUK";
		header[1] = "TUJUAN";
		header[2] = "HARGA";
		header[3] = "JAM";
		header[4] = "STATUS";
		header[5] = "SN";
		
		tbStatus = (TableLayout)findViewById(R.id.tb_status);
		tbStatus.setBackgroundColor(Color.BLACK);
		tbRow = new TableRow(this);
		tbRow.setBackgroundColor(Color.BLACK);
		
		for(String s : header){
			tvRow = new TextView(this);
			tvRow.setPadding(3, 2, 3, 2);
			tvRow.setTextSize(13);
			tvRow.setTypeface(null, Typeface.BOLD);
			tvRow.setText(s);
			tvRow.setTextColor(Color.WHITE);
			tvRow.setGravity(Gravity.CENTER);
			tbRow.addView(tvRow);
		}
		tbStatus.addView(tbRow);
		
		// Lines without a "|" produce no row.
		for(String s : strs){
			if(s.contains("|")){
				// split on "[|]" treats the pipe as a literal character. Trailing empty fields are
				// dropped, so "X|0812|5000||" gives only three cells and leaves the last columns
				// blank.
				col = s.split("[|]");
				
				tbRow = new TableRow(this);
				tbRow.setBackgroundColor(Color.WHITE);
				
				for(String t : col){
					tvRow = new TextView(this);
					tvRow.setTextSize(12);
					tvRow.setText(t);
					tvRow.setTextColor(Color.BLACK);
					tvRow.setGravity(Gravity.CENTER);
					tbRow.addView(tvRow);
				}
				
				tbStatus.addView(tbRow);
			}
		}
		// After this commit, a second visit with no new data shows only the headers and "-".
		sp.setMsg("-");
		sp.setTemp("-");
		sp.setCommit();
	}
}
