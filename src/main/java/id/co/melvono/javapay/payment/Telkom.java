/*
 * Checks and pays a Telkom postpaid bill. An ID longer than six characters enables the check
 * button, the optional phone field and its own contact picker. Checking sends a PASCA.TELKOM
 * order, then polls the static received sender and message of yahooMessenger until a server sender
 * replies or 210 polls pass. A reply is parsed into bill and fee text and enables paying. Paying
 * sends PASCA.BYRTELKOM and closes the screen, and etCari records which field a picked contact
 * fills.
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

public class Telkom extends Activity {
	private EditText etIdpel,etHppelanggan,etCari;
	private Button bCek,bBayar,bCari,bCari2;
	private TextView tvIdpel,tvTagihan,tvFee;
	private plugin plugin;
	private format formatter;
	private yahooMessenger messenger;
	private Sharedpref sharedPref;
	private tbHistory history;
	/**
	 * msg is written by the worker thread and read inside the UI runnables it posts.
	 */
	private String idpel,hppelanggan,msg;
	private String [] temps;
	private static final int RESULT_PICK_CONTACT = 85500;
	
	/**
	 * Counts polls while waiting for a reply; it is reset to 0 both on a reply and after a
	 * timeout, so each check starts from zero.
	 */
	private int timeout=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pascabayar);
		
		messenger=new yahooMessenger();
		messenger.isLogin();
		formatter=new format();
		plugin=new plugin();
		history=new tbHistory(this);
		sharedPref=new Sharedpref(this);
		sharedPref.setActive_time(formatter.getNown());
		sharedPref.setTimeouts(formatter.getNown());
		sharedPref.setCommit();
		
		addListenerEditText();
		addListenerButton();
	}

	private void addListenerEditText(){
		etIdpel=(EditText) findViewById(R.id.et_idpel);
		etHppelanggan=(EditText) findViewById(R.id.et_hppelanggan);
		tvIdpel=(TextView) findViewById(R.id.tv_idpel);
		tvTagihan=(TextView) findViewById(R.id.tv_tagihan);
		tvFee=(TextView) findViewById(R.id.tv_fee);
		
		etHppelanggan.setEnabled(false);
		tvIdpel.setText("ID Pelanggan (Telpon, Speedy, Telkomvision)");
		etIdpel.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
				if(s.length()>6){
					etHppelanggan.setEnabled(true);
					bCek.setEnabled(true);
					// Any edit to the ID disables paying until a new check succeeds.
					bBayar.setEnabled(false);
					bCari2.setEnabled(true);
					String temp=s.toString();
					if(temp.contains(" ")){
						temp=temp.replace(" ", "");
						etIdpel.setText(temp);
					}
					if(temp.contains("+62")){
						temp=temp.replace("+62", "0");
						etIdpel.setText(temp);
					}
					if(temp.contains("-")){
						temp=temp.replace("-", "");
						etIdpel.setText(temp);
					}
					if(temp.contains("(")||temp.contains(")")){
						temp=temp.replace("(", "");
						temp=temp.replace(")", "");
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
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
				// Only numbers longer than three characters are cleaned. Each setText fires this
				// watcher again on the cleaned text.
				if(s.length()>3){
					String temp=s.toString();
					if(temp.contains(" ")){
						temp=temp.replace(" ", "");
						etHppelanggan.setText(temp);
					}
					if(temp.contains("+62")){
						temp=temp.replace("+62", "0");
						etHppelanggan.setText(temp);
					}
					if(temp.contains("-")){
						temp=temp.replace("-", "");
						etHppelanggan.setText(temp);
					}
					if(temp.contains("(")||temp.contains(")")){
						temp=temp.replace("(", "");
						temp=temp.replace(")", "");
						etHppelanggan.setText(temp);
					}
				}
			}
		});
	} 
	
	private void addListenerButton(){
		bBayar=(Button) findViewById(R.id.b_bayar);
		bCek=(Button) findViewById(R.id.b_cek);
		bCari=(Button) findViewById(R.id.b_cari);
		bCari2=(Button) findViewById(R.id.b_cari2);
		bCek.setEnabled(false);
		bBayar.setEnabled(false);
		bCari2.setEnabled(false);
		
		bCari.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The target field is set before the picker opens, so contactPicked writes into
				// the field whose button was pressed.
				etCari=etIdpel;
				pickContact(v);
			}
		});
		
		bCari2.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v){
				etCari=etHppelanggan;
				pickContact(v);
			}
		});
		
		bCek.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				idpel=etIdpel.getText().toString();
				hppelanggan=etHppelanggan.getText().toString();
				hppelanggan=hppelanggan.isEmpty()?"":"."+hppelanggan;
				plugin.setValueDialog("-");
				plugin.setYesNoDialog(Telkom.this, "Anda Yakin Melakukan Cek TELKOM Dengan ID Pelanggan "+idpel+"?", "CEK", "BATAL", false);
				new Thread(){
					public void run(){
						// The loop ends on BATAL ("2"); on CEK ("1") the thread returns from
						// inside.
						do{
							plugin.setDelay(1);
							if(plugin.getValueDialog().equals("1")){
								// Clearing the last received sender and message to "-" keeps an
								// earlier reply from being taken as the answer to this check.
								yahooMessenger.setReceivedFrom("-");
								yahooMessenger.setReceivedMsg("-");
								history.open();
								// Status "1" marks the sent request; the reply is stored later
								// with "3" for GAGAL and "2" otherwise.
								history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.TELKOM."+idpel+".pin"+hppelanggan, "1");
								messenger.sendMessanges(server.getYmCenter(), "PASCA.TELKOM."+idpel+"."+sharedPref.getPin()+hppelanggan, sharedPref.getImei(), sharedPref.getTipe(), sharedPref.getUsername(), sharedPref.getPassword(), sharedPref.getPin(), sharedPref.getNama(),sharedPref.getKode());
								history.close();
								
								runOnUiThread(new Runnable() {
									public void run() {
										plugin.setProgresdialog(Telkom.this, "", "Mohon tunggu");
									}
								});
								// wait for the reply from the server, polling once per delay step
								do{
									timeout++;plugin.setDelay(1);
									// The wait ends when the received sender is contained in
									// server.getYmSender().
									if(server.getYmSender().contains(yahooMessenger.getReceivedFrom())){
										timeout=0;
										plugin.stopProgresdialog();

										msg=yahooMessenger.getReceivedMsg();
										// A failed reply clears the ID, which disables the buttons
										// through the ID watcher, and then shows the message.
										if(msg.contains("GAGAL")){
											history.open();
											history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "3");
											history.close();
											
											runOnUiThread(new Runnable() {
												public void run() {
													etIdpel.setText("");
													plugin.setDialog(Telkom.this, msg);
												}
											});
											
										}else{
											history.open();
											history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "2");
											history.close();
											
											runOnUiThread(new Runnable() {
												
												public void run() {
													try {
													// Parsing needs at least four slash-separated parts.
													// For example, temps[3]="RP 50000, MODAL 49000, FEE
													// 1000, FORMAT..." gives 50000 as the amount and
													// 1000 as the fee, because +3/+4 skip "RP "/"FEE "
													// and -2 drops ", ".
													temps=msg.split("/");
													tvTagihan.setText(temps[1].substring(2)+"/"+temps[3].substring(temps[3].indexOf("RP")+3, temps[3].indexOf("MODAL")-2)+"/"+temps[2]);
													tvFee.setText(temps[3].substring(temps[3].indexOf("FEE")+4, temps[3].indexOf("FORMAT")-2));
													bBayar.setEnabled(true);
													} catch (IndexOutOfBoundsException e) {
														etIdpel.setText("");
														plugin.setDialog(Telkom.this, msg);
													}
												}
											});
										}
										// The return ends the worker thread here, so the outer
										// dialog loop does not run again.
										return;
									}
								}while(timeout<210);
								
								plugin.stopProgresdialog();
								runOnUiThread(new Runnable() {
									public void run() {
										plugin.setDialog(Telkom.this,"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
									}
								});
								timeout=0;
								return;
							}
						}while(!plugin.getValueDialog().equals("2"));
					}
				}.start();

			}
		});
		
		bBayar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				idpel=etIdpel.getText().toString();
				hppelanggan=etHppelanggan.getText().toString();
				hppelanggan=hppelanggan.isEmpty()?"":"."+hppelanggan;
				plugin.setValueDialog("-");
				plugin.setYesNoDialog(Telkom.this, "Anda Yakin Membayar TELKOM Dengan ID Pelanggan "+idpel+"?", "BAYAR", "BATAL", false);
				new Thread(){
					public void run(){
						do{
							plugin.setDelay(1);
							if(plugin.getValueDialog().equals("1")){
								history.open();
								// The history row records the order without the PIN segment; the
								// sent message inserts the stored PIN after the ID.
								history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BYRTELKOM."+idpel+hppelanggan, "1");
								messenger.sendMessanges(server.getYmCenter(), "PASCA.BYRTELKOM."+idpel+"."+sharedPref.getPin()+hppelanggan, sharedPref.getImei(), sharedPref.getTipe(), sharedPref.getUsername(), sharedPref.getPassword(), sharedPref.getPin(), sharedPref.getNama(),sharedPref.getKode());

								runOnUiThread(new Runnable() {
									public void run() {
										plugin.setToast(getBaseContext(), "Pembayaran TELKOM "+idpel+" sedang diproses");
									}
								});
								history.close();
								if(Payment.pA!=null) Payment.pA.finish();
								finish();
								break;
							}else if(plugin.getValueDialog().equals("2")){
								break;
							}
						}while(true);
					}
				}.start();
			}
		});
		
	}
	
    public void pickContact(View v)
    {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK) {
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
        try {
            Cursor cursor = null;

            Uri uri = data.getData();
            cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int phoneIndex=cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            
            String phoneNumber = cursor.getString(phoneIndex);
            // etCari is the field chosen by the button that opened the picker.
            etCari.setText(phoneNumber);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
