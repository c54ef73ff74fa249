/*
 * Lets the user check and then pay a BAF bill for a customer ID by sending text commands through a
 * yahooMessenger client. Check and pay each ask for confirmation, then a worker thread polls the
 * dialog result. On confirm, the thread logs the command to tbHistory and sends it. Check then
 * polls static yahooMessenger fields until a server reply arrives or the wait runs out. A reply
 * without "GAGAL" fills the bill and fee views and enables pay, which sends the payment command
 * and closes this screen and Payment.pA.
 */
package id.co.melvono.javapay.payment;

import android.app.Activity;
import android.content.ContentResolver;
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

public class Baf extends Activity {
	private Button bBayar, bCek, bCari, bCari2;
	private EditText etIdpel, etHppelanggan, etCari;
	private TextView tvTagihan, tvFee;
	private Sharedpref sp;
	private tbHistory th;
	private plugin p;
	private yahooMessenger ym;
	private format f;
	/**
	 * msg and temps are written on the worker thread and read inside runOnUiThread runnables;
	 * temps holds the reply split on "/".
	 */
	private String idpel, hppelanggan, msg, temps[];
	/**
	 * Request code that onActivityResult matches to route a contact pick to contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	/**
	 * Counts polling ticks while waiting for a check reply; reset to 0 before and after each wait.
	 */
	private int timeout =0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pascabayar);
		
		ym = new yahooMessenger();
		ym.isLogin();
		f= new format();
		p = new plugin();
		th = new tbHistory(this);
		sp = new Sharedpref(this);
		// Both stamps get the current time and are committed together when the screen opens.
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		
		addListenerEditText();
		addListenerButton();
	}
	
	// EDITTEXT
	
	private void addListenerEditText(){
		
		etIdpel = (EditText) findViewById(R.id.et_idpel);
		etHppelanggan = (EditText) findViewById(R.id.et_hppelanggan);
		tvTagihan = (TextView) findViewById(R.id.tv_tagihan);
		tvFee = (TextView) findViewById(R.id.tv_fee);
		
		// The phone field stays disabled until the ID watcher sees more than 9 characters.
		etHppelanggan.setEnabled(false);
		
		etIdpel.addTextChangedListener(
				new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						// Any edit disables pay, so pay can only follow a fresh check; 10 or more
						// characters enable check, the phone field and its contact button.
						if(s.length() > 9){
							
							etHppelanggan.setEnabled(true);
							bCek.setEnabled(true);
							bBayar.setEnabled(false);
							bCari2.setEnabled(true);
							
							// Example: "+62 812-345" becomes "+62812-345", then "0812-345", then
							// "0812345". Each setText re-runs this watcher on the partly cleaned
							// text.
							String tmp = s.toString();
							if(tmp.contains(" ")){
								tmp = tmp.replace(" ", "");
								etIdpel.setText(tmp);
							}if(tmp.contains("+62")){
								tmp = tmp.replace("+62", "0");
								etIdpel.setText(tmp);
							}if(tmp.contains("-")){
								tmp = tmp.replace("-", "");
								etIdpel.setText(tmp);
							}if(tmp.contains("(") || tmp.contains(")")){
								tmp = tmp.replace("(", "").replace(")", "");
								etIdpel.setText(tmp);
							}
						}else{
							etHppelanggan.setEnabled(false);
							bCek.setEnabled(false);
							bBayar.setEnabled(false);
							bCari2.setEnabled(false);
						}
					}
				});
		
		etHppelanggan.addTextChangedListener(
				new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						// The phone field is cleaned only once it has more than 3 characters, with
						// the same steps as the ID field.
						if(s.length() > 3){
							
							String tmp = s.toString();
							
							if(tmp.contains(" ")){
								tmp = tmp.replace(" ", "");
								etHppelanggan.setText(tmp);
							}if(tmp.contains("+62")){
								tmp = tmp.replace("+62", "0");
								etHppelanggan.setText(tmp);
							}if(tmp.contains("-")){
								tmp = tmp.replace("-", "");
								etHppelanggan.setText(tmp);
							}if(tmp.contains("(") || tmp.contains(")")){
								tmp = tmp.replace("(", "").replace(")", "");
								etHppelanggan.setText(tmp);
							}
						}
					}
				});
	}
	
	//BUTTONS
	
	private void addListenerButton(){
		
		bBayar = (Button) findViewById(R.id.b_bayar);
		bCek = (Button) findViewById(R.id.b_cek);
		bCari = (Button) findViewById(R.id.b_cari);
		bCari2 = (Button) findViewById(R.id.b_cari2);
		
		// These start disabled and are enabled by the ID watcher, which reads them, so this runs
		// before any typing.
		bCek.setEnabled(false);
		bBayar.setEnabled(false);
		bCari2.setEnabled(false);
		
		bCari.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// ORANG
						etCari = etIdpel;
						pickContact(v);

					}
				});

		bCari2.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// ORANG
						etCari = etHppelanggan;
						pickContact(v);

					}
				});
		
		bCek.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						idpel = etIdpel.getText().toString();
						hppelanggan = etHppelanggan.getText().toString();
						// An empty phone adds nothing to the command; "0812" becomes ".0812",
						// appended after the pin.
						hppelanggan = hppelanggan.isEmpty() ? "" : "."+hppelanggan;
						p.setValueDialog("-");
						// The dialog stores its answer through p; the thread below polls it: "1"
						// proceeds, "2" ends the loop, anything else keeps waiting.
						p.setYesNoDialog(Baf.this, "Anda Yakin Melakukan Cek BAF Dengan ID Pelanggan "+idpel+"?", "CEK", "BATAL", false);
						
						new Thread()
						{
							@SuppressWarnings("deprecation")
							public void run()
							{
								while(true)
								{
									p.setDelay(1);
									
									if(p.getValueDialog().equals("1")){
										// Clears the last received sender and text, so a reply
										// that arrived before this send is not matched as the
										// answer.
										yahooMessenger.setReceivedFrom("-");
										yahooMessenger.setReceivedMsg("-");
										
										th.open();
										// The history row records the literal word "pin" where the
										// sent command carries sp.getPin().
										th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BAF."+idpel+".pin"+hppelanggan, "1");
										
										ym.sendMessanges(server.getYmCenter(), "PASCA.BAF."+idpel+"."+sp.getPin()+hppelanggan,
												sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());

										th.close();
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												p.setProgresdialog(Baf.this, "", "Mohon tunggu");
											}
										});
										
										// wait up to 210 ticks for the server reply
										timeout = 0;
										// Polls at most 210 delay ticks, checking the shared
										// received fields on each tick.
										do {
											timeout++;
											p.setDelay(1);
											// A reply counts once the received sender appears in
											// the server sender string; the thread then stops
											// waiting by returning.
											if (server.getYmSender().contains(yahooMessenger.getReceivedFrom())) {
												p.stopProgresdialog();
												msg = yahooMessenger.getReceivedMsg();

												// A reply containing "GAGAL" is stored with status
												// "3", clears the ID and is shown as a dialog; any
												// other reply is stored with status "2".
												if(msg.contains("GAGAL")){
													th.open();
													th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), msg, "3");
													th.close();
													runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															etIdpel.setText("");
															p.setDialog(Baf.this, msg);
														}
													});
												}else{
													th.open();
													th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), msg, "2");
													th.close();
													
													// pencet tombol bayar
													runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															try {
															temps = msg.split("/");
															// The bill text joins three parts. First, temps[1]
															// from its third character. Second, temps[2] from 3
															// past "RP" to 2 before "MODAL". Third, temps[2] up
															// to 1 before its first ".". The fee is taken from 4
															// past "FEE" to 2 before "FORMAT".
															tvTagihan.setText(temps[1].substring(2)+"/"+temps[2].substring(temps[2].indexOf("RP")+3,(temps[2].indexOf("MODAL") - 2))+"/"+temps[2].substring(0,(temps[2].indexOf(".") - 1)));
															tvFee.setText(temps[2].substring(temps[2].indexOf("FEE")+4,(temps[2].indexOf("FORMAT") - 2)));
															bBayar.setEnabled(true);
															} catch (IndexOutOfBoundsException e) {
																etIdpel.setText("");
																p.setDialog(Baf.this, msg);
															}
														}
													});
												}
												return;
											}
										} while (timeout < 210);
										// Reached only after 210 ticks with no matching sender.
										p.stopProgresdialog();
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												p.setDialog(Baf.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");					
											}
										});
										timeout = 0;
										return;
									}
									if(p.getValueDialog().equals("2")){
										break;
									}
								}
							}
						}.start();
					}
				});
		
		bBayar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				idpel = etIdpel.getText().toString();
				hppelanggan = etHppelanggan.getText().toString();
				hppelanggan = hppelanggan.isEmpty() ? "" : "."+hppelanggan;
				p.setValueDialog("-");
				p.setYesNoDialog(Baf.this, "Anda Yakin Membayar BAF Dengan ID Pelanggan "+idpel+"?", "BAYAR", "BATAL", false);
				
				new Thread(){
					public void run() {
						while(true){
							p.setDelay(1);
							// Pay sends without waiting for any reply; it only shows a toast and
							// closes.
							if(p.getValueDialog().equals("1")){
								th.open();
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BYRBAF."+idpel+".pin"+hppelanggan, "1");
								ym.sendMessanges(server.getYmCenter(), "PASCA.BYRBAF."+idpel+"."+sp.getPin()+hppelanggan,
										sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										p.setToast(getBaseContext(), "Pembayaran BAF "+idpel+" sedang diproses");
									}
								});
								th.close();
								// Closes the parent Payment screen through its static reference
								// when set, then this one.
								if(Payment.pA!=null) Payment.pA.finish();
								finish();
								break;
							}
							if(p.getValueDialog().equals("2")){
								break;
							}
						}
					};
				}.start();
			}
		});
	}
	
	// CONTACT
	
	public void pickContact(View view) {
		// Picking from the phone content URI makes the result a phone row that has a NUMBER
		// column.
		startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), RESULT_PICK_CONTACT);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, such as a cancelled pick, is only logged; OK results with other
		// request codes are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_PICK_CONTACT:
				contactPicked(data);
				break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}
	
	private void contactPicked(Intent data) {
		Cursor c = null;
		try {
			Uri uri = data.getData();
			ContentResolver cr = getContentResolver();
			c = cr.query(uri,null,null,null,null);
			// Only the first row is read; any exception is printed and leaves etCari unchanged,
			// and the cursor is closed in finally.
			c.moveToFirst();
			String number = c
					.getString(c
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			etCari.setText(number);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
	}

}
