/*
 * Collects a customer ID and an optional phone number, cleaning up both as the user types, and
 * lets either field be filled by picking a phone contact. After the user confirms a yes/no dialog,
 * the check button sends a "PASCA.OKE" command built from the ID, the stored PIN and the optional
 * phone. A background thread then polls for a reply, parses the bill and fee into the two text
 * views, and enables the pay button. The pay button sends "PASCA.BYROKE" and closes the screen
 * without waiting for a reply. The worker threads set idpel, hppelanggan, msg and temps, and
 * UI-thread runnables read them.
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

public class Oketv extends Activity {
	
	private plugin p;
	
	private yahooMessenger ym;
	private tbHistory th;
	private format f;
	private Sharedpref sp;
	private EditText etIdpel,etHppelanggan,etCari;
	private TextView tvTagihan,tvFee;
	private String idpel,hppelanggan,msg;
	/**
	 * Counts polling passes while waiting for a reply; it is reset to 0 before each wait and again
	 * after it expires.
	 */
	private int timeout=0;
	private Button bBayar,bCek,bCari,bCari2;
	
	/**
	 * Request code matched in onActivityResult; a successful result carrying any other code is
	 * ignored.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	/**
	 * Pieces of the last check reply split on "/"; only index 1 is read.
	 */
	private String[] temps;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pascabayar);
		
		ym=new yahooMessenger();
		ym.isLogin();
		f=new format();
		p=new plugin();
		th=new tbHistory(this);
		sp=new Sharedpref(this);
		
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		
		// The watchers set up here refer to bCek, bBayar and bCari2, which addListenerButton
		// assigns next; this works because the watchers run only on later edits.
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
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The ID must be longer than six characters: "1234567" enables check, "123456"
				// disables everything. Any edit to the ID disables pay, so a changed ID needs a
				// fresh check.
				if (s.length()>6){
					etHppelanggan.setEnabled(true);
					bCek.setEnabled(true);
					bBayar.setEnabled(false);
					bCari2.setEnabled(true);
					String tmp=s.toString();
					// Each setText re-enters this watcher with the partly cleaned text, and the
					// nested calls finish the cleanup, so "+62 812-3456" ends as "08123456".
					if (tmp.contains(" ")){
						tmp=tmp.replace(" ", "");
						etIdpel.setText(tmp);
					}
					if (tmp.contains("+62")){
						tmp=tmp.replace("+62", "0");
						etIdpel.setText(tmp);
					}
					if (tmp.contains("-")){
						tmp=tmp.replace("-", "");
						etIdpel.setText(tmp);
					}
					if (tmp.contains("(") || tmp.contains(")")){
						tmp=tmp.replace("(", "");
						tmp=tmp.replace(")", "");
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
		etHppelanggan.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String tmp;
                // Same cleanup as the ID field, applied only past three characters and without
                // touching any button.
                if (s.length()>3){
                	tmp=s.toString();
                	if (tmp.contains(" ")){
						tmp=tmp.replace(" ", "");
						etHppelanggan.setText(tmp);
					}
					if (tmp.contains("+62")){
						tmp=tmp.replace("+62", "0");
						etHppelanggan.setText(tmp);
					}
					if (tmp.contains("-")){
						tmp=tmp.replace("-", "");
						etHppelanggan.setText(tmp);
					}
					if (tmp.contains("(") || tmp.contains(")")){
						tmp=tmp.replace("(", "");
						tmp=tmp.replace(")", "");
						etHppelanggan.setText(tmp);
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
		bCek.setEnabled(false);
		bBayar.setEnabled(false);
		bCari2.setEnabled(false);
		
		bCari.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Records which field the picked number goes into; contactPicked writes to etCari.
				etCari=etIdpel;
				pickContact(v);
			}
		});
		bCari2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etCari=etHppelanggan;
				pickContact(v);
			}
		});
		bCek.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				idpel=etIdpel.getText().toString()	;
				hppelanggan=etHppelanggan.getText().toString()	;
				// A non-empty phone gets a leading dot, giving e.g. "PASCA.OKE.<id>.<pin>.0812";
				// an empty phone adds nothing.
				hppelanggan=(!hppelanggan.isEmpty())?"."+hppelanggan:"";
				// The dialog value is reset to "-" first so the thread below waits for this
				// dialog's answer: "1" proceeds and "2" stops.
				p.setValueDialog("-");
				p.setYesNoDialog(Oketv.this, "Anda Yakin Melakukan Cek Okevision Dengan ID Pelanggan "+idpel+"?", "CEK", "BATAL", false);
				
                 new Thread(){
                 	public void run(){
	            		// Polls the dialog value on each pass; any value other than "1" or "2"
	            		// keeps the thread looping.
	            		while (true){
	            			p.setDelay(1);
	            			if (p.getValueDialog().equals("1")){
		            			// Sender and message are set to "-" before sending, so the match
		            			// below compares against whatever is stored after this point.
		            			ym.setReceivedFrom("-");
		            			ym.setReceivedMsg("-");
		            			th.open();
		            			// The history entry has the literal "pin" where the sent message
		            			// carries sp.getPin(), and it is logged with status "1".
		            			th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.OKE."+idpel+".pin"+hppelanggan,"1");
		            			ym.sendMessanges(server.getYmCenter(), "PASCA.OKE."+idpel+"."+sp.getPin()+hppelanggan, sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(),sp.getPin(),sp.getNama(),sp.getKode());
		            			th.close(); 
		            			runOnUiThread(new Runnable() {
									public void run() {
										p.setProgresdialog(Oketv.this,"", "Mohon tunggu");
									}
								});
		            			// wait up to 210 seconds for the server's reply
		            			timeout=0;
		            			while (true){
		            				timeout++;
		            				
		            				p.setDelay(1);
		            				// A reply counts once the server's sender string contains the
		            				// stored sender.
		            				if (server.getYmSender().contains(ym.getReceivedFrom())){
		            					p.stopProgresdialog();
		            					msg=ym.getReceivedMsg();
		            					// Replies containing "GAGAL" are logged with status "3",
		            					// clear the ID and show the message; other replies are
		            					// logged with status "2" and parsed.
		            					if (msg.contains("GAGAL")){
		            						th.open();
				                			th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), msg,"3");
				                			th.close(); 
				                			runOnUiThread(new Runnable() {
												public void run() {
													etIdpel.setText("");
													p.setDialog(Oketv.this, msg);
												}
											});
				                    		
				                    		break;
		            					}else{
				                    		th.open();
				                			th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), msg,"2");
				                			th.close(); 
				                			runOnUiThread(new Runnable() {
												public void run() {
													try {
													// Example: if temps[1] is "ID123.RP 50000, MODAL",
													// then "." is at index 5 and substring(2,5) gives
													// "123". "RP"+3 gives 9 and "MODAL"-2 gives 14, so
													// the amount is "50000". A reply without a second
													// piece, or one whose end index falls before its
													// start, throws and the raw message is shown
													// instead.
													temps=msg.split("/");
			                						tvTagihan.setText(temps[1].substring(2,temps[1].indexOf("."))+"/"+temps[1].substring(temps[1].indexOf("RP")+3,temps[1].indexOf("MODAL")-2)+"/ -");
			                						tvFee.setText(temps[1].substring(temps[1].indexOf("FEE")+4,temps[1].indexOf("FORMAT")-2));
			                						
			                						// Pay becomes usable only after a check reply parses
			                						// fully.
			                						bBayar.setEnabled(true);
													} catch (IndexOutOfBoundsException e) {
														etIdpel.setText("");
														p.setDialog(Oketv.this, msg);
													}
												}
											});
				                			
				                			break;
		            					}
		            				}
		            				// Gives up after 210 passes without a matching sender.
		            				if (timeout>=210){
	            						p.stopProgresdialog();
	            						runOnUiThread(new Runnable() {
											public void run() {
												p.setDialog(Oketv.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
											}
										});
			                			timeout=0;
	            						break;
	            					}
		            			}
			            		// The thread ends after a single send, whether the result was a
			            		// reply, a failure or a timeout.
			            		break;
	            			}else if (p.getValueDialog().equals("2")){
	            				break;
	            			}
	            		}
	            	}	
            	}.start();
			}
		});
		bBayar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				idpel=etIdpel.getText().toString()	;
				hppelanggan=etHppelanggan.getText().toString()	;
				hppelanggan=(!hppelanggan.isEmpty())?"."+hppelanggan:"";
				p.setValueDialog("-");
				p.setYesNoDialog(Oketv.this, "Anda Yakin Membayar Okevision Dengan ID Pelanggan "+idpel+"?", "BAYAR", "BATAL", false);
				
                 new Thread(){
                 	public void run(){
	            		while (true){
	            			p.setDelay(1);
	            			if (p.getValueDialog().equals("1")){
	            				th.open();
                    			// Logs the command, sends it and shows a toast. It then finishes
                    			// this screen, and Payment.pA if that is set, without waiting for
                    			// a reply.
                    			th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BYROKE."+idpel+".pin"+hppelanggan,"1");
                    			ym.sendMessanges(server.getYmCenter(), "PASCA.BYROKE."+idpel+"."+sp.getPin()+hppelanggan, sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(),sp.getPin(),sp.getNama(),sp.getKode());
                    			runOnUiThread(new Runnable() {
									public void run() {
										p.setToast(getBaseContext(), "Pembayaran Okevision "+idpel+" sedang diproses");
									}
								});
                    			th.close();
                    			if(Payment.pA!=null) Payment.pA.finish();
                    			finish();
                    			break;
	            			}else if (p.getValueDialog().equals("2")){
	            				break;
	            			}
	            		}
	            	}	
            	}.start();
			}
		});
	}
	
	public void pickContact(View v)
	   {
	      // Picking from phone-number rows means the returned URI names a single number row.
	      Intent intent = new Intent(Intent.ACTION_PICK,  
	         ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	      startActivityForResult(intent, RESULT_PICK_CONTACT);
	   }

	   @Override
	   protected void onActivityResult(int reqCode, int resultCode, Intent data)
	   {
	      // A cancelled or failed pick is only logged, and the target field stays unchanged.
	      if (resultCode == RESULT_OK)
	      {
	         switch (reqCode)
	         {
	            case (RESULT_PICK_CONTACT) :
	               contactPicked(data);
	               break;
	         }
	      }
	      else
	      { 
	            Log.e("MainActivity", "Failed to pick contact");
	      }
	   }

	private void contactPicked(Intent data)
	   {
	      // Reads the NUMBER column from the first row; any exception here is printed and the pick
	      // is dropped.
	      try{
	      Uri uri = data.getData();	      	  
	      Cursor cursor=getContentResolver().query(uri, null, null, null, null);
	      cursor.moveToFirst();
	      String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	      // setText fires the field's watcher, so a picked "+62 812-3456" is cleaned the same way
	      // as typed input.
	      etCari.setText(phoneNumber);
	      cursor.close();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	   }
}
