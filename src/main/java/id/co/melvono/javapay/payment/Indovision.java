/*
 * Lets the user check and pay a bill for a customer ID, with an optional customer phone number, by
 * sending text commands through the messenger and reading the text reply. A confirmation dialog
 * from plugin sets a shared value that background threads poll: "1" goes ahead and "2" cancels.
 * The check thread records each step in tbHistory, waits for a reply from a server sender, and
 * shows the bill and fee. Pay is enabled only after such a reply has been parsed, and any edit to
 * the customer ID disables it again. Contacts can fill either field through the system contact
 * picker.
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

import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Indovision extends Activity {
	// IMLog
	private tbHistory history;
	// Sharedpref
	private Sharedpref prefs;
	// Custom Dialog
	private plugin dialogs;
	// Message
	private yahooMessenger messenger;
	/**
	 * Shared between click handlers and their worker threads; msg holds the latest reply so the UI
	 * runnables can read it.
	 */
	private String msg, idpel, hppelanggan;
	private String[] temps;
	/**
	 * Counts polling rounds while waiting for a reply; reset before each wait and after a timeout.
	 */
	private int timeout = 0;
	// Components
	private EditText etCari, etIdpel, etHppelanggan;
	private TextView tvTagihan, tvFee;
	private Button bCek, bBayar, bCari, bCari2;
	// Formatter
	private format formatter;
	// Track return from contact picker
    private static final int RESULT_PICK_CONTACT =85500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pascabayar);
		messenger = new yahooMessenger();
		messenger.isLogin();
		formatter = new format();
		dialogs = new plugin();
		history = new tbHistory(this);
		prefs = new Sharedpref(this);
		// Both the active time and the timeout mark are set to the current time, then written with
		// setCommit.
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		// Text fields are wired before buttons, but the ID watcher touches bCek, bBayar and
		// bCari2, so it only works once addListenerButton has run.
		addListenerEditText();
		addListenerButton();
	}

	private void addListenerEditText() {
		etIdpel = (EditText) findViewById(R.id.et_idpel);
		etHppelanggan = (EditText) findViewById(R.id.et_hppelanggan);
		tvTagihan = (TextView) findViewById(R.id.tv_tagihan);
		tvFee = (TextView) findViewById(R.id.tv_fee);
		etHppelanggan.setEnabled(false);
		etIdpel.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Seven or more characters unlock the check button and phone field; pay is always
				// locked again here, so an edited ID must be rechecked.
				if (s.length()>6) {
					etHppelanggan.setEnabled(true);
					bCek.setEnabled(true);
					bBayar.setEnabled(false);
					bCari2.setEnabled(true);
					String text = s.toString();
					// Each setText re-enters this watcher, and the nested call finds nothing left
					// to strip, so the recursion stops. For example "+62 812-345" becomes
					// "+62812-345", then "0812-345", then "0812345".
					if (text.contains(" ")) {
						text = text.replace(" ", "");
						etIdpel.setText(text);
					}
					if (text.contains("+62")) {
						text = text.replace("+62", "0");
						etIdpel.setText(text);
					}
					if (text.contains("-")) {
						text = text.replace("-", "");
						etIdpel.setText(text);
					}
					if (text.contains("(") | text.contains(")")) {
						text = text.replace("(", "").replace(")", "");
						etIdpel.setText(text);
					}
					
				} else {
					etHppelanggan.setEnabled(false);
					bCek.setEnabled(false);
					bBayar.setEnabled(false);
					bCari2.setEnabled(false);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		etHppelanggan.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Same clean-up as the ID field, applied once the phone number is longer than
				// three characters; it changes no button state.
				if (s.length()>3) {
					String text = s.toString();
					if (text.contains(" ")) {
						text = text.replace(" ", "");
						etHppelanggan.setText(text);
					}
					if (text.contains("+62")) {
						text = text.replace("+62", "0");
						etHppelanggan.setText(text);
					}
					if (text.contains("-")) {
						text = text.replace("-", "");
						etHppelanggan.setText(text);
					}
					if (text.contains("(") | text.contains(")")) {
						text = text.replace("(", "").replace(")", "");
						etHppelanggan.setText(text);
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	private void addListenerButton() {
		bBayar = (Button) findViewById(R.id.b_bayar);
		bCek = (Button) findViewById(R.id.b_cek);
		bCari = (Button) findViewById(R.id.b_cari);
		bCari2 = (Button) findViewById(R.id.b_cari2);
		bCek.setEnabled(false);
		bBayar.setEnabled(false);
		bCari2.setEnabled(false);
		bCari.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// etCari records which field the picked number goes into once the picker returns.
				etCari = etIdpel;
				pickContact(arg0);
			}
		});
		bCari2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				etCari = etHppelanggan;
				pickContact(arg0);
			}
		});
		
		bCek.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				idpel = etIdpel.getText().toString();
				hppelanggan = etHppelanggan.getText().toString();
				// The phone number becomes an optional suffix, so "0812" turns into ".0812" and an
				// empty field adds nothing.
				hppelanggan = (hppelanggan.isEmpty()) ? "" : "."
						+ hppelanggan;
				dialogs.setValueDialog("-");
				dialogs.setYesNoDialog(
						Indovision.this,
						"Anda Yakin Melakukan Cek Indovision Dengan ID Pelanggan "
								+ idpel + "?", "CEK", "BATAL", false);
				Thread thread = new Thread() {
					public void run() {
						// Polls the dialog value each round until the user confirms or cancels;
						// any other value keeps the loop running.
						while (true) {
							dialogs.setDelay(1);
							if (dialogs.getValueDialog().equals("1")) {
								// The received sender and message are cleared so that a reply left
								// from an earlier request is not taken as this one's answer.
								messenger.setReceivedFrom("-");
								messenger.setReceivedMsg("-");
								history.open();
								// The history entry stores the literal text "pin" where the sent
								// command carries the real PIN from prefs.
								history.insertHistory(
										formatter.getToday("yyyy-MM-dd HH:mm:ss"),
										"PASCA.INDOVISION."+idpel+".pin"+hppelanggan, "1");
								messenger.sendMessanges(server.getYmCenter(), 
										"PASCA.INDOVISION."+idpel+"."+prefs.getPin()+hppelanggan,
										prefs.getImei(), prefs.getTipe(), prefs.getUsername(),
										prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
								history.close();
								runOnUiThread(new Runnable() {
									public void run() {
										dialogs.setProgresdialog(
												Indovision.this, "", "Mohon tunggu");
									}
								});
								timeout = 0;
								while (true) {
									timeout++;
									dialogs.setDelay(1);
									// A reply counts only if its sender is among the server
									// senders. A reply containing "GAGAL" is logged with status 3
									// and clears the ID; any other reply is logged with status 2
									// and parsed.
									if (server.getYmSender().contains(
											messenger.getReceivedFrom())) {
										dialogs.stopProgresdialog();
										msg = messenger.getReceivedMsg();
										if (msg.contains("GAGAL")) {
											history.open();
											history.insertHistory(
													formatter.getToday("yyyy-MM-dd HH:mm:ss"),
													msg, "3");
											history.close();
											runOnUiThread(new Runnable() {
												public void run() {
													etIdpel.setText("");
													dialogs.setDialog(
															Indovision.this, msg);
												}
											});
										} else {
											history.open();
											history.insertHistory(
													formatter.getToday("yyyy-MM-dd HH:mm:ss"),
													msg, "2");
											history.close();
											runOnUiThread(new Runnable() {
												public void run() {
													// The reply is split on "/"; the bill amount and fee are cut out of the third part
													try {
													temps = msg.split("/");		
													// Shows three parts joined by "/": the second reply
													// part without its first two characters, the text
													// from three characters after "RP" to two characters
													// before "MODAL", and the third part up to its first
													// dot.
													tvTagihan.setText(temps[1].substring(2)+"/"+
													temps[2].substring(temps[2].indexOf("RP")+3,
														temps[2].indexOf("MODAL")-2)+"/"+
													temps[2].substring(0,
														temps[2].indexOf(".")));
													// The fee runs from four characters after "FEE" to
													// two characters before "FORMAT".
													tvFee.setText(temps[2].substring(temps[2].indexOf("FEE")+4,
														temps[2].indexOf("FORMAT")-2));
													bBayar.setEnabled(true);
													} catch (IndexOutOfBoundsException e) {
														etIdpel.setText("");
														dialogs.setDialog(Indovision.this, msg);
													}
												}
											});
										}
										break;
									}
									// Gives up after 210 polling rounds without a matching reply,
									// closing the progress dialog and showing the timeout message.
									if(timeout>=210){
										dialogs.stopProgresdialog();
										runOnUiThread(new Runnable() {
											public void run() {
												dialogs.setDialog(
														Indovision.this,
														"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
											}
										});
										timeout=0;
										break;
									}
								}
								// Leaves the confirmation loop after one request, whether a reply
								// arrived or it timed out.
								break;
							} else if (dialogs.getValueDialog().equals("2")) {
								break;
							}
						}
					}
				};
				thread.start();
			}
		});

		bBayar.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				idpel = etIdpel.getText().toString();
				hppelanggan = etHppelanggan.getText().toString();
				hppelanggan = (hppelanggan.isEmpty()) ? "" : "."
						+ hppelanggan;
				dialogs.setValueDialog("-");
				dialogs.setYesNoDialog(
						Indovision.this,
						"Anda Yakin Membayar Indovision Dengan ID Pelanggan "
								+ idpel + "?", "BAYAR", "BATAL", false);
				Thread thread = new Thread() {
					public void run() {
						while (true) {
							dialogs.setDelay(1);
							if (dialogs.getValueDialog().equals("1")) {
								history.open();
								history.insertHistory(
										formatter.getToday("yyyy-MM-dd HH:mm:ss"),
										"PASCA.BYRINDOVISION."+idpel+".pin"+hppelanggan, "1");
								// The payment is sent without waiting for a reply. Only the toast
								// reports that it is in progress, and the server's answer is not
								// read on this screen.
								messenger.sendMessanges(server.getYmCenter(), 
										"PASCA.BYRINDOVISION."+idpel+"."+prefs.getPin()+hppelanggan,
										prefs.getImei(), prefs.getTipe(), prefs.getUsername(),
										prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
								runOnUiThread(new Runnable() {
									public void run() {
										dialogs.setToast(getBaseContext(),"Pembayaran Indovision "+idpel+" sedang diproses");
									}
								});
								history.close();
								// Closes Payment.pA when it is set, along with this screen, once
								// the payment command has been sent.
								if(Payment.pA!=null) Payment.pA.finish();
								finish();
								break;
							} else if (dialogs.getValueDialog().equals("2")) {
								break;
							}
						}
					}
				};
				thread.start();
			}
		});	
	}
	
	public void pickContact(View v)
	{
	    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
	            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	    startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is logged as a failed pick; a successful result with
		// another request code is ignored.
		if (resultCode == RESULT_OK) {
	        switch (reqCode) {
	        case (RESULT_PICK_CONTACT) :
	            contactPicked(data);
	                break;
	        }
	    } else {
	        Log.e("MainActivity", "Failed to pick contact");
	    }
	}

	/**
	 * Query the Uri and read contact details. Handle the picked contact data.
	 * @param data
	 */
	private void contactPicked(Intent data) {
	    Cursor c = null;
	    try {
	        Uri uri = data.getData();
	        c = getContentResolver().query(uri, null, null, null, null);
	        // Only the first row of the picked phone URI is read. Setting the number triggers the
	        // target field's watcher, which strips spaces, dashes and brackets and turns "+62"
	        // into "0". Any failure is printed and the field is left unchanged.
	        c.moveToFirst();
	        int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	        String number = c.getString(phoneIdx);
	    	etCari.setText(number);
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        // The cursor is closed in every case, including when the query or read throws.
	        if (c != null) c.close();
	    }
	}
}
