/*
 * Runs a top-up screen where the user types or picks a phone number, checks its leading four
 * digits against a prefix table loaded from the server, offers that provider's amounts in a
 * spinner, and on confirmation stores a history row and sends an order message. setHarga fills pr
 * on a worker thread. The text watcher reads pr to choose the provider and the spinner items, and
 * the buy button reads the spinner and the field. Dialog answers travel through p's dialog value,
 * which is reset to "-" and then polled by worker threads for "1" or "2".
 */
package id.co.melvono.javapay.pulsa;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import data.provider;
import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Gsm extends Activity {
	private provider pr;
	private Button bCari;
	private Button bBeli;
	private EditText etNomortujuan;
	private String tujuan;
	private tbHistory th;
	private int counter;
	private plugin p;
	private Sharedpref sp;
	private format f;
	private yahooMessenger ym;
	private String nomorTujuan;
	private String nominal;
	private Spinner sNominal;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gsm);
		
		ym = new yahooMessenger();
		ym.isLogin();
		
		f = new format();
		
		sp = new Sharedpref(Gsm.this);
		// Stamps both the active time and the timeout with the current time, then calls setCommit,
		// each time this screen is created.
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		
		p = new plugin();
		
		pr = new provider();
		
		th = new tbHistory(Gsm.this);
		
		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		
		sNominal = (Spinner) findViewById(R.id.s_nominal);
		// The spinner stays disabled until the text watcher accepts a number whose prefix is in
		// the table.
		sNominal.setEnabled(false);
		
		setHarga();
		
		addListenerButton();
		
		addListenerEditText();
	}
	
	private void setHarga(){
		// The progress dialog is shown before the thread starts and is stopped in both branches
		// below.
		p.setProgresdialog(Gsm.this, "", "mohon tunggu..");
		
		Thread t = new Thread(){
			public void run(){
				String hasil = 
						p.getURL("https://app.server.example/pulsa.php?h=pulsareg&k="+sp.getKode()
								);
				// "xxx" is the failure result of getURL. The dialog value is reset so the loop
				// below waits for a fresh answer, checking once per setDelay(1) until it reads
				// "1", and then the screen closes.
				if (hasil.equals("xxx")) {
					p.stopProgresdialog();
					p.setValueDialog("-");
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							p.setDialog(Gsm.this, "PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					do{
						p.setDelay(1);
						
					}while(!p.getValueDialog().equals("1"));
					
					Gsm.this.finish();
				}else{
					p.setDecode_json(hasil);
					// "jk" gives the number of provider entries, keyed "1" to "jk". Each entry
					// holds "k" (prefixes), "n" (name), "jnh" (amount count) and an object "h"
					// keyed "1" to "jnh". With jk=2, hlrGsm gets two rows {k, n}, and nominalGsm
					// gets two rows of amounts.
					int count = Integer.valueOf(p.getDecode_json("jk"));
					
					String hlrGsm[][] = new String[count][2];
					String nominalGsm [][]= new String [count][];
					for (int i = 1; i <= count; i++) {
						
						p.setDecode_json2(String.valueOf(i));
						
						hlrGsm[i-1][1] = p.getDecode_json2("n");
						hlrGsm[i-1][0] = p.getDecode_json2("k");
						
						// The nested "h" object is selected before the inner loop reads its items
						// through getDecode_json3.
						p.setDecode_json3("h");
						
						int countNominal = Integer.valueOf(p.getDecode_json2("jnh"));
						
						String nominal[] = new String[countNominal];
						
						for (int j = 1; j <= countNominal; j++) {
							nominal[j-1] = p.getDecode_json3(String.valueOf(j));
						}
						
						nominalGsm[i-1] = nominal;
					}
					
					// Both arrays are indexed in parallel by entry, so a prefix match at row i
					// also picks nominalGsm row i.
					pr.setHlrGsm(hlrGsm);
					pr.setNominalGsm(nominalGsm);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Views may only be touched on the UI thread. Setting the text runs
							// the watcher again now that pr holds the table.
							etNomortujuan.setText(tujuan);
						}
					});
			
					p.stopProgresdialog();

				}

			}
		};
		t.start();
	}

	private void addListenerButton(){
		bCari = (Button)findViewById(R.id.b_cari);
		bBeli = (Button)findViewById(R.id.b_beli);
		
		// Buy stays disabled until the watcher accepts the number.
		bBeli.setEnabled(false);
		
		bCari.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pickContact(arg0);
			}
		});
		
		bBeli.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				th.open();
				
				nomorTujuan = etNomortujuan.getText().toString();
				nominal = sNominal.getSelectedItem().toString();
				// Keeps only the text before the first dot, so each spinner item must contain one.
				// For example, "10.000" becomes "10", and messages show it again as
				// nominal+".000".
				nominal = nominal.substring(0,nominal.indexOf("."));
				// History is looked up by the key "amount.number". A counter of 1 gives the plain
				// question, any other value gives the repeat warning, and the counter is also put
				// into the order message.
				counter = th.getCounter(nominal+"."+nomorTujuan);
				
				// Reset before the dialog opens so the polling thread cannot act on an earlier
				// answer.
				p.setValueDialog("-");
				
				th.close();
				
				if(counter == 1){
					p.setYesNoDialog(Gsm.this,
							"Anda Yakin Membeli "+pr.getNamaProvider()+" "+nominal+".000 Untuk Nomor "+nomorTujuan+"?","BELI","BATAL",false);
				}else{
					p.setYesNoDialog(Gsm.this,
							"Transaksi "+pr.getNamaProvider()+" "+nominal+".000 Untuk Nomor "+nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?","BELI","BATAL",false);
				}
				
				Thread t = new Thread(){
					// Polls once per setDelay(1) until the dialog value is "1" (buy) or "2"
					// (cancel, nothing happens). On "1", history stores "10.2.<number>.pin" with
					// the literal word "pin", while the message sent carries the real PIN from sp,
					// for example "10.2.<number>.<pin>".
					public void run(){
						do{
							p.setDelay(1);
							if(p.getValueDialog().equals("1")){
								th.open();
								
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss")
										, nominal+"."+counter+"."+nomorTujuan+".pin", "1");
								
								ym.sendMessanges(server.getYmCenter(), nominal+"."+counter+"."+nomorTujuan+"."+sp.getPin(),
										sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(),
										sp.getNama(), sp.getKode());
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										p.setToast(getBaseContext(), "Transaksi "+pr.getNamaProvider()+" "+nominal+".000 "+nomorTujuan+" sedang diproses");
									}
								});
								
								th.close();
								
								// Closing the screen and breaking ends the polling loop.
								Gsm.this.finish();
								break;
							}else if(p.getValueDialog().equals("2")){
								break;
							}
						}while(true);
					}
				};t.start();
			}
		});
		
	}
	
	public void addListenerEditText(){
		
		 etNomortujuan.addTextChangedListener(new TextWatcher() {

		       @Override
		       public void afterTextChanged(Editable arg0) {
		           // Detaching the watcher stops the setText calls below from re-entering
		           // afterTextChanged. It is attached again at the end of the method.
		           etNomortujuan.removeTextChangedListener(this);
		           
		           // More than nine characters, counted before cleanup, is taken as a possibly
		           // complete number.
		           if(arg0.length()>9){
		        	   
		        	   bBeli.setEnabled(true);
		        	   sNominal.setEnabled(true);
		        	   
		        	   String hlrGsm[][] = pr.getHlrGsm();
		        	   String num = arg0.toString();
		               //remove spaces from the string
		        	   if (num.contains(" ")) {
		                     num = num.replace(" ", "");
		                     etNomortujuan.setText(num);
		               }
		        	   
		        	   if (num.contains("+62")) {
		        		   // For example, "+62812…" becomes "0812…". Only numbers that start with
		        		   // "0" after cleanup go on to the prefix check.
		        		   num = num.replace("+62", "0");
		                     etNomortujuan.setText(num);
		           	   }
		           
		           	   if (num.contains("-")) {
		        		   num = num.replace("-", "");
		                    etNomortujuan.setText(num);
		           	   }
		           	   
		        	   if (num.contains("(") || num.contains(")")) {
		        		   num = num.replace("(", "");
		        		   num = num.replace(")", "");
		                    etNomortujuan.setText(num);
		           	   }
		        	   
		        	   if(num.substring(0,1).equals("0")){
				        	   // Uses the first four characters as the prefix, such as "0812", and
				        	   // checks it with contains against each row's prefix list in column
				        	   // 0. The first matching row sets the provider name and the spinner
				        	   // items.
				        	   String hlr = num.substring(0,4);
				        	   
				        	   pr.setStatusHlr(false);
				        	   
				        	   for (int i = 0; i < hlrGsm.length; i++) {
				        		   if (hlrGsm[i][0].contains(hlr)) {
				        			   pr.setStatusHlr(true);
				        			   pr.setNamaProvider(pr.getHlrGsm()[i][1]);
				        			   addItemsOnSpinnerNominal(pr.getNominalGsm()[i]);
				        			   break;
				        		   }
				        	   }
		        	   
		        	   	   // No row matched, so the number is rejected as CDMA and cleared.
		        	   	   // Because the watcher is detached, clearing it does not fire the
		        	   	   // watcher.
		        	   	   if(!pr.getStatusHlr()){
		        	   		   bBeli.setEnabled(false);
		        	   		   sNominal.setEnabled(false);
		        	   		   addItemsOnSpinnerNominal(pr.getHlrNone());
				        		   p.setDialog(Gsm.this ,hlr+" adalah CDMA, silahkan pilih menu CDMA");
				        		   etNomortujuan.setText("");
				        		   bBeli.setEnabled(false);
			        		       sNominal.setEnabled(false);
				        	   }
		        	   	}else{
		        	   		// A number not starting with "0" after cleanup is reported as a bad
		        	   		// format and cleared.
		        	   		p.setDialog(Gsm.this ,num+", Format nomor salah");
		        	   		etNomortujuan.setText("");
			        		bBeli.setEnabled(false);
		        		    sNominal.setEnabled(false);
		        	   	}
		           }else{
		        	   bBeli.setEnabled(false);
		        	   sNominal.setEnabled(false);
		        	   // Short input disables buying and fills the spinner with the items from
		        	   // getHlrNone.
		        	   addItemsOnSpinnerNominal(pr.getHlrNone());
		           }

		           etNomortujuan.addTextChangedListener(this);
		       }

		       @Override
		       public void beforeTextChanged(CharSequence s, int start,
		               int count, int after) {

		       }

		       @Override
		       public void onTextChanged(CharSequence s, int start, int before,
		               int count) {

		       }
		   });
		
	
	}
	
	public void addItemsOnSpinnerNominal(String nominal[]) {

  	  
  	  // A new adapter replaces the spinner's items on each call.
  	  ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                  android.R.layout.simple_spinner_item, nominal);
  	  dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  	  sNominal.setAdapter(dataAdapter);
	}
	
	/**
	 * Request code that onActivityResult matches to route the picker's result.
	 */
	private static final int RESULT_PICK_CONTACT =85500;

    public void pickContact(View v)
    {
       // Picking from phone data rows returns a URI for one phone row, whose NUMBER column is read
       // in contactPicked.
       Intent contactPickerIntent = new Intent(
               Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
       startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      // A cancelled or failed pick is only logged, and the field keeps its text.
      if (resultCode == RESULT_OK)
      {
        switch (requestCode)
        {
        case RESULT_PICK_CONTACT:
            contactPicked(data);
          break;
        }
      }
      else
      {
         Log.e("MainActivity", "Failed to pick contact");
      }
    }
    
    /**
     * Query the Uri and read contact details. Handle the picked contact data.
     */
    private void contactPicked(Intent data) {
    	
    	try {
    		Uri uri = data.getData();
    		
            // Only the first row is read. Any exception is printed and leaves the field unchanged.
            // Setting the text runs the watcher, which cleans and checks the number.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            
            int number = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
           
            String nomorhp = cursor.getString(number);
            cursor.close();

            etNomortujuan.setText(nomorhp);
            
    	} catch (Exception e) {
    	   e.printStackTrace();
        }
    }
}
