/*
 * Shows the user's collective groups in a table, fetched from a report URL keyed by the stored
 * code, and lets the user open a group's detail, add a group or delete one. setHarga fetches on a
 * background thread and hands the split response to addRowColumnTable on the UI thread, which
 * builds the rows and the comma-joined name list namas. A delete goes through hapus: a yes/no
 * dialog polled from a worker thread, then a delete message sent through yahooClient and a poll
 * for the server reply, after which the table is reloaded. The worker threads and the UI share the
 * fields timeout and konfirmasi.
 */
package id.co.melvono.javapay.payment.kolter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import data.server;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.plugin;
import library.yahooMessenger;

public class Daftar_kolektif extends Activity{
	private TableLayout tbStatus;
	private TableRow tbRow;
	private String msg,namas;
	/**
	 * col holds the fields of the row being built, and header holds the three column titles.
	 */
	private String[] col,header;
	private TextView textView;
	private Button button,bTambah;
	/**
	 * Counts reply polls in hapus and is reset to 0 whenever a poll ends.
	 */
	private int timeout=0;
	private volatile int konfirmasi=0;	// the confirmation now asked; an older one stops waiting
	private Sharedpref sharedPrefs;
	private plugin pluginHelper;
	private yahooMessenger yahooClient;
	/**
	 * Set to the running instance in onCreate.
	 */
	public static Activity kA;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_table5);
	kA = this;
	pluginHelper = new plugin();
	yahooClient = new yahooMessenger();
	sharedPrefs = new Sharedpref(Daftar_kolektif.this);
	setHarga();
	addListenerButton();
    
	}
	
	private void addListenerButton(){	
		bTambah = (Button)findViewById(R.id.b_tambah);
		bTambah.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
					Intent i = new Intent(Daftar_kolektif.this,Kolektif.class);
					// namas is built as ",a,b", so substring(1) passes "a,b" and an empty list
					// passes "".
					i.putExtra("nama", (namas.length()>0 ? namas.substring(1) : ""));
					i.putExtra("namaKol", "");
					i.putExtra("act", true);
					i.putExtra("id", 0);
					startActivity(i);
				}
		});
	}
		
	private void setHarga(){
		pluginHelper.setProgresdialog(Daftar_kolektif.this, "", "mohon tunggu..");
		final String url="https://report.example/pulsa.php?h=kolektif&k="+sharedPrefs.getKode();
		  		new Thread()
					 {
						public void run() {
					      final String getUrl = pluginHelper.getURL(url);
					      
					      runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Each response row is separated by "<br/>", and the table is
									// built on the UI thread because it creates views.
									addRowColumnTable(getUrl.split("<br/>"));
								}
							});	
						  
						 pluginHelper.stopProgresdialog();
						}
					 }.start();
	}
	
	private void addRowColumnTable(String[] data){
		// namas is reset here so that each reload rebuilds the name list from scratch.
		namas="";
		header  = new String [] { "GRUP","DETAIL","HAPUS"};
		tbStatus = (TableLayout)findViewById(R.id.tb_status);
		tbStatus.setBackgroundColor(Color.BLACK);
		tbRow = new TableRow(this);
		tbRow.setBackgroundColor(Color.BLACK);
		
		for (String headerItem : header) { 
			textView = new TextView(this);
			textView.setPadding(53, 2, 3, 2);
			textView.setTextSize(15); 
			textView.setTypeface(null, Typeface.BOLD);
	 		textView.setText(headerItem);
	 		textView.setTextColor(Color.WHITE);
	 		textView.setGravity(Gravity.CENTER);
	 		tbRow.addView(textView); 
		}
		tbStatus.addView(tbRow);

		for(String s:data){
			// Lines without a "|" are skipped, so a blank or trailing piece adds no row.
			if(s.contains("|")){
				// The pattern matches a literal pipe, so "grp1|5|x" gives ["grp1","5","x"]: the
				// name, the id and a third field.
				col = s.split("[|]");
				tbRow = new TableRow(this);
				tbRow.setBackgroundColor(Color.WHITE);
				// The id comes from col[1] and the name from col[0], so a row needs at least two
				// fields.
				final String id = col[1];
				final String nama = col[0];
				
				namas+=","+nama;
				
				// The delete command is built once per row from the group name and the stored PIN.
				final String pesan = "KOLEKTIF.DEL."+nama+"."+sharedPrefs.getPin();
				
				// column 1 becomes the DETAIL button, column 2 the HAPUS button, the rest plain text
				int i=0;
				for(String cols:col){
				if(i==1){
					button = new Button(this);
					button.setText("DETAIL");
					button.setBackgroundResource(R.drawable.flat_selector);
					button.setTextColor(Color.parseColor("white"));
					button.setOnClickListener(new Button.OnClickListener()   
					{  
						public void onClick(View v)   
								{  
									Intent i = new Intent(Daftar_kolektif.this,Daftar_kolektif_detail.class);
									// The id text must be numeric, because Integer.valueOf throws
									// on anything else.
									i.putExtra("id", Integer.valueOf(id));
									i.putExtra("nama", nama);
									i.putExtra("namas", namas.substring(1));
									startActivity(i);
								}  
					});
					button.setGravity(Gravity.CENTER);
					tbRow.addView(button);
				}
				else if(i==2){	
						button = new Button(this);
						button.setText("HAPUS");
						button.setBackgroundResource(R.drawable.flat_selector);
						button.setTextColor(Color.parseColor("white"));
						button.setOnClickListener(new Button.OnClickListener()   
							{  
								public void onClick(View v)   
									{  
										hapus(nama,pesan);
									}  
										});
						button.setGravity(Gravity.CENTER);
						tbRow.addView(button);
					}
				else
					{
						textView = new TextView(this);
						textView.setTextSize(14);
						textView.setPadding(23, 10, 10, 10);		
						textView.setText(cols);
						textView.setTextColor(Color.BLACK);
						textView.setGravity(Gravity.LEFT);
						tbRow.addView(textView);
					}
					
				i++;
				}
				tbStatus.addView(tbRow);	
				}
			}
		
		// Once the table is built, the stored msg and temp values are set to "-" and committed.
		sharedPrefs.setMsg("-");
		sharedPrefs.setTemp("-");
		sharedPrefs.setCommit();
		
	}        

	private void hapus(final String nama,final String pesan){
	// The answer is cleared before the dialog opens, so the loop below cannot act on an earlier
	// answer.
	pluginHelper.setValueDialog("-");
	pluginHelper.setYesNoDialog(Daftar_kolektif.this, "Anda Yakin Hapus  KOLEKTIF "+nama+" ?", "HAPUS", "BATAL", true);
	// Each call takes a new number, and a thread from an earlier call sees ke != konfirmasi and
	// exits.
	final int ke = ++konfirmasi;
	new Thread(){
		public void run(){
			// wait for the yes/no answer: "1" confirms, "2" cancels
			while(true){
				pluginHelper.setDelay(1);
				if(ke != konfirmasi) return;
					if(pluginHelper.getValueDialog().equals("1")){
						// The last received sender and message are cleared before the send.
						yahooMessenger.setReceivedFrom("-");
						yahooMessenger.setReceivedMsg("-");
						yahooClient.sendMessanges(server.getYmCenter(),pesan,sharedPrefs.getImei(),sharedPrefs.getTipe(),sharedPrefs.getUsername(),sharedPrefs.getPassword(),sharedPrefs.getPin(),sharedPrefs.getNama(),sharedPrefs.getKode());	
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							pluginHelper.setProgresdialog(Daftar_kolektif.this, "", "Mohon tunggu");
							}
						});
							
							// poll for the server reply until the timeout count is reached
							while(true)
						{
							timeout+=1;
							pluginHelper.setDelay(1);
								// The reply counts once the received sender is contained in the
								// server's sender value.
								if(server.getYmSender().contains(yahooMessenger.getReceivedFrom()))
								{
									pluginHelper.stopProgresdialog();
									msg = yahooMessenger.getReceivedMsg();
									
										// A reply containing "GAGAL" is shown in a dialog and the
										// table is left as it is.
										if(msg.contains("GAGAL")){
											runOnUiThread(new Runnable() {
												public void run() {
													pluginHelper.setDialog(Daftar_kolektif.this,msg);
												}
											});
										}else{
											runOnUiThread(new Runnable() {
												public void run() {
													pluginHelper.setToast(getBaseContext(), msg);
													// The table is cleared and then refetched, and
													// setHarga adds the header and rows again.
													tbStatus.removeAllViewsInLayout();
													setHarga();
												}
											}); 
										}
									timeout=0;
									return;	
								}	
							
								else if(timeout >= 210)
								{
									pluginHelper.stopProgresdialog();
									runOnUiThread(new Runnable() {
										public void run() {
											pluginHelper.setDialog(Daftar_kolektif.this,"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
										}
									});
									timeout=0;
									return;
								}
						}					
					}
					else if(pluginHelper.getValueDialog().equals("2") || pluginHelper.getValueDialog().equals("c")){
						return;
					}
			}
		}
	}.start();
}
}
