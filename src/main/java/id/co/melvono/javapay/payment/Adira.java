/*
 * Runs an Android screen for checking and then paying an ADIRA bill by customer ID, with an
 * optional customer phone number. Text watchers clean up typed or picked numbers and enable the
 * buttons once the ID is long enough. The check and pay handlers each show a yes/no dialog. A
 * background thread then polls dialogHelper for the answer and, on confirmation, logs to history
 * and sends a command through messenger to server.getYmCenter(). A check waits for a reply, shows
 * the parsed bill and fee, and enables paying; a pay sends its command and closes the screen.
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

public class Adira extends Activity {

	private String idpel,hppelanggan,msg;
	private Button bBayar,bCek,bCari,bCari2;
	/**
	 * Counts one-tick delays while waiting for a check reply; it is reset to 0 before each wait
	 * and after a timeout.
	 */
	private int timeout = 0;
	/**
	 * etCari points at whichever field a picked contact number should be written into.
	 */
	private EditText etIdpel,etHppelanggan,etCari;
	private TextView tvTagihan,tvFee;
	private format formatter;
	private Sharedpref prefs;
	private tbHistory history;
	private plugin dialogHelper;
	private yahooMessenger messenger;
	/**
	 * Holds the check reply split on "/", read by index when filling the bill and fee views.
	 */
	private String []temps;
	/**
	 * Request code that matches the picker result in onActivityResult.
	 */
	static final private int RESULT_PICK_CONTACT = 85500;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pascabayar);

		messenger = new yahooMessenger();
		messenger.isLogin();

		formatter = new format();
		dialogHelper = new plugin();
		history = new tbHistory(this);
		prefs = new Sharedpref(this);
		// Stamps active time and timeouts with the current time from formatter, then commits both
		// to preferences.
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();

		// The ID watcher uses button fields that addListenerButton assigns; both run here before
		// the user can type anything.
		addListenerEditText();
		addListenerButton();
	}
	
	

	private void addListenerEditText() {

		etIdpel = (EditText) findViewById(R.id.et_idpel);
		etHppelanggan = (EditText) findViewById(R.id.et_hppelanggan);
		tvTagihan = (TextView) findViewById(R.id.tv_tagihan);
		tvFee = (TextView) findViewById(R.id.tv_fee);
		// The phone field stays disabled until the ID watcher sees more than nine characters.
		etHppelanggan.setEnabled(false);
		etIdpel.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			 
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Ten or more characters enable check, phone entry and the second contact button.
				// Paying is disabled again, so any edit to the ID needs a fresh check before
				// payment.
				if(s.length()>9){
					etHppelanggan.setEnabled(true);
					bCek.setEnabled(true);
					bBayar.setEnabled(false);
					bCari2.setEnabled(true);
					// Each setText re-enters afterTextChanged with the cleaned text, while this
					// pass keeps going on the local copy. Example: "(021) 555-1234" becomes
					// "(021)555-1234", then "(021)5551234", then "0215551234".
					if(text.contains(" ")){
						text = text.replace(" ", "");
						etIdpel.setText(text);
					}
					if(text.contains("+62")){
						text = text.replace("+62", "0");
						etIdpel.setText(text);
					}
					if(text.contains("-")){
						text = text.replace("-", "");
						etIdpel.setText(text);
					}
					if(text.contains("(")||text.contains(")")){
						text = text.replace("(","").replace(")", "");
						etIdpel.setText(text);
					}

				}else{
					etHppelanggan.setEnabled(false);
					bCek.setEnabled(false);
					bBayar.setEnabled(false);
					bCari2.setEnabled(false);

				}
			}
		});
		
		etHppelanggan.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
					
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Only cleans the phone number once it is longer than three characters; it never
				// changes button states.
				if(s.length()>3){
					if(text.contains(" ")){
						text = text.replace(" ", "");
						etHppelanggan.setText(text);
					}
					if(text.contains("+62")){
						text = text.replace("+62", "0");
						etHppelanggan.setText(text);
					}
					if(text.contains("-")){
						text = text.replace("-", "");
						etHppelanggan.setText(text);
					}
					if(text.contains("(")||text.contains(")")){
						text = text.replace("(","").replace(")", "");
						etHppelanggan.setText(text);
					}
				}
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
	
			public void onClick(View v) {
				// Setting etCari before the picker opens decides which field contactPicked fills.
				etCari = etIdpel;
				pickContact(v);

			}
		});
		
		bCari2.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				etCari = etHppelanggan;
				pickContact(v);

			}
		});
		
		bCek.setOnClickListener(new OnClickListener() {
																
																public void onClick(View v) {

																	idpel = etIdpel.getText().toString();
																	hppelanggan = etHppelanggan.getText().toString();
																	// A non-empty phone number becomes an extra
																	// dot-separated command segment, e.g. "0812" gives
																	// ".0812"; an empty one adds nothing.
																	if(!hppelanggan.isEmpty()){
																		hppelanggan = "."+hppelanggan;
																	}else{
																		hppelanggan = "";
																	}
																	// The dialog value is reset to "-" so the thread
																	// waits for this dialog's answer. "1" proceeds and
																	// "2" ends the thread.
																	dialogHelper.setValueDialog("-");
																	dialogHelper.setYesNoDialog(Adira.this,"Anda Yakin Melakukan Cek ADIRA Dengan ID Pelanggan "+ idpel + "?","CEK", "BATAL",false);
																	new Thread() {
																		public void run() {
																			while (true) {
																				dialogHelper.setDelay(1);
																				if (dialogHelper.getValueDialog().equals("1")) {

																					// Sender and message are reset to "-" before
																					// sending, so the wait below compares against what
																					// arrives after this request.
																					messenger.setReceivedFrom("-");
																					messenger.setReceivedMsg("-");

																					history.open();
																					// History stores the literal text "pin" where the
																					// sent command carries prefs.getPin(). Example: ID
																					// 1234567890 with phone 0812 is logged as
																					// "PASCA.ADIRA.1234567890.pin.0812".
																					history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"),
																							"PASCA.ADIRA."+ idpel +".pin"+ hppelanggan, "1");

																					messenger.sendMessanges(server.getYmCenter(),"PASCA.ADIRA." + idpel +"." + prefs.getPin() + hppelanggan,
																							prefs.getImei(),prefs.getTipe(),prefs.getUsername(),prefs.getPassword(),prefs.getPin(),
																							prefs.getNama(),prefs.getKode());
																					history.close();

																					runOnUiThread(new Runnable() {
																						public void run() {

																							dialogHelper.setProgresdialog(Adira.this, "","Mohon tunggu");
																						}
																					});
																					// With one delay per tick, the wait gives up after
																					// 210 ticks without a matching sender.
																					timeout = 0;
																					while (true) {
																						timeout++;
																						dialogHelper.setDelay(1);
																						// A reply counts once its sender is a substring of
																						// server.getYmSender().
																						if (server.getYmSender().contains(messenger.getReceivedFrom())) {

																							dialogHelper.stopProgresdialog();
																							msg = messenger.getReceivedMsg();
																							// Replies containing "GAGAL" are logged with type
																							// "3", clear the ID and are shown as-is. Other
																							// replies are logged with type "2" and parsed.
																							if(msg.contains("GAGAL")){
																								history.open();
																								history.insertHistory(
																										formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg,"3");
																								history.close();
																								runOnUiThread(new Runnable() {
																									public void run() {
																										etIdpel.setText("");
																										dialogHelper.setDialog(Adira.this, msg);
																									}
																								});

																							}else{
																								history.open();
																								history.insertHistory(
																										formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg,"2");
																								history.close();

																								runOnUiThread(new Runnable() {
																									public void run() {
																										try {
																										// The bill text is part 1 from index 2, then the
																										// amount between "RP"+3 and two characters before
																										// "MODAL", then part 2. The fee runs from "FEE"+4 to
																										// two characters before "FORMAT", plus text from
																										// "JATUH" to one character before the first ".". Too
																										// few parts or a missing marker throws an
																										// IndexOutOfBoundsException subtype, which the catch
																										// turns into showing the raw reply.
																										temps = msg.split("/");
																										tvTagihan.setText(temps[1].substring(2)+"/"+temps[3].substring(temps[3].indexOf("RP")+3, temps[3].indexOf("MODAL")-2)+"/"+temps[2]);
																										tvFee.setText(temps[3].substring(temps[3].indexOf("FEE")+4, temps[3].indexOf("FORMAT")-2)+" "+temps[3].substring(temps[3].indexOf("JATUH"), temps[3].indexOf(".")-1));
																										// Paying is enabled only after a reply parses
																										// successfully.
																										bBayar.setEnabled(true);
																										} catch (IndexOutOfBoundsException e) {
																											etIdpel.setText("");
																											dialogHelper.setDialog(Adira.this, msg);
																										}

																									}
																								});
																							}
																							// Ends the thread once a reply is handled; on
																							// timeout the inner loop breaks and the outer break
																							// below ends it.
																							return;
																						}else if (timeout >= 210) {

																							dialogHelper.stopProgresdialog();

																							runOnUiThread(new Runnable() {
																								public void run() {
																									dialogHelper.setDialog(Adira.this,"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
																								}
																							});

																							timeout = 0;

																							break;
																						}
																					}

																					break;
																				} else if (dialogHelper.getValueDialog().equals("2")) {
																					break;
																				}
																			}
																		}
																	}.start();

																}
															});

		bBayar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				idpel = etIdpel.getText().toString();
				hppelanggan = etHppelanggan.getText().toString();
				if(!hppelanggan.isEmpty()){
					hppelanggan = "."+hppelanggan;
				}else{
					hppelanggan = "";
				}
				dialogHelper.setValueDialog("-");
				dialogHelper.setYesNoDialog(Adira.this,"Anda Yakin Membayar ADIRA Dengan ID Pelanggan "+ idpel + "?","BAYAR", "BATAL",false);
				// Unlike the check, paying does not wait for a reply: it logs, sends, shows a
				// toast and finishes.
				new Thread() {
					public void run() {
						while (true) {
							dialogHelper.setDelay(1);
							if (dialogHelper.getValueDialog().equals("1")) {
								history.open();

								history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"),
										"PASCA.BYRADIRA."+ idpel +".pin"+ hppelanggan, "1");
								messenger.sendMessanges(server.getYmCenter(),
										"PASCA.BYRADIRA." + idpel +"." + prefs.getPin() + hppelanggan, prefs.getImei(),
										prefs.getTipe(), prefs.getUsername(),
										prefs.getPassword(),prefs.getPin(),prefs.getNama(),prefs.getKode());

								runOnUiThread(new Runnable() {
									public void run() {
										dialogHelper.setToast(getBaseContext(),"Pembayaran ADIRA " + idpel + " sedang diproses");
									}
								});
								history.close();
								// Finishes Payment.pA when it is not null, then this screen.
								if(Payment.pA!=null) Payment.pA.finish();
								finish();
								break;
							} else if (dialogHelper.getValueDialog().equals("2")) {
								break;
							}
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Opens the phone-number picker; its result comes back through onActivityResult under
	 * RESULT_PICK_CONTACT.
	 */
	public void pickContact(View v)
	{
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Only the contact request code is handled, and only with RESULT_OK.
		switch (reqCode)
		{
			case (RESULT_PICK_CONTACT) :
				if (resultCode == Activity.RESULT_OK)
				{
					contactPicked(data);
				}
				break;
		}
		// Any non-OK result, including a cancelled pick, is logged as an error whatever the
		// request code.
		if (resultCode != Activity.RESULT_OK)
		{
			Log.e("MainActivity", "Failed to pick contact");
		}

	}

	/**
	 * Reads the NUMBER column of the first row into the field etCari points at. That setText fires
	 * the field's watcher, which cleans the number. Any exception is printed, and the cursor is
	 * closed in finally when one was opened.
	 */
	private void contactPicked(Intent data) {
		Cursor cursor = null;
		try
		{
			Uri uri = data.getData();
			//Query the content uri
			cursor= getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			// column index of the phone number
			int  phoneIndex   =cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			String num=cursor.getString(phoneIndex);
			etCari.setText(num);
		}
		catch (Exception e) {e.printStackTrace();}
		finally {if (cursor != null) cursor.close();}

	}
}
