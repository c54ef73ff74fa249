/*
 * An Android screen that checks and then pays a MATRIX postpaid bill for a customer ID, with an
 * optional phone number, by sending text commands through the ym object to server.getYmCenter().
 * Typing a long enough ID cleans the text and enables the check and phone-pick buttons. Check asks
 * for confirmation and logs the command in tbHistory. A worker thread then polls for a reply and
 * fills the bill and fee views, which enables pay. Pay sends its command after confirmation and
 * closes the screen without waiting for a reply. Contact picking writes the chosen number into
 * whichever field etCari points to.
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

public class Matrix extends Activity{
	private EditText etIdpel,etHppelanggan,etCari;
	private TextView tvTagihan,tvFee;
	private Button bCek,bBayar,bCari,bCari2;
	private plugin p;
	private Sharedpref sp;
	private tbHistory th;
	private yahooMessenger ym;
	private format f;
	/**
	 * Written by the click handlers and then read by worker threads and UI runnables, so each
	 * request uses the values captured at click time.
	 */
	private String idpel,hppelanggan,msg;
	private String[] temps;
	/**
	 * Request code passed to the contact picker and matched again in onActivityResult.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
	/**
	 * Counts polling steps while a check waits for a reply, and is reset to zero before and after
	 * each wait.
	 */
	private int timeout = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pascabayar);
		/*------ Variable --------*/
		ym = new yahooMessenger();
		ym.isLogin();
		f = new format();
		p = new plugin();
		th = new tbHistory(this);
		sp = new Sharedpref(this);
		// Both preference values get the current time, and setCommit must follow the setters to
		// save them.
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		addListenerEditText();
		addListenerButton();
	}
	/*------ Add Listener Edit Text -------*/
	private void addListenerEditText(){
		etIdpel = (EditText) findViewById(R.id.et_idpel);
		etHppelanggan = (EditText) findViewById(R.id.et_hppelanggan);
		tvTagihan = (TextView) findViewById(R.id.tv_tagihan);
		tvFee = (TextView) findViewById(R.id.tv_fee);
		// The phone field stays disabled until the ID watcher sees more than six characters.
		etHppelanggan.setEnabled(false);
		//------------ Change Event -----------------//
		etIdpel.addTextChangedListener(new TextWatcher() {
	        public void beforeTextChanged(CharSequence arg0, int start, int count, int after) { }
	        public void onTextChanged(CharSequence s, int start, int before, int count) { }
	        public void afterTextChanged(Editable s) {
	        	// Seven or more characters enable check and phone-pick but disable pay, so any
	        	// edit to the ID needs a fresh check before paying.
	        	if(s.length() > 6){
					etHppelanggan.setEnabled(true);
					bCek.setEnabled(true);
					bBayar.setEnabled(false);
					bCari2.setEnabled(true);
					String newtext = s.toString();
					if (newtext.contains(" ")) {
						newtext = newtext.replace(" ", "");
					    // setText re-enters this watcher with the new text, so cleaning continues
					    // in nested calls; each step only removes or shortens the matched
					    // characters, so it ends, e.g. "+62 812-3456" becomes "08123456".
					    etIdpel.setText(newtext);
					}
					if (newtext.contains("+62")) {
						newtext = newtext.replace("+62", "0");
					    etIdpel.setText(newtext);
					}
					if (newtext.contains("-")) {
						newtext = newtext.replace("-", "");
					    etIdpel.setText(newtext);
					}
					if (newtext.contains("(") || newtext.contains(")")) {
						newtext = newtext.replace("(", "");
						newtext = newtext.replace(")", "");
					    etIdpel.setText(newtext);
					}
				} else {
					etHppelanggan.setEnabled(false);
					bCek.setEnabled(false);
					bBayar.setEnabled(false);
					bCari2.setEnabled(false);
				} 
	        }
		});//--------- End Change Event --------//
		//------------ Change Event -----------------//
		etHppelanggan.addTextChangedListener(new TextWatcher() {
	        public void beforeTextChanged(CharSequence arg0, int start, int count, int after) { }
	        public void onTextChanged(CharSequence s, int start, int before, int count) { }
	        public void afterTextChanged(Editable s) {
	        	// Cleans the phone field the same way once it has more than three characters,
	        	// without changing any button state.
	        	if(s.length() > 3){
					String newtext = s.toString();
					if (newtext.contains(" ")) {
						newtext = newtext.replace(" ", "");
					    etHppelanggan.setText(newtext);
					}
					if (newtext.contains("+62")) {
						newtext = newtext.replace("+62", "0");
					    etHppelanggan.setText(newtext);
					}
					if (newtext.contains("-")) {
						newtext = newtext.replace("-", "");
					    etHppelanggan.setText(newtext);
					}
					if (newtext.contains("(") || newtext.contains(")")) {
						newtext = newtext.replace("(", "");
						newtext = newtext.replace(")", "");
					    etHppelanggan.setText(newtext);
					}
				}
	        }
		});//--------- End Change Event --------//
	}
	/*---------- Add Listener Button ------------*/
	private void addListenerButton(){
		bBayar = (Button) findViewById(R.id.b_bayar);
		bCek = (Button) findViewById(R.id.b_cek);
		bCari = (Button) findViewById(R.id.b_cari);
		bCari2 = (Button) findViewById(R.id.b_cari2);
		bCek.setEnabled(false);
		bBayar.setEnabled(false);
		bCari2.setEnabled(false);
		bCari.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// etCari tells contactPicked which field receives the number; bCari targets the ID
				// and bCari2 the phone.
				etCari = etIdpel;
				pickContact(v);
			}
		});
		bCari2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etCari = etHppelanggan;
				pickContact(v);
			}
		});
		bCek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				idpel = etIdpel.getText().toString();
				hppelanggan = etHppelanggan.getText().toString();
				// The optional phone becomes a dot suffix, e.g. "0812" becomes ".0812", and an
				// empty field adds nothing.
				hppelanggan = hppelanggan.isEmpty() ? "" : "."+hppelanggan;
				// Resetting the answer to "-" makes the poll loop wait for this dialog's choice
				// rather than an earlier one.
				p.setValueDialog("-");
				p.setYesNoDialog(Matrix.this, "Anda Yakin Melakukan Cek MATRIX Dengan ID Pelanggan "+idpel+"?","CEK","BATAL",false);
				new Thread() {
					public void run() {
						// Polls on a worker thread until the dialog yields "1" to proceed or "2"
						// to cancel, which keeps the UI thread free.
						while(true){
							p.setDelay(1);
							if(p.getValueDialog().equals("1")){
								// Clears the last sender and message so a reply from before this
								// request is not taken as its answer.
								ym.setReceivedFrom("-");
								ym.setReceivedMsg("-");
								th.open();
								// The history keeps the literal "pin" instead of the real PIN,
								// e.g. "PASCA.MATRIX.1234567.pin.0812" with status "1", while the
								// sent message carries sp.getPin().
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.MATRIX."+idpel+".pin"+hppelanggan, "1");
								ym.sendMessanges(server.getYmCenter(), "PASCA.MATRIX."+idpel+"."+sp.getPin()+hppelanggan, sp.getImei(), sp.getTipe(),sp.getUsername(), sp.getPassword(), sp.getPin(),sp.getNama(),sp.getKode());
								th.close();
								runOnUiThread(new Runnable() {
									public void run() {
										p.setProgresdialog(Matrix.this, "", "Mohon tunggu");
									}
								});
								timeout = 0;
								while(true){
									timeout++;
									p.setDelay(1);
									// A reply counts only once the sender recorded by ym appears
									// in server.getYmSender().
									if(server.getYmSender().contains(ym.getReceivedFrom())){
										p.stopProgresdialog();
										msg = ym.getReceivedMsg();
										// Replies containing "GAGAL" are logged with status "3",
										// others with "2", and both clear the screen state
										// differently below.
										if(msg.contains("GAGAL")){
											th.open();
											th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), msg, "3");
											th.close();
											runOnUiThread(new Runnable() {
												public void run() {
													etIdpel.setText("");
													p.setDialog(Matrix.this, msg);
												}
											});
										} else {
											th.open();
											th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), msg, "2");
											th.close();
											runOnUiThread(new Runnable() {
												public void run() {
													try {
													temps = msg.split("/");
													// Takes the second "/" field of the reply: the text
													// from index 2 up to its first ".", then the text
													// from three characters after "RP" to two before
													// "MODAL", followed by "/ -".
													tvTagihan.setText(temps[1].substring(2,temps[1].indexOf("."))+"/"+temps[1].substring(temps[1].indexOf("RP")+3, temps[1].indexOf("MODAL")-2)+"/ -");
													tvFee.setText(temps[1].substring(temps[1].indexOf("FEE")+4, temps[1].indexOf("FORMAT")-2));
													bBayar.setEnabled(true);
													} catch (IndexOutOfBoundsException e) {
														etIdpel.setText("");
														p.setDialog(Matrix.this, msg);
													}
												}
											});
										}
										// Ends the worker thread once a reply is handled.
										return;
									}
									// Gives up after 210 polling steps and tells the user to check
									// the connection.
									if(timeout >= 210){
										p.stopProgresdialog();
										runOnUiThread(new Runnable() {
											public void run() {
												p.setDialog(Matrix.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
											}
										});
										timeout = 0;
										return;
									}
								}
							} else if(p.getValueDialog().equals("2")){
								return;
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
				p.setYesNoDialog(Matrix.this, "Anda Yakin Membayar MATRIX Dengan ID Pelanggan "+idpel+"?","BAYAR","BATAL",false);
				new Thread() {
					public void run() {
						while(true){
							p.setDelay(1);
							if(p.getValueDialog().equals("1")){
								th.open();
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BYRMATRIX."+idpel+".pin"+hppelanggan, "1");
								ym.sendMessanges(server.getYmCenter(), "PASCA.BYRMATRIX."+idpel+"."+sp.getPin()+hppelanggan, sp.getImei(), sp.getTipe(),sp.getUsername(), sp.getPassword(), sp.getPin(),sp.getNama(),sp.getKode());
								runOnUiThread(new Runnable() {
									public void run() {
										p.setToast(getBaseContext(), "Pembayaran MATRIX "+idpel+" sedang diproses");
									}
								});
								th.close();
								// Closes Payment.pA when it is set, so both screens close as soon
								// as the payment command is sent.
								if(Payment.pA!=null) Payment.pA.finish();
								Matrix.this.finish();
								return;
							}
							// Choice "2" cancels without sending anything.
							if(p.getValueDialog().equals("2")) return;
						}
					}
				}.start();
			}
		});
	}
	/*------- Pick Contact ---------*/
	public void pickContact(View v)
	{
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		// Only a successful pick with this screen's request code is handled; any other result code
		// is just logged.
		if (resultCode == Activity.RESULT_OK) {
			switch (reqCode) {
			case RESULT_PICK_CONTACT:
				contactPicked(data);
				break;	
			}
		}
		else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}
	private void contactPicked(Intent data)
    {
		Cursor cursor = null;
		try{
			Uri contactData = data.getData();
            cursor =  getContentResolver().query(contactData, null, null, null, null);
            // Reads the number from the first row; any failure, such as a null cursor or missing
            // data, is caught and its stack trace printed, and finally still closes the cursor
            // when one exists.
            cursor.moveToFirst();
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Setting the text fires that field's watcher, which cleans the picked number and, for
            // the ID field, updates the buttons.
            etCari.setText(number);
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
    }
}
