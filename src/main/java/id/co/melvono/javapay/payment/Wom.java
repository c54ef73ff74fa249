/*
 * A screen for checking and paying a WOM bill by customer ID, with an optional customer phone
 * number. Both text fields strip phone formatting as the user types, and either field can be
 * filled from a contact picked through the system picker. The check and pay buttons first open a
 * yes/no dialog. A background thread then polls the plugin's dialog value, logs the request in the
 * history table and sends a command string through the chat client. A check then waits for a reply
 * in the static yahooMessenger fields and parses it into the bill and fee views, which enables
 * paying; a payment sends its command and closes the screen at once.
 */
package id.co.melvono.javapay.payment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Wom extends Activity {
	/**
	 * These fields are written by the click handlers and read by the worker threads and the UI
	 * runnables they post, so they carry the request and reply between threads.
	 */
	private String msg,hppelanggan,idpel,parts[];
	private int timeout=0;
	/**
	 * Points at whichever field the contact picker should fill; bCari and bCari2 set it before
	 * calling pickContact, and contactPicked writes through it.
	 */
	private EditText etCari,etIdpel,etHppelanggan;
	private TextView tvTagihan,tvFee;
	private Button bCari,bCek,bCari2,bBayar;
	private plugin plugin;
	private Sharedpref prefs;
	private format formatter;
	private yahooMessenger chat;
	private tbHistory history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pascabayar);
		
		chat=new yahooMessenger();
		chat.isLogin();
		formatter=new format();
		plugin=new plugin();
		history=new tbHistory(this);
