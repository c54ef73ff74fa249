/*
 * Lets the user check and pay an Aora TV bill. The user enters a customer ID and an optional phone
 * number, and the activity sends a PASCA command through the messenger to the server's central
 * address. Text watchers clean the inputs and turn the buttons on or off. Each button click runs a
 * background thread that waits for the yes/no dialog's value. The check flow logs the command to
 * history, sends it, then polls for a reply and parses it into bill and fee. The pay flow sends
 * its command and closes at once. A contact picker can fill either field.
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

public class Aoratv extends Activity {
	/**
	 * Request code passed to startActivityForResult, so onActivityResult can recognise the contact
	 * picker's result.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
	private TextView tvTagihan, tvFee;
	/**
	 * etCari is the field contactPicked fills. bCari points it at etIdpel and bCari2 points it at
	 * etHppelanggan before the picker opens.
	 */
	private EditText etIdpel, etHppelanggan, etCari;
	private Button bCek, bBayar, bCari, bCari2;
	
	private yahooMessenger messenger;
	private plugin dialogs;
	private tbHistory history;
	private Sharedpref prefs;
	private format formatter;
	
	/**
	 * Written on the UI thread and read by the background threads. hppelanggan holds either an
	 * empty string or the number with a leading dot, ready to append to a command.
	 */
	private String idpel, hppelanggan, msg;
	private String[] temps;
	/**
	 * Counts one-second polling ticks while waiting for a check reply. It is reset to 0 after a
	 * reply or after the limit of 210 ticks.
	 */
	private int timeout = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pascabayar);
		
		/*
		 *Instance Class 
		 */
		messenger   = new yahooMessenger();
		messenger.isLogin();
		formatter = new format();
		dialogs   = new plugin();
		history   = new tbHistory(this);
		prefs     = new Sharedpref(this);
		
		// Both preference times are set to the current time, then committed in one call.
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		
		addListenerEditText();
		addListenerButton();
	}
	
	
	private void addListenerEditText(){
		etIdpel = (EditText)findViewById(R.id.et_idpel);
		etHppelanggan = (EditText)findViewById(R.id.et_hppelanggan);
		tvTagihan = (TextView)findViewById(R.id.tv_tagihan);
		tvFee = (TextView)findViewById(R.id.tv_fee);
		
		etHppelanggan.setEnabled(false);
		etIdpel.addTextChangedListener(new TextWatcher() {
			@Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		    @Override
		    public void afterTextChanged(Editable s) {
		    	// Only an ID longer than 9 characters enables the phone field, the check button
		    	// and the second search button. Pay is disabled on every edit, so a changed ID
		    	// must be checked again.
		    	if (s.length()>9) {
		    		etHppelanggan.setEnabled(true);
		    		bCek.setEnabled(true);
		    		bBayar.setEnabled(false);
		    		bCari2.setEnabled(true);
		    		
		    		String temp = s.toString();
			        // Each setText fires this watcher again with the partly cleaned text. For
			        // example, "+62 812-3456-789" becomes "+62812-3456-789", then "0812-3456-789",
			        // then "08123456789".
			        if(temp.contains(" ")){
			        	temp = temp.replace(" ", "");
			        	etIdpel.setText(temp);	
			        }
			        if(temp.contains("+62")){
			        	temp = temp.replace("+62", "0");
			        	etIdpel.setText(temp);	
			        }
			        if(temp.contains("-")){
			        	temp = temp.replace("-", "");
			        	etIdpel.setText(temp);	
			        }
			        if(temp.contains("(") || temp.contains(")")){
			        	temp = temp.replace("(", "").replace(")", "");
			        	etIdpel.setText(temp);	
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
			@Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		    @Override
		    public void afterTextChanged(Editable s) {
		    	// Cleans the phone the same way once it is longer than 3 characters. Unlike the ID
		    	// watcher, it does not change any button state.
		    	if (s.length()>3) {
			        String temp = s.toString();
			        if(temp.contains(" ")){
			        	temp = temp.replace(" ", "");
			        	etHppelanggan.setText(temp);
			        }
			        if(temp.contains("+62")){
			        	temp = temp.replace("+62", "0");
			        	etHppelanggan.setText(temp);
			        }
			        if(temp.contains("-")){
			        	temp = temp.replace("-", "");
			        	etHppelanggan.setText(temp);
			        }
			        if(temp.contains("(") || temp.contains(")")){
			        	temp = temp.replace("(", "").replace(")", "");
			        	etHppelanggan.setText(temp);
			        }
		    	}
		    }
		});
		
	}
	
	
	private void addListenerButton(){
		bBayar = (Button)findViewById(R.id.b_bayar);
		bCek = (Button)findViewById(R.id.b_cek);
		bCari = (Button)findViewById(R.id.b_cari);
		bCari2 = (Button)findViewById(R.id.b_cari2);
		
		// Check, pay and the second search stay disabled until the ID watcher sees a long enough
		// ID.
		bCek.setEnabled(false);
		bBayar.setEnabled(false);
		bCari2.setEnabled(false);
		
		bCari.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				// For example, "0812" becomes ".0812", while an empty field adds nothing to the
				// command.
				hppelanggan = (hppelanggan.isEmpty()?"":"."+hppelanggan);
				
			    // Resets the dialog value to "-" so the loop below waits for a fresh answer. "1"
			    // means the user confirmed and "2" means they cancelled.
			    dialogs.setValueDialog("-");
				dialogs.setYesNoDialog(Aoratv.this, "Anda Yakin Melakukan Cek Aora TV Dengan ID Pelanggan "+idpel+"?", "CEK", "BATAL", false);
				new Thread(){
					public void run(){
						// Polls the dialog answer once per setDelay(1) tick, off the UI thread.
						do{
							dialogs.setDelay(1);
							if (dialogs.getValueDialog().equals("1")) {
								// Sets the last received sender and message to "-" so an earlier
								// reply is not taken as the answer to this request.
								messenger.setReceivedFrom("-");
								messenger.setReceivedMsg("-");
								
								history.open();
								// The history copy holds the literal text "pin" where the sent
								// command holds the real PIN. Status "1" marks an outgoing
								// command, "2" a normal reply and "3" a reply containing GAGAL.
								history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.AORA."+idpel+".pin"+hppelanggan, "1");
								messenger.sendMessanges(server.getYmCenter(), "PASCA.AORA."+idpel+"."+prefs.getPin()+hppelanggan, prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
								history.close();
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialogs.setProgresdialog(Aoratv.this, "","Mohon tunggu");
									}
								}); 
								
								
								// Waits for a reply whose sender appears in server.getYmSender().
								// It gives up after 210 ticks.
								do{
									timeout++;
									dialogs.setDelay(1);
									if (server.getYmSender().contains(messenger.getReceivedFrom())){
										dialogs.stopProgresdialog();
										msg = messenger.getReceivedMsg();
										
										// A reply containing "GAGAL" clears the ID and shows the
										// raw message.
										if (msg.contains("GAGAL")) {
											history.open();
											history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "3");
											history.close();
											
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													etIdpel.setText("");
													dialogs.setDialog(Aoratv.this, msg);
												}
											}); 
									    }else{
									    	history.open();
									    	history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "2");
									    	history.close();
									    	
									    	runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {
													temps=msg.split("/");
													// Uses the second "/"-separated segment of the
													// reply. The bill shows the text from index 2 up to
													// the first ".", then the text from 3 characters
													// after "RP" to 2 characters before "MODAL". The fee
													// runs from 4 characters after "FEE" to 2 before
													// "FORMAT". Pay is enabled only when all of this
													// parses.
													tvTagihan.setText(temps[1].substring(2, temps[1].indexOf(".")) +"/"+ temps[1].substring(temps[1].indexOf("RP")+3, temps[1].indexOf("MODAL")-2) +"/ -");
													tvFee.setText(temps[1].substring(temps[1].indexOf("FEE")+4, temps[1].indexOf("FORMAT")-2));
													bBayar.setEnabled(true);
													} catch (IndexOutOfBoundsException e) {
														etIdpel.setText("");
														dialogs.setDialog(Aoratv.this, msg);
													}
												}
											}); 
									    }
									    // Reset so the next check starts counting from zero.
									    timeout=0;
									    break;
									}else if(timeout>=210){
										dialogs.stopProgresdialog();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												dialogs.setDialog(Aoratv.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
											}
										}); 
										timeout=0;
										break;
									}
								}while (true);
								// Leaves the confirmation loop after a reply or a timeout, which
								// ends the thread.
								break;
							}else if (dialogs.getValueDialog().equals("2")) {
								break;
							}
						}while (true);
					}
				}.start();
			}
		});
		
		bBayar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				idpel = etIdpel.getText().toString();
				hppelanggan = etHppelanggan.getText().toString();
				hppelanggan = (hppelanggan.isEmpty()?"":"."+hppelanggan);
				
			    dialogs.setValueDialog("-");
				dialogs.setYesNoDialog(Aoratv.this, "Anda Yakin Membayar Aora TV Dengan ID Pelanggan "+idpel+"?", "BAYAR", "BATAL", false);
				new Thread(){
					public void run(){
						do{
							dialogs.setDelay(1);
							if (dialogs.getValueDialog().equals("1")) {
								history.open();
								// Unlike the check flow, payment does not wait for a reply. It
								// logs the command, sends it, shows a toast and finishes this
								// activity, and Payment.pA too when it is not null.
								history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BYRAORA."+idpel+".pin"+hppelanggan, "1");
								messenger.sendMessanges(server.getYmCenter(), "PASCA.BYRAORA."+idpel+"."+prefs.getPin()+hppelanggan, prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialogs.setToast(getBaseContext(), "Pembayaran Aora TV "+idpel+" sedang diproses");
									}
								});
								history.close();
								if(Payment.pA!=null) Payment.pA.finish();
								finish();
								break;
							}else if (dialogs.getValueDialog().equals("2")) {
								break;
							}
						}while (true);
					}
				}.start();
			}
		});
		
	}
	
	
	public void pickContact(View view) {
	    // Picks from phone data rows, so the returned URI points at a row with a NUMBER column.
	    Intent pickContactIntent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	    startActivityForResult(pickContactIntent, RESULT_PICK_CONTACT); 
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
    	// A cancelled or failed pick only writes a log entry.
    	if(resultCode == Activity.RESULT_OK){ 
        	if (reqCode==RESULT_PICK_CONTACT) {
    	        contactPicked(data);
        	}
    	}else {
        Log.e("MainActivity", "Failed to pick contact");
    	}
	}

	private void contactPicked(Intent data) {
	    Cursor cursor = null;
	    try {
	        Uri uri = data.getData();
	        cursor = getContentResolver().query(uri, null, null, null, null);
	        // The number goes into etCari unchanged, so that field's watcher cleans it. Any
	        // exception, such as from null data, is printed, and the finally block still closes
	        // the cursor.
	        cursor.moveToFirst();
	        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	        etCari.setText(number);
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (cursor != null) cursor.close();
	    }
	}

}
