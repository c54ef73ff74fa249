/*
 * Checks and pays an FIF bill for the ID typed in etIdpel, with an optional phone number from
 * etHppelanggan. Text watchers clean both inputs and enable the buttons. Cek and Bayar each reset
 * the shared dialog value in plugin, show a yes/no dialog, and start a thread that polls that
 * value. On confirm, the thread logs the request in tbHistory and sends a PASCA command through
 * messenger. Cek then polls messenger for the server's reply and shows the parsed bill and fee,
 * while Bayar sends and closes the screen without waiting for a reply.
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

public class Fif extends Activity{
	private Button bCek,bBayar,bCari,bCari2;
	private TextView tvTagihan,tvFee;
	private String idpel,hppelanggan,msg;
	private EditText etIdpel,etHppelanggan;
	private format formatter;
	private Sharedpref sharedPref;
	private yahooMessenger messenger;
	private plugin plugin;
	/**
	 * Counts polling passes while Cek waits for a reply; it is reset per request and after a
	 * timeout.
	 */
	private int timeout=0;
	/**
	 * Holds the reply split on "/", which the UI thread parses.
	 */
	private String temps[];
	private tbHistory history;
	
	/**
	 * Request code that onActivityResult matches against the contact picker's result.
	 */
	private static final int RESULT_PICK_CONTACT     = 85500;	
	/**
	 * Points at whichever field the next picked contact number fills; each search button sets it
	 * before opening the picker.
	 */
	private EditText etCari;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pascabayar);
        
        messenger=new yahooMessenger(); messenger.isLogin();
        formatter=new format();
        plugin=new plugin();
        history=new tbHistory(this);
        sharedPref=new Sharedpref(this);
        // Both stored times start at the moment the screen opens, and setCommit saves them.
        sharedPref.setActive_time(formatter.getNown());
        sharedPref.setTimeouts(formatter.getNown());
        sharedPref.setCommit();
        
        addListenerEditText();
        addListenerButton();
	}
	
	private void addListenerEditText(){
		etIdpel=(EditText)findViewById(R.id.et_idpel);
		etHppelanggan=(EditText)findViewById(R.id.et_hppelanggan);
		tvTagihan=(TextView)findViewById(R.id.tv_tagihan);
		tvFee=(TextView)findViewById(R.id.tv_fee);
		
		etHppelanggan.setEnabled(false);
		
		etIdpel.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(Editable s) {
				// The length counts raw characters, so spaces or dashes still present count toward
				// the 10 needed. Each setText below fires this watcher again, and that nested call
				// finds nothing left to strip.
				if (s.length()>9) {
					etHppelanggan.setEnabled(true);
					bCek.setEnabled(true);	
					// Any edit to the ID disables Bayar, so a new ID must be checked with Cek
					// before it can be paid.
					bBayar.setEnabled(false);
					bCari2.setEnabled(true);
						String temp=s.toString();   			
            			if (temp.contains(" ")){
            				temp=temp.replace(" ", "");		    				
            				etIdpel.setText(temp);
            			} 
            			if (temp.contains("+62")){
    						// A pasted "+62812..." becomes "0812...".
    						temp=temp.replace("+62", "0");		    				
            				etIdpel.setText(temp);
            			} 
            			if (temp.contains("-")){
            				temp=temp.replace("-", "");		    				
            				etIdpel.setText(temp);    				
            			} 
            			if (temp.contains("(") ||temp.contains(")")){
            				temp=temp.replace("(", ""); 
            				temp=temp.replace(")", "");		    				
            				etIdpel.setText(temp);    				
            			}            			
				} else {
					etHppelanggan.setEnabled(false);
					bCek.setEnabled(false);
					bBayar.setEnabled(false);	
					bCari2.setEnabled(false);
				}					
			}
		});
		
		etHppelanggan.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(Editable s) {
				// Applies the same cleanup as the ID field, but only once the text is longer than
				// 3 characters, and it enables or disables nothing.
				if (s.length()>3) {
					String temp=s.toString();   			
            			if (temp.contains(" ")){
            				temp=temp.replace(" ", "");		    				
            				etHppelanggan.setText(temp);
            			} 
            			if (temp.contains("+62")){
    						temp=temp.replace("+62", "0");		    				
            				etHppelanggan.setText(temp);
            			} 
            			if (temp.contains("-")){
            				temp=temp.replace("-", "");		    				
            				etHppelanggan.setText(temp);    				
            			} 
            			if (temp.contains("(") ||temp.contains(")")){
            				temp=temp.replace("(", ""); 
            				temp=temp.replace(")", "");		    				
            				etHppelanggan.setText(temp);    				
            			}            			
				} 					
			}
		});		
	}
	
	private void addListenerButton(){
		bBayar=(Button)findViewById(R.id.b_bayar);
		bCek=(Button)findViewById(R.id.b_cek);
		bCari=(Button)findViewById(R.id.b_cari);
		bCari2=(Button)findViewById(R.id.b_cari2);
		
		// All three stay off until the ID watcher sees more than 9 characters.
		bCek.setEnabled(false);
		bBayar.setEnabled(false);
		bCari2.setEnabled(false);
		
		bCari.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				etCari=etIdpel;
				pickContact(arg0);				
			}    		
    	});
		
		bCari2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				etCari=etHppelanggan;
				pickContact(arg0);				
			}    		
    	});
		
		bCek.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				idpel=etIdpel.getText().toString();
				// An empty phone adds nothing to the command; otherwise the phone is appended as
				// ".phone" after the PIN.
				hppelanggan=etHppelanggan.getText().toString(); hppelanggan=(hppelanggan.isEmpty())?"":"."+hppelanggan;
				
				// Clears any earlier answer so the polling thread waits for this dialog, where "1"
				// means CEK and "2" means BATAL.
				plugin.setValueDialog("-");
				plugin.setYesNoDialog(Fif.this, "Anda Yakin Melakukan Cek FIF Dengan ID Pelanggan "+idpel+"?", "CEK", "BATAL", false);
				
				Thread thread = new Thread() {     
	                @Override
	                public void run() {     	    	
			    	while (true) {
			    		plugin.setDelay(1);
				    	if (plugin.getValueDialog().equals("1")) {
				    		// Resets the last sender and message so an earlier reply is not taken
				    		// as the answer to this request.
				    		messenger.setReceivedFrom("-");
				    		messenger.setReceivedMsg("-");
				    		
				    		history.open();
		    				// The history entry keeps the literal text "pin" where the sent
		    				// command carries the real PIN; type "1" marks an outgoing request.
		    				history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.FIF."+idpel+".pin"+hppelanggan, "1");
		    				messenger.sendMessanges(server.getYmCenter(), "PASCA.FIF."+idpel+"."+sharedPref.getPin()+hppelanggan, sharedPref.getImei(), sharedPref.getTipe(), sharedPref.getUsername(), sharedPref.getPassword(), sharedPref.getPin(), sharedPref.getNama(),sharedPref.getKode());
				    		history.close();				    		
				    		
				    		runOnUiThread(new Runnable() {
			        			public void run() {
			        				plugin.setProgresdialog(Fif.this,"", "Mohon tunggu");
			        			}
			        		});
				    		
				    		// each request gets its own wait time
				    		timeout=0;
				    		while (true ) {
				    			timeout++;
				    			plugin.setDelay(1);
				    			
				    			// A reply counts only when its sender is in the server's sender
				    			// list. Otherwise the loop keeps waiting until 210 passes.
				    			if (server.getYmSender().contains(messenger.getReceivedFrom())) 
				    			{
				    				plugin.stopProgresdialog(); 
				    				
				    				msg=messenger.getReceivedMsg();							    			
				    				
				    				// Replies containing "GAGAL" are stored as type "3" and clear
				    				// the ID field, while any other reply is stored as type "2".
				    				if (msg.contains("GAGAL")) { 
				    					history.open();
				    		    		history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "3");				    		    		
				    		    		history.close();
				    		    		
					    				runOnUiThread(new Runnable() {
						        			public void run() {
						        				etIdpel.setText("");
					    				plugin.setDialog(Fif.this,msg);				        				
						        			}
				    	        		});
				    				} else {		
					    				history.open();
				    		    		history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "2");				    		    		
				    		    		history.close();
				    		    		
					    				runOnUiThread(new Runnable() {
						        			public void run() {	
					        				try {
					        				temps=msg.split("/");
					        				
					        				// Shows temps[1] without its first two characters,
					        				// then the text from three characters after "RP" up to
					        				// two characters before "MODAL", then the start of
					        				// temps[2] up to one character before its first ".".
					        				// For "AB.RP 5, MODAL", "RP" is at 3 and "MODAL" at 9,
					        				// so this gives substring(6,7) = "5", and the last
					        				// part is "A".
					        				tvTagihan.setText(temps[1].substring(2)+"/"+temps[2].substring(temps[2].indexOf("RP")+3, temps[2].indexOf("MODAL")-2)+"/"+temps[2].substring(0, temps[2].indexOf(".")-1));
					        				// Takes the text from four characters after "FEE" up
					        				// to two characters before "FORMAT".
					        				tvFee.setText(temps[2].substring(temps[2].indexOf("FEE")+4, temps[2].indexOf("FORMAT")-2));
					        				
					        				bBayar.setEnabled(true);
					        				} catch (IndexOutOfBoundsException e) {
					        					etIdpel.setText("");
					        					plugin.setDialog(Fif.this,msg);
					        				}
						        			}
				    	        		});
				    		    	}
				    				
				    				break;
				    			} else {
				    				// Gives up after 210 passes of plugin.setDelay(1), closes the
				    				// progress dialog and asks the user to retry.
				    				if (timeout >= 210) {
				    					plugin.stopProgresdialog();
				    					
					    				runOnUiThread(new Runnable() {
						        			public void run() {
					        				plugin.setDialog(Fif.this,"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");				        				
						        			}
				    	        		});
				    					timeout=0; break;
				    				}
				    			}	    	
				    		}			    						    		
				    				    		
				    		// Leaves the dialog polling loop once the reply or the timeout has
				    		// been handled.
				    		break;
				    	} else if (plugin.getValueDialog().equals("2")) {
				    		break;
				    	}		    				    	
	                }
	                }
	            }; thread.start();				
			}    		
    	});
		
		bBayar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				idpel=etIdpel.getText().toString();
				hppelanggan=etHppelanggan.getText().toString(); hppelanggan=(hppelanggan.isEmpty())?"":"."+hppelanggan;
				
				plugin.setValueDialog("-");
				plugin.setYesNoDialog(Fif.this, "Anda Yakin Membayar FIF Dengan ID Pelanggan "+idpel+"?", "BAYAR", "BATAL", false);
				
				Thread thread = new Thread() {     
	                @Override
	                public void run() {     	    	
			    	while (true) {
			    		plugin.setDelay(1);
				    	if (plugin.getValueDialog().equals("1")) {
				    		history.open();
		    				history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BYRFIF."+idpel+".pin"+hppelanggan, "1");
		    				// Uses the BYRFIF command with the same ID and phone format as Cek,
		    				// but no reply is awaited here.
		    				messenger.sendMessanges(server.getYmCenter(), "PASCA.BYRFIF."+idpel+"."+sharedPref.getPin()+hppelanggan, sharedPref.getImei(), sharedPref.getTipe(), sharedPref.getUsername(), sharedPref.getPassword(), sharedPref.getPin(), sharedPref.getNama(),sharedPref.getKode());		    				
		    				
		    				runOnUiThread(new Runnable() {
			        			public void run() {
			        				plugin.setToast(getBaseContext(),"Pembayaran FIF "+idpel+" sedang diproses");
			        			}
	    	        		});
				    		history.close();
				    		
				    		// Closes the Payment screen held in Payment.pA, if there is one, along
				    		// with this one, since the result is only announced by the toast.
				    		if(Payment.pA!=null) Payment.pA.finish();
				    		finish();
				    		break;
				    	} else if (plugin.getValueDialog().equals("2")) {
				    		break;
				    	}
	                }
	                }
	            }; thread.start();				
			}    		
    	});
	}   
	
	public void pickContact(View v) {
	    // Limits the picker to phone-number rows, so the returned URI points at a single number.
	    Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	    startActivityForResult(pickContactIntent, RESULT_PICK_CONTACT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any result other than RESULT_OK is only logged, and the target field stays unchanged.
	    if (resultCode == RESULT_OK) {
	        if (requestCode == RESULT_PICK_CONTACT)
	            contactPicked(data);
	    } else {
	        Log.e("MainActivity", "Failed to pick contact");
	    }
	}	
	
	private void contactPicked(Intent data) {
	   Cursor cursor = null;
	   try {
	      Uri uri = data.getData();	      
	      cursor = getContentResolver().query(uri, null, null, null, null);
	      // Only the first row is read. Spaces, dashes or "+62" in the number are then cleaned by
	      // the target field's watcher.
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