//		set timestamp active++
		prefs=new Sharedpref(this);
		// Stamps the current time as both active time and timeout in the shared preferences, then
		// commits them.
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
//		set timestamp active end++
		
		addListenerEditText();
		addListenerButton();
	}
	
	private void addListenerEditText(){
		etIdpel=(EditText)findViewById(R.id.et_idpel);
		etHppelanggan=(EditText)findViewById(R.id.et_hppelanggan);
		tvTagihan=(TextView)findViewById(R.id.tv_tagihan);
		tvFee=(TextView)findViewById(R.id.tv_fee);
		// The phone field stays disabled until the ID watcher sees an ID longer than four
		// characters.
		etHppelanggan.setEnabled(false);
		
		etIdpel.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				// Any edit turns off paying, so a changed ID must be checked again; for example,
				// typing "12345" (5 characters) enables the phone field, the check button and the
				// second search button.
				if(arg0.length() > 4){
					etHppelanggan.setEnabled(true);
					bCek.setEnabled(true);
					bBayar.setEnabled(false);
					bCari2.setEnabled(true);
					// Each setText call fires this watcher again on the cleaned text, so the
					// nested calls stop once nothing is left to strip; for example "+62 812-3"
					// ends as "08123".
					String num = arg0.toString();
					if(num.contains(" ")){
					    num = num.replace(" ", "");
					    etIdpel.setText(num);
					}
					if(num.contains("+62")){
					    num = num.replace("+62", "0");
					    etIdpel.setText(num);
					}
					if(num.contains("-")){
					    num = num.replace("-", "");
					    etIdpel.setText(num);
					}
					if(num.contains("(") || num.contains(")")){
					    num = num.replace("(", "");
						num = num.replace(")", "");
					    etIdpel.setText(num);
					}
				}else{
					etHppelanggan.setEnabled(false);
					bCek.setEnabled(false);
					bBayar.setEnabled(false);
					bCari2.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		etHppelanggan.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				// The phone watcher does the same cleanup from four characters up but toggles no
				// buttons.
				if(arg0.length() > 3){
					String num = arg0.toString();
					if(num.contains(" ")){
					    num = num.replace(" ", "");
					    etHppelanggan.setText(num);
					}
					if(num.contains("+62")){
					    num = num.replace("+62", "0");
					    etHppelanggan.setText(num);
					}
					if(num.contains("-")){
					    num = num.replace("-", "");
					    etHppelanggan.setText(num);
					}
					if(num.contains("(") || num.contains(")")){
					    num = num.replace("(", "");
						num = num.replace(")", "");
					    etHppelanggan.setText(num);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	}
	
	private void addListenerButton(){
		bBayar=(Button)findViewById(R.id.b_bayar);
		bCek=(Button)findViewById(R.id.b_cek);
		bCari=(Button)findViewById(R.id.b_cari);
		bCari2=(Button)findViewById(R.id.b_cari2);
		bCek.setEnabled(false);
		bBayar.setEnabled(false);
		bCari2.setEnabled(false);
		bCari.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etCari=etIdpel;
				pickContact(v);
			}
		});
		bCari2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etCari=etHppelanggan;
				pickContact(v);
			}
		});
		bCek.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				idpel =etIdpel.getText().toString();
				hppelanggan=etHppelanggan.getText().toString();
				// A non-empty phone number gains a leading dot so it becomes one more command
				// segment; for example "0812" makes "PASCA.WOM.<idpel>.<pin>.0812", and an empty
				// field adds nothing.
				hppelanggan=hppelanggan.isEmpty()?"":"."+hppelanggan;
				// The value is reset to "-" before the dialog opens so the thread below waits for
				// a new answer; "1" sends the request and "2" ends the thread.
				plugin.setValueDialog("-");
				plugin.setYesNoDialog(Wom.this, "Anda Yakin Melakukan Cek WOM Dengan ID Pelanggan "+idpel+"?","CEK","BATAL",false);
				new Thread(){
					@Override
					public void run() {
						do{
							plugin.setDelay(1);
							if(plugin.getValueDialog().equals("1")){
								// The received sender and message are reset before sending, so the
								// wait loop reacts only to a reply stored after this send.
								yahooMessenger.setReceivedFrom("-");
								yahooMessenger.setReceivedMsg("-");
								history.open();
								// The log entry has the literal text "pin" where the sent command
								// has the real PIN; status "1" marks the request, "3" a reply
								// containing GAGAL, and "2" any other reply.
								history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"),"PASCA.WOM."+idpel+".pin"+hppelanggan,"1");
								chat.sendMessanges(server.getYmCenter(), "PASCA.WOM."+idpel+"."+prefs.getPin()+hppelanggan,prefs.getImei(),prefs.getTipe()
										,prefs.getUsername(),prefs.getPassword(),prefs.getPin(),prefs.getNama(),prefs.getKode());
						 		history.close();
						 		
						 		runOnUiThread(new Runnable(){
									@Override
									public void run() {
										plugin.setProgresdialog(Wom.this,"","Mohon tunggu");									
									}
								});
						 		
								timeout=0;
								// Checks for a reply on each tick, giving up after 210 ticks of
								// setDelay(1).
								do{
									timeout++;
									plugin.setDelay(1);
									// A reply counts only when the server sender string contains
									// the stored sender.
									if(server.getYmSender().contains(yahooMessenger.getReceivedFrom())){
										plugin.stopProgresdialog();
										msg=yahooMessenger.getReceivedMsg();
										if(msg.contains("GAGAL")){
											history.open();
											history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"),msg,"3");
								 			history.close();
								 			
								 			runOnUiThread(new Runnable(){
												@Override
												public void run() {
													etIdpel.setText("");
													plugin.setDialog(Wom.this,msg);
												}
											});
											return;
										}else{
											history.open();
											history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"),msg,"2");
									 		history.close();
									 		
									 		runOnUiThread(new Runnable(){
												@Override
												public void run() {
													try {
													// The reply is split on "/": parts[1] loses its
													// first two characters, and the amount runs from
													// three characters after "RP" to two before "MODAL".
													// For example, with "RP" at index 10 and "MODAL" at
													// 22, the amount is characters 13 to 19.
													parts = msg.split("/");
													tvTagihan.setText(parts[1].substring(2)+"/"+
													parts[3].substring(parts[3].indexOf("RP")+3,parts[3].indexOf("MODAL")-2)+"/"+
													parts[2]+" DR "+parts[3].substring(0,parts[3].indexOf("JATUH")-1)+" "
													+parts[3].substring(parts[3].indexOf("JATUH"),parts[3].indexOf(".")-1));
													tvFee.setText(parts[3].substring(parts[3].indexOf("FEE")+4,parts[3].indexOf("FORMAT")-2));
													bBayar.setEnabled(true);
													} catch (IndexOutOfBoundsException e) {
														etIdpel.setText("");
														plugin.setDialog(Wom.this,msg);
													}
												}
											});
									 		return;
										}
									}
								}while(timeout<210);
								// Reached only when 210 ticks pass with no matching reply.
								plugin.stopProgresdialog();
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										plugin.setDialog(Wom.this,
												"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
									}
								});
								timeout=0;
								// Leaves the dialog polling loop so the thread ends after the
								// timeout message.
								break;
							}
							if(plugin.getValueDialog().equals("2"))break;
						}while(true);
						}
				}.start();
			}
		});
		bBayar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				idpel =etIdpel.getText().toString();
				hppelanggan=etHppelanggan.getText().toString();
				hppelanggan=hppelanggan.isEmpty()?"":"."+hppelanggan;
				plugin.setValueDialog("-");
				plugin.setYesNoDialog(Wom.this, "Anda Yakin Membayar WOM Dengan ID Pelanggan "+idpel+"?","BAYAR","BATAL",false);
				new Thread(){
					@Override
					public void run() {
						do{
							plugin.setDelay(1);
								// The payment path sends its command without waiting for a reply;
								// the user sees only the toast and the history entry.
								if(plugin.getValueDialog().equals("1")){
								history.open();
								history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"),"PASCA.BYRWOM."+idpel+".pin"+hppelanggan,"1");
								chat.sendMessanges(server.getYmCenter(), "PASCA.BYRWOM."+idpel+"."+prefs.getPin()+hppelanggan,prefs.getImei(),prefs.getTipe()
										,prefs.getUsername(),prefs.getPassword(),prefs.getPin(),prefs.getNama(),prefs.getKode());
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										plugin.setToast(getBaseContext(), "Pembayaran WOM "+idpel+" sedang diproses");
									}
								});
								history.close();
								// Closes the Payment screen if Payment.pA is set, then this one,
								// right after sending.
								if(Payment.pA!=null) Payment.pA.finish();
								Wom.this.finish();
								break;
							}
							if(plugin.getValueDialog().equals("2"))break;
						}while(true);
						}
				}.start();
			}
		});
	}
	
	
	public void pickContact(View v){
	 Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	 startActivityForResult(intent, RESULT_PICK_CONTACT);    
	}
	
	/**
	 * Request code that onActivityResult uses to recognise the picker result.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	 
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
	  // A cancelled or failed pick only logs an error and leaves the fields unchanged.
	  if (resultCode == Activity.RESULT_OK) {
	   switch (reqCode) {
	    case (RESULT_PICK_CONTACT) :
	     contactPicked(data);
	     break;
	   }
	  } else {
	   Log.e("MainActivity", "Failed to pick contact");
	  }
	 }    
	 
	 
	 private void contactPicked(Intent data) {
	        Cursor cur = null;
	        try {
	            Uri uri = data.getData(); 
	            cur = getContentResolver().query(uri, null, null, null, null);
	            // Only the first row of the returned phone entry is read; any failure is printed
	            // and ignored, and the cursor is closed either way.
	            cur.moveToFirst();
	            String phoneNo = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	            // Setting the text fires that field's watcher, so a picked number is cleaned of
	            // spaces, dashes, brackets and +62.
	            etCari.setText(phoneNo);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        } finally {
	        	if (cur != null) cur.close();
	        }
	 }
}
