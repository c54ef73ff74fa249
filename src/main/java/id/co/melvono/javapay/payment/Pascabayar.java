/*
 * Runs the postpaid electricity bill screen: the customer ID and phone number are typed or picked
 * from contacts, then checked and paid. Each field's TextWatcher strips formatting from numbers
 * and enables buttons once the ID is long enough. Check and pay each start a background thread.
 * The thread polls the yes/no dialog result, logs the request to tbHistory and sends a command
 * through yahooMessenger. The check thread then polls for a reply from the server sender, which
 * enables pay only when the reply carries an SN. The fields below are shared between the UI thread
 * and these worker threads.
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

public class Pascabayar extends Activity {
	
	private yahooMessenger messenger;
	private plugin pluginHelper;
	private tbHistory historyDb;
	private Sharedpref sharedPrefs;
	private format formatter;
	/**
	 * Counts the reply-polling iterations in the check thread; it is reset to 0 before each wait
	 * and after a timeout.
	 */
	private int timeout=0;
	/**
	 * etCari holds whichever field the next contact pick should fill; it is assigned just before
	 * pickContact is called.
	 */
	private EditText etIdpel,etHppelanggan,etCari;
	private TextView tvTagihan,tvFee;
	private Button bCek,bBayar,bCari,bCari2;
	private String idpel,hppelanggan,abltag,
				   msg,ambilsn,ambilperiode;
	private String [] temps;
	/**
	 * Request code matched in onActivityResult to recognise the contact-picker result.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pascabayar);
		
		messenger=new yahooMessenger();
		messenger.isLogin();
		formatter=new format();
		pluginHelper=new plugin();
		historyDb=new tbHistory(this);
		sharedPrefs=new Sharedpref(this);
		// Stamps the current time as both the active time and the timeout base, then commits, each
		// time this screen opens.
		sharedPrefs.setActive_time(formatter.getNown());
		sharedPrefs.setTimeouts(formatter.getNown());
		sharedPrefs.setCommit();
		
		addListenerEditText();
		addListenerButton();

	}
	
	private void addListenerEditText(){

		etIdpel=(EditText) findViewById(R.id.et_idpel);
		etHppelanggan=(EditText) findViewById(R.id.et_hppelanggan);		
		tvTagihan=(TextView) findViewById(R.id.tv_tagihan);
		tvFee=(TextView) findViewById(R.id.tv_fee);
		// The phone field stays disabled until the ID reaches ten characters, as the watcher below
		// enforces.
		etHppelanggan.setEnabled(false);
		
		etIdpel.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Ten or more characters enable check, the phone field and its contact button,
				// while pay is disabled again, so any edit to the ID needs a fresh check before
				// paying.
				if(s.length()>9){
					etHppelanggan.setEnabled(true);
					bCek.setEnabled(true);
					bBayar.setEnabled(false);
					bCari2.setEnabled(true);
					// Each setText re-enters this watcher, but the local string carries every
					// step, so all applicable steps run and the last write wins; for example "+62
					// 812-3456(78)" becomes "+62812-3456(78)", then "0812-3456(78)", then
					// "08123456(78)", then "0812345678".
					String removeFormat=s.toString();
					if(removeFormat.contains(" ")){
						removeFormat=removeFormat.replace(" ", "");
						etIdpel.setText(removeFormat);
					}if(removeFormat.contains("+62")){
						removeFormat=removeFormat.replace("+62", "0");
						etIdpel.setText(removeFormat);
					}if(removeFormat.contains("-")){
						removeFormat=removeFormat.replace("-", "");
						etIdpel.setText(removeFormat);
					}if(removeFormat.contains(")") || removeFormat.contains("(")){
						removeFormat=removeFormat.replace("(", "").replace(")", "");
						etIdpel.setText(removeFormat);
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Uses the same normalization as the ID field, applied once more than three
				// characters are typed, and it does not toggle any buttons.
				if(s.length()>3){
					String removeFormat=s.toString();
					if(removeFormat.contains(" ")){
						removeFormat=removeFormat.replace(" ", "");
						etHppelanggan.setText(removeFormat);
					}if(removeFormat.contains("+62")){
						removeFormat=removeFormat.replace("+62", "0");
						etHppelanggan.setText(removeFormat);
					}if(removeFormat.contains("-")){
						removeFormat=removeFormat.replace("-", "");
						etHppelanggan.setText(removeFormat);
					}if(removeFormat.contains(")") || removeFormat.contains("(")){
						removeFormat=removeFormat.replace("(", "").replace(")", "");
						etHppelanggan.setText(removeFormat);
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
		
		bCari.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records the target field before the picker opens, because contactPicked writes
				// into etCari when the result returns.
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
				idpel=etIdpel.getText().toString();
				hppelanggan=etHppelanggan.getText().toString();
				// A non-empty phone becomes a dot-prefixed suffix, for example "0812" becomes
				// ".0812", so it can be appended to the command as an extra segment; an empty
				// phone appends nothing.
				if(!hppelanggan.isEmpty()){
					hppelanggan="."+hppelanggan;
				}else{
					hppelanggan="";
				}				
				// Resetting to "-" keeps the polling loop below from reacting to an answer left
				// over from an earlier dialog.
				pluginHelper.setValueDialog("-");
				pluginHelper.setYesNoDialog(Pascabayar.this, "Anda Yakin Melakukan Cek "
				+"PLN Pascabayar Dengan ID Pelanggan "+idpel+"?","CEK","BATAL",false);				
				Thread background = new Thread() {
		            public void run() {
		            	// Polls once per delay until the dialog value becomes "1", which sends the
		            	// check, or "2", which ends the thread without sending.
		            	while(true){
		                	pluginHelper.setDelay(1);
		                	if(pluginHelper.getValueDialog().equals("1")){
		                		// Clears the last received sender and message so that a reply left
		                		// over from before cannot satisfy the wait loop below.
		                		messenger.setReceivedFrom("-");
		                		messenger.setReceivedMsg("-");	
		        				historyDb.open();
		        				// The history row stores the literal text "pin" where the sent
		        				// command carries the stored PIN; status "1" marks the outgoing
		        				// request.
		        				historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.PLN."+idpel+".pin"+hppelanggan, "1");
		        				//Send data to server yahoo message
								messenger.sendMessanges(server.getYmCenter(),"CEKPLN."+idpel+"."
										+sharedPrefs.getPin()+hppelanggan,sharedPrefs.getImei(), 
										sharedPrefs.getTipe(), sharedPrefs.getUsername(), 
										sharedPrefs.getPassword(), sharedPrefs.getPin(),
										sharedPrefs.getNama(),sharedPrefs.getKode());
								historyDb.close();

		        				runOnUiThread(new Runnable() {
		        					public void run() {
			    						pluginHelper.setProgresdialog(Pascabayar.this, "", "Mohon tunggu");
		        					}
		        				});

		        				timeout=0;
		        				while (true) {
		        					//Count seconds toward timeout
									timeout++;
									pluginHelper.setDelay(1);
		        					// A reply counts only when its sender appears in the server's
		        					// sender string; other senders keep the loop polling.
		        					if(server.getYmSender().contains(messenger.getReceivedFrom())){
		        						//Menghentikan progresdialog
		        						pluginHelper.stopProgresdialog();        						
		        						msg=messenger.getReceivedMsg();
		        						//Jika gagal (atau balasan tanpa SN=, tanpa tagihan)
		        						if(msg.contains("GAGAL") || !msg.contains("SN=")){
		        							historyDb.open();
		        							historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "3");
		        							historyDb.close();
		        							runOnUiThread(new Runnable() {
		        								public void run() {
		        									etIdpel.setText("");
													pluginHelper.setDialog(Pascabayar.this, msg);
		        								}

		        							});
		        							break;
		        						}else{
		        							//Jika Berhasil
		        							historyDb.open();
		        							historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "2");
		        							historyDb.close();	
		        							runOnUiThread(new Runnable() {
		        								public void run() {
		        									// The SN is the text after "SN=" in the first
		        									// slash-separated segment; for example
		        									// "SN=12345/ABC" gives "12345".
		        									temps=msg.split("/");
		        									ambilsn=temps[0].substring(temps[0].indexOf("SN=")+3);									     
		        									pluginHelper.setDialog(Pascabayar.this, ambilsn);
		        									bBayar.setEnabled(true);
		        								}
		        							});		
		        							break;
		        						}

		        					}else if(timeout>=210){
		        						
		        						//Jika timeout
		        						pluginHelper.stopProgresdialog();
		        						runOnUiThread(new Runnable() {
		        							public void run() {
		        								pluginHelper.setDialog(Pascabayar.this,"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
		        							}
		        						});


			        					timeout=0;
			        					break;
		        					}
		        				} 
		    					// Leaves the dialog-polling loop after the request has been
		    					// handled, whether it got a reply or timed out.
		    					break;
		            			
		            		}else if(pluginHelper.getValueDialog().equals("2")){
		            			break;
		            		}
		                }
		            }
		        };
		        background.start();
			}
		});
			
		bBayar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				idpel=etIdpel.getText().toString();
				hppelanggan=etHppelanggan.getText().toString();
				if(!hppelanggan.isEmpty()){
					hppelanggan="."+hppelanggan;
				}else{
					hppelanggan="";
				}				
				pluginHelper.setValueDialog("-");
				pluginHelper.setYesNoDialog(Pascabayar.this, "Anda Yakin Membayar "
				+"PLN Pascabayar Dengan ID Pelanggan "+idpel+"?","BAYAR","BATAL",false);				
				Thread background = new Thread() {
		            public void run() {
		            	while(true){
		                	pluginHelper.setDelay(1);
		                	// Pay does not wait for a server reply: it logs the request, sends the
		                	// BYRPLN command, shows a toast and closes this screen.
		                	if(pluginHelper.getValueDialog().equals("1")){
		        				historyDb.open();
		        				historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BYRPLN."+idpel+".pin"+hppelanggan, "1");					
								//Send data to server yahoo message
								messenger.sendMessanges(server.getYmCenter(),"PASCA.BYRPLN."+idpel+"."
										+sharedPrefs.getPin()+hppelanggan,sharedPrefs.getImei(), 
										sharedPrefs.getTipe(), sharedPrefs.getUsername(), 
										sharedPrefs.getPassword(), sharedPrefs.getPin(), 
										sharedPrefs.getNama(),sharedPrefs.getKode());	

		        				runOnUiThread(new Runnable() {
		        							public void run() {
		    									pluginHelper.setToast(getBaseContext(),"Pembayaran PLN Pascabayar "+idpel+" sedang diproses");
		        							}
		        						});
		        				historyDb.close();
		        				// Closes the payment menu as well, through the static reference
		        				// that Payment sets, so both screens end together after a payment
		        				// is sent.
		        				if(Payment.pA!=null) Payment.pA.finish();
		        				Pascabayar.this.finish();

		        				break;
		            			
		            		}else if(pluginHelper.getValueDialog().equals("2")){
		            			break;
		            		}
		                }
		            }
		        };
		        background.start();
			}
		});
		
	}
	
	public void pickContact(View v) {

	    Intent pickContactIntent = new Intent(Intent.ACTION_PICK, 
	            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	    startActivityForResult(pickContactIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any result other than RESULT_OK, whatever its request code, is only logged, and the
	    // target field keeps its text.
	    if (resultCode == RESULT_OK) {
	        if (requestCode == RESULT_PICK_CONTACT) {
	            contactPicked(data);
	        }
	    } else {
	        Log.e("MainActivity", "Failed to pick contact");
	    }
	}

	private void contactPicked(Intent data) {
	    try {
	        Uri contactData = data.getData();
	        Cursor c =  getContentResolver().query(contactData, null, null, null, null);
	        // Reads the number column from the first row of the picked phone entry; any exception,
	        // such as a null intent, is caught and printed, and the field is left unchanged.
	        c.moveToFirst();   
	        int column =c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	        String number = c.getString(column);
	        etCari.setText(number);
	        c.close();
	    } catch (Exception e) {  
	        e.printStackTrace(); 
	    }
	}
}
