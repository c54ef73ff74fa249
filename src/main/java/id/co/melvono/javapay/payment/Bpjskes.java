/*
 * Android screen that checks and then pays a BPJS Kesehatan bill for a customer ID. Typing an ID
 * of at least ten characters enables the check button. The check button asks for confirmation,
 * sends a command through the yahooMessenger object and logs it to tbHistory. A background thread
 * then polls for the reply, parses it into the bill and fee views and enables the pay button. Pay
 * sends a second command after its own confirmation and closes this screen and Payment.pA. The two
 * contact buttons share etCari to tell contactPicked which field gets the chosen number.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Bpjskes extends Activity {
	/**
	 * Holds the reply split on "/"; the check parser reads its second and third entries.
	 */
	private String[] temps;
	private plugin p; private format f;
	private EditText etIdpel,etHppelanggan;
	private TextView tvTagihan, tvFee;
	private Button bBayar, bCek, bCari, bCari2;
	private yahooMessenger ym;
	private Sharedpref sp; 
	private tbHistory th;
	
	/**
	 * Set by the click handlers and read later by the worker thread and the UI runnables it posts.
	 */
	private String idpel, hppelanggan, msg;
	/**
	 * Request code for the contact picker, matched again in onActivityResult.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	/**
	 * Target field for a picked phone number, set by bCari or bCari2 just before the picker opens.
	 */
	private EditText etCari;
	/**
	 * Counts reply polls; reset to 0 before each wait.
	 */
	private int timeout = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pascabayar);		
		ym = new yahooMessenger(); ym.isLogin(); f = new format(); p = new plugin();
		th = new tbHistory(this); sp = new Sharedpref(this);
		// Stamps the current time as both active time and timeout base, then commits the
		// preferences.
		sp.setActive_time(f.getNown());	sp.setTimeouts(f.getNown());			
		sp.setCommit();	addListenerEditText(); addListenerButton();
		
	}
			
	private void addListenerEditText(){
		etIdpel = (EditText)findViewById(R.id.et_idpel); etHppelanggan = (EditText)findViewById(R.id.et_hppelanggan);
		tvTagihan = (TextView)findViewById(R.id.tv_tagihan);  tvFee = (TextView)findViewById(R.id.tv_fee);
		// The phone field stays disabled until the ID is long enough.
		etHppelanggan.setEnabled(false);
		
		etIdpel.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				// More than 9 characters, so at least 10.
				if(s.length() > 9){					
					// Pay is disabled on every edit, so a changed ID needs a fresh check before
					// paying.
					etHppelanggan.setEnabled(true); bCek.setEnabled(true); bBayar.setEnabled(false); bCari2.setEnabled(true);
					String temp = s.toString(); 
					// Each cleanup calls setText, which runs this watcher again on the cleaned
					// text; for example "+62 812-3456-789" ends as "08123456789".
					if (temp.contains(" ")) {
						temp = temp.replace(" ", "");
						etIdpel.setText(temp);
					}
					if (temp.contains("+62")) {
						temp = temp.replace("+62", "0");
						etIdpel.setText(temp);
					}
					if (temp.contains("-")) {
						temp = temp.replace("-", "");
						etIdpel.setText(temp);
					}
					if (temp.contains("(")||temp.contains(")")) {
						temp = temp.replace("(", ""); temp = temp.replace(")", "");
						etIdpel.setText(temp);
					}															
				}else{
					etHppelanggan.setEnabled(false); bCek.setEnabled(false); bBayar.setEnabled(false); bCari2.setEnabled(false);				
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		
		etHppelanggan.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				// Cleanup only starts after more than 3 characters; shorter text is left as typed.
				if(s.length() > 3){
					String temp = s.toString(); 
					if (temp.contains(" ")) {
						temp = temp.replace(" ", "");
						etHppelanggan.setText(temp);
					}
					if (temp.contains("+62")) {
						temp = temp.replace("+62", "0");
						etHppelanggan.setText(temp);
					}
					if (temp.contains("-")) {
						temp = temp.replace("-", "");
						etHppelanggan.setText(temp);
					}
					if (temp.contains("(")||temp.contains(")")) {
						temp = temp.replace("(", ""); temp = temp.replace(")", "");
						etHppelanggan.setText(temp);
					}															
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
	}
		
	
	private void addListenerButton(){
		bBayar = (Button)findViewById(R.id.b_bayar); bCek = (Button)findViewById(R.id.b_cek); bCari = (Button)findViewById(R.id.b_cari);
		bCari2 = (Button)findViewById(R.id.b_cari2);
		bCek.setEnabled(false); bBayar.setEnabled(false); bCari2.setEnabled(false);
		
		bCari.setOnClickListener(new OnClickListener(){
			public void onClick(View v) { etCari = etIdpel; pickContact(v);	}		
		});
		
		bCari2.setOnClickListener(new OnClickListener(){
			public void onClick(View v) { etCari = etHppelanggan; pickContact(v);	}		
		});
		
		bCek.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				idpel = etIdpel.getText().toString();
				// A non-empty phone becomes a suffix after the PIN in the command, e.g. "0812"
				// gives ".0812"; an empty one adds nothing.
				hppelanggan = etHppelanggan.getText().toString(); hppelanggan = hppelanggan.isEmpty() ? "": "."+hppelanggan;
				// Resets the dialog answer to "-" so the loop below waits for a fresh answer.
				p.setValueDialog("-");
				p.setYesNoDialog(Bpjskes.this, "Anda Yakin Melakukan Cek BPJS Kesehatan Dengan ID Pelanggan "+idpel+"?", "CEK", "BATAL", false);
				new Thread(){
					public void run(){ 
						// wait for the answer to the confirmation dialog ("1" = yes, "2" = no)
						while(true){ 
							// The delay on each pass paces the loop while the dialog is open.
							p.setDelay(1);
							if(p.getValueDialog().equals("1")){
								// Clears the last sender and message so a reply from an earlier
								// request cannot end the wait.
								ym.setReceivedFrom("-"); ym.setReceivedMsg("-");
								// The history entry holds the literal word "pin" in place of the
								// real PIN, with status "1"; the reply is stored later with "3" on
								// failure or "2" otherwise.
								th.open(); th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BPJSKES."+idpel+".pin"+hppelanggan, "1");						
								ym.sendMessanges(data.server.getYmCenter(), "PASCA.BPJSKES."+idpel+"."+sp.getPin()+hppelanggan, sp.getImei(),sp.getTipe(),sp.getUsername(),sp.getPassword(),sp.getPin(),sp.getNama(),sp.getKode());								 								
								th.close();
								
								runOnUiThread(new Runnable(){
									public void run() {
										p.setProgresdialog(Bpjskes.this, "", "Mohon tunggu");
									}
								});
								
								// poll for the server's reply until it arrives or the timeout is reached
								timeout = 0;
								loop:while(true){
									timeout++; p.setDelay(1);								
									// A reply counts once the configured sender string contains
									// the last received sender.
									if(data.server.getYmSender().contains(ym.getReceivedFrom())){ 
										p.stopProgresdialog();
										msg = ym.getReceivedMsg();
										if(msg.contains("GAGAL")){ th.open(); th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), msg, "3"); th.close();
											runOnUiThread(new Runnable(){
												public void run() { etIdpel.setText(""); p.setDialog(Bpjskes.this, msg);}
											});
										}else{
											th.open(); th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), msg, "2"); th.close();
											runOnUiThread(new Runnable(){
												public void run() {
													try {
													temps = msg.split("/");													
													// The bill text joins the second field minus its
													// first two characters, the text from three
													// characters after "RP" to two before "MODAL", and
													// the third field up to its first dot. If a marker
													// is missing, the substring throws and the catch
													// below clears the ID and shows the raw reply.
													tvTagihan.setText(temps[1].substring(2)+"/"+temps[2].substring(temps[2].indexOf("RP")+3, temps[2].indexOf("MODAL")-2)+"/"+temps[2].substring(0,temps[2].indexOf(".")));
													// The fee runs from four characters after "FEE" to
													// two characters before "FORMAT".
													tvFee.setText(temps[2].substring(temps[2].indexOf("FEE")+4, temps[2].indexOf("FORMAT")-2));
													bBayar.setEnabled(true);
													} catch (IndexOutOfBoundsException e) { etIdpel.setText(""); p.setDialog(Bpjskes.this, msg);}
												}
											});
										}
										break loop;
									}else{
										// Gives up after 210 passes of setDelay(1).
										if(timeout >= 210){ p.stopProgresdialog();
											runOnUiThread(new Runnable(){
												public void run() { p.setDialog(Bpjskes.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali"); }
											});				
											timeout = 0; break loop;
										}
									}
								}
								// Leaves the confirmation loop once the yes answer has been
								// handled.
								break;
							}else if(p.getValueDialog().equals("2")){
								break;
							}
						}
					}
				}.start();									
			}
		});
		bBayar.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				idpel = etIdpel.getText().toString();
				hppelanggan = etHppelanggan.getText().toString(); hppelanggan = hppelanggan.isEmpty() ? "": "."+hppelanggan;
				p.setValueDialog("-");
				p.setYesNoDialog(Bpjskes.this, "Anda Yakin Membayar BPJS Kesehatan Dengan ID Pelanggan "+idpel+"?", "BAYAR", "BATAL", false);
				new Thread(){
					public void run(){ 
						while(true){ 
							p.setDelay(1);
							if(p.getValueDialog().equals("1")){
								// Pay does not wait for a reply; it logs the request, shows a
								// toast and closes this screen and Payment.pA.
								th.open(); th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BYRBPJSKES."+idpel+".pin"+hppelanggan, "1");						
								ym.sendMessanges(data.server.getYmCenter(), "PASCA.BYRBPJSKES."+idpel+"."+sp.getPin()+hppelanggan, sp.getImei(),sp.getTipe(),sp.getUsername(),sp.getPassword(),sp.getPin(),sp.getNama(),sp.getKode());
								runOnUiThread(new Runnable(){
									public void run() {
										p.setToast(getBaseContext(), "Pembayaran BPJS Kesehatan "+idpel+" sedang diproses");
									}
								});
								th.close(); if(Payment.pA!=null) Payment.pA.finish(); finish();
								break;
							}else if(p.getValueDialog().equals("2")){
								break;
							}
						}
					}
				}.start();
			}
		});
	}
			
	public void pickContact(View v) {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}
	
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent i) {
		// A cancelled or failed picker only writes a log entry, and the target field is left
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (reqCode) {
			case RESULT_PICK_CONTACT: contactPicked(i); break;
			}
		} else { Log.e("MainActivity", "Failed to pick contact"); }
	}
	
	private void contactPicked(Intent i){
		try {
			Uri u = i.getData();
			// Reads the first row of the picked phone entry; DATA1 holds the number. Any exception
			// is printed, and the field is left as it was.
			Cursor c = getContentResolver().query(u, null, null, null, null); c.moveToFirst();			
			String phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
			etCari.setText(phone); 
			c.close();
			}catch (Exception e) { e.printStackTrace();	}
	}
	
}
