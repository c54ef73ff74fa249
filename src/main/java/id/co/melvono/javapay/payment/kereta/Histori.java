/*
 * Shows the user's train ticket bookings for one day of the current month in a table, and opens
 * the details of a chosen booking. The Cari button fetches the history for the spinner's day on a
 * worker thread, turns each JSON record into a pipe-delimited string, and rebuilds the table on
 * the UI thread. Each row's DETAIL button fetches that booking, writes its fields into Sharedpref,
 * and then starts Detail. Pesan opens Stasiun to make a new booking.
 */
package id.co.melvono.javapay.payment.kereta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;

public class Histori extends Activity{
	/**
	 * getUrl is written on worker threads and read on the same thread right after, so each request
	 * overwrites the previous response.
	 */
	private String getUrl,getUrls[];
	private String data[],col[],header[];
	private String tanggal[];
	private TableLayout tbStatus;
	private TableRow tbRow; private Button bRow;
	private TextView tvRow;
	private Spinner sTanggal;
	private Button bCari,bPesan;
	private Sharedpref sharedPref;
	private plugin plugin;
	private format formatter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historikai);
		
		tbStatus = (TableLayout) findViewById(R.id.tb_histori);
		
		sharedPref = new Sharedpref(this);
		formatter = new format();
		plugin = new plugin();
		
		addListenerSpinner();
		addListenerButton();
	}

	private void addListenerButton() {
		bCari = (Button) findViewById(R.id.b_cari);
		bPesan = (Button) findViewById(R.id.b_pesan);
		
		bCari.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				plugin.setProgresdialog(Histori.this, "", "mohon tunggu..");
				
				new Thread(){
					@Override
					public void run() {
						// The t parameter is the spinner position plus one, which is the day of
						// the month because entries start at day 01; picking the fifth entry sends
						// t=5.
						getUrl = plugin.getURL("https://api.example/tiketka/getHistori?kr="+sharedPref.getKode()+"&t="+(sTanggal.getSelectedItemPosition()+1));
						
						// A response of exactly "xxx" counts as a failure; the progress dialog is
						// closed and the error shown on the UI thread, and no table is built.
						if(getUrl.equals("xxx")){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									plugin.stopProgresdialog();
									plugin.setDialog(Histori.this, "PEMESANAN TIKET KERETA API GANGGUAN");
								}
							});
						}else{
							plugin.setDecode_json(getUrl);
							
							// "jh" holds the record count; records are then read one by one under
							// the keys "1" to "jh" through setDecode_json2.
							data = new String[Integer.valueOf(plugin.getDecode_json("jh"))];
							
							for(int i=1;i<=Integer.valueOf(plugin.getDecode_json("jh"));i++){
								plugin.setDecode_json2(String.valueOf(i));
								// For a record with t=09, k=A1, kb=B2, f=X, to=Y, s=OK, splitting
								// on "|" gives six cells [09, A1, B2, "X\nY", OK, A1], one per
								// header. The fourth cell shows f and to on two lines, and the
								// repeated k in the sixth becomes the DETAIL button's booking
								// code.
								data[i-1] = plugin.getDecode_json2("t")+"|"
											+plugin.getDecode_json2("k")+"|"
											+plugin.getDecode_json2("kb")+"|"
											+plugin.getDecode_json2("f")+"\n"
											+plugin.getDecode_json2("to")+"|"
											+plugin.getDecode_json2("s")+"|"
											+plugin.getDecode_json2("k");
							}
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Clears the old rows, including the old header, so a new
									// search does not stack tables.
									tbStatus.removeAllViewsInLayout();
									addRowColumnTable(data);
								}
							});
							
							plugin.stopProgresdialog();
						}
					}
				}.start();
			}
		});
		
		bPesan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Histori.this,Stasiun.class);
				startActivity(intent);
			}
		});
	}

	private void addListenerSpinner() {
		sTanggal = (Spinner) findViewById(R.id.s_tanggal);
		
		// one entry per day of the current month up to today, as dd/MM/yyyy
		tanggal = new String[Integer.valueOf(formatter.getToday("dd"))];
		for(int i=0;i<Integer.valueOf(formatter.getToday("dd"));i++){
			// Single-digit days get a leading zero: i=0 gives "01" followed by the current month
			// and year.
			tanggal[i]=(String.valueOf(i+1).length()==1?"0"+(i+1):i+1)+formatter.getToday("/MM/yyyy");
		}
		
		addItemsOnSpinner(tanggal,sTanggal);
		
		// Preselects the last entry, which is today.
		sTanggal.setSelection(tanggal.length-1);
	}
	
	private void addItemsOnSpinner(String[] valSpinner ,Spinner spinner) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, valSpinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	/**
	 * Builds one bold header row, then one white row for each entry that contains "|"; entries
	 * without a pipe are skipped. Afterwards it resets msg and temp in Sharedpref to "-" and
	 * commits them.
	 */
	private void addRowColumnTable(String[] data) {
		header = new String[6];
		header[0] = "JAM"; header[1] = "KODE"; header[2] = "BOOKING"; 
		header[3] = "STASIUN"; header[4] = "STATUS"; header[5] = "DETAIL";
		
		tbStatus.setBackgroundColor(Color.BLACK);
		
		tbRow = new TableRow(this);
		
		tbRow.setBackgroundColor(Color.BLACK);
		for(String headerItem:header){
			tvRow = new TextView(this);
			tvRow.setPadding(13, 2, 3, 2);
			tvRow.setTextSize(13f);
			tvRow.setTypeface(null, Typeface.BOLD);
			tvRow.setText(headerItem);
			tvRow.setTextColor(Color.WHITE);
			tvRow.setGravity(Gravity.CENTER);
			tbRow.addView(tvRow);
		}
		tbStatus.addView(tbRow);
		
		for(String row:data){
			if(row.contains("|")){
				col = row.split("[|]");
				
				tbRow = new TableRow(this);
				tbRow.setBackgroundColor(Color.WHITE);
				
				int j=0;
				for (String cell:col){
					// the sixth column holds the booking code, shown as a detail button
					if(j==5){
						bRow = new Button(this);
						bRow.setText("DETAIL");
						bRow.setBackgroundResource(R.drawable.flat_selector);
						bRow.setTextColor(Color.parseColor("white"));
						// A final copy is captured so that each button's listener keeps its own
						// row's booking code.
						final String kodePesanan = cell;
						bRow.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								getHistori_detail(kodePesanan);
							}
						});
						tbRow.addView(bRow);
					}else{
						tvRow = new TextView(this);
						tvRow.setTextSize(12f);
						tvRow.setPadding(13, 2, 13, 2);
						tvRow.setText(cell);
						tvRow.setTextColor(Color.BLACK);
						tvRow.setGravity(Gravity.LEFT);
						tbRow.addView(tvRow);
					}
					j++;
				}
				tbStatus.addView(tbRow);
			}
		}
		
		sharedPref.setMsg("-");
		sharedPref.setTemp("-");
		sharedPref.setCommit();
	}

	/**
	 * Clears and commits the stored train booking before the fetch, so that fields from an earlier
	 * booking do not remain, such as a second leg.
	 */
	private void getHistori_detail(final String kode_pemesanan) {
		plugin.setProgresdialog(this, "", "mohon tunggu..");
		
		new Thread(){
			@Override
			public void run() {
				sharedPref.setClearkai();
				sharedPref.setCommitkai();
				getUrl = plugin.getURL("https://api.example/tiketka/getHistori_booking?kr="+sharedPref.getKode()+"&kp="+kode_pemesanan);
				
				if(getUrl.equals("xxx")){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							plugin.stopProgresdialog();
							plugin.setDialog(Histori.this, "PEMESANAN TIKET KERETA API GANGGUAN");
						}
					});
				}else{
					// The response is split on "<br/>". Parts 0 to 9 fill the order time, session,
					// booking code, trip count, from and to stations, adults, infants, and the
					// first leg's detail and seat. Integer.valueOf throws if a numeric part is not
					// a number.
					getUrls = getUrl.split("<br/>");
					sharedPref.setWaktu_pesanan(Integer.valueOf(getUrls[0]));
					sharedPref.setSession_id(getUrls[1]);
					sharedPref.setKode_pesanan(getUrls[2]);
					sharedPref.setPerjalanan(Integer.valueOf(getUrls[3]));
					sharedPref.setDari_stasiun(getUrls[4]);
					sharedPref.setKe_stasiun(getUrls[5]);
					sharedPref.setDewasa(Integer.valueOf(getUrls[6]));
					sharedPref.setBayi(Integer.valueOf(getUrls[7]));
					sharedPref.setDetail(1,getUrls[8]);sharedPref.setKursi(1,getUrls[9]);
					// More than ten parts means a second leg, whose detail and seat are at parts
					// 10 and 11.
					if(getUrls.length>10){
						sharedPref.setDetail(2,getUrls[10]);sharedPref.setKursi(2,getUrls[11]);
					}
					sharedPref.setCommitkai();
					
					plugin.stopProgresdialog();
					
					Intent intent = new Intent(Histori.this,Detail.class);
					// Opens Detail with "pesan" set to false.
					intent.putExtra("pesan", false);
					startActivity(intent);
				}
			}
		}.start();
	}
}
