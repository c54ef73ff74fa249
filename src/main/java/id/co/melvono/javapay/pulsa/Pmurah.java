/*
 * Screen for buying discounted phone credit. A background thread fetches a price list, unpacks it
 * into provider names, provider codes, prefix lists and per-provider nominal lists, stores them in
 * pr, and fills the provider spinner on the UI thread. Choosing a provider fills the nominal
 * spinner. Typing or picking a number normalizes it and checks its leading digits against that
 * provider's prefix list, and the buy button is enabled only for numbers longer than six
 * characters. Buying shows a confirmation dialog, and a polling thread waits for its answer before
 * recording history, sending the order and closing.
 */
package id.co.melvono.javapay.pulsa;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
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

public class Pmurah extends Activity{
	private provider pr;
	private plugin p;
	private format f;
	private Sharedpref sp;
	private Spinner sProvider,sNominal;
	private Button bCari,bBeli;
	private tbHistory th;
	/**
	 * pos and pos2 are the initial selections for the provider and nominal spinners; nothing here
	 * assigns them, so they stay 0 and the first entry is chosen.
	 */
	private int timeout = 0,counter,pos2,pos;
	private yahooMessenger ym;
	private EditText etNomortujuan;
	private String getUrl,tujuan,nomorTujuan,nominal,nom;
	private String msg;
	
	/**
	 * Request code passed to the contact picker and matched again in onActivityResult.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		setContentView(R.layout.activity_pmurah);
		ym = new yahooMessenger();
		ym.isLogin();
		
		f = new format();

		sp = new Sharedpref(this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		
		p = new plugin();
		pr = new provider();
		th = new tbHistory(this);
		
		etNomortujuan = (EditText)findViewById(R.id.et_nomortujuan);
		sNominal = (Spinner)findViewById(R.id.s_nominal);
		sProvider = (Spinner)findViewById(R.id.s_provider);
		
		
		// setHarga returns at once because its work runs on a thread, so the listeners below are
		// attached before any data arrives. The text watcher uses bBeli, which is only looked up
		// in addListenerButton; this holds because the watcher fires only on later edits.
		setHarga();
		addListenerEdittext();
		addListenerSpinner();
		addListenerButton();
		
	}
	private void setHarga(){
		p.setProgresdialog(this, "", "mohon tunggu..");
		new Thread() {
			@Override
			public void run() {
				getUrl = p.getURLs("https://reseller.example/pulsa.php?h=pulsamurah&k="+sp.getKode(),Pmurah.this);
				// The literal "xxx" takes the failure branch. The dialog value is reset to "-"
				// first, so the wait loop below cannot end on an earlier answer. The loop ends
				// only when the value becomes "1".
				if(getUrl.equals("xxx")){
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable(){
						public void run() {
							p.setDialog(Pmurah.this, "PERIKASA KONEKSI JARINGAN ANDA");
						}
						
					});
					
					// wait until the dialog is confirmed, then close
					do{
						p.setDelay(1);
					}while(!p.getValueDialog().equals("1"));
					finish();
					
				}else{
					p.setDecode_json(getUrl);
					// The literal "TIDAK ADA KONEKSI INTERNET" is shown as a dialog. Any other
					// response is read with key "jk" as the provider count.
					if(!getUrl.equals("TIDAK ADA KONEKSI INTERNET")){
						int jkp = Integer.valueOf(p.getDecode_json("jk"));
						// Row 0 holds the names shown in the spinner, and row 1 holds the codes
						// prepended to the nominal at purchase. Keys are 1-based and slots are
						// 0-based: with jk = 2, keys "1" and "2" fill indices 0 and 1.
						String[][] provider =new String[2][jkp];
						String[] hlr=new String[jkp];
						String[][] nominal =new String[jkp][];
						for(int i=1;i<=jkp;i++){
							p.setDecode_json2(String.valueOf(i));
							provider[0][i-1] = p.getDecode_json2("n");
							provider[1][i-1] = p.getDecode_json2("k");
							hlr[i-1] = p.getDecode_json2("hl");
							p.setDecode_json3("h");
							// "jnh" gives the number of nominal entries, read by keys "1" to "jnh"
							// from the "h" part of the current provider.
							int nk = Integer.valueOf(p.getDecode_json2("jnh"));
							String[] nh =new String[nk];
							for(int j=1;j<=nk;j++){
								nh[j-1] = p.getDecode_json3(String.valueOf(j));
							}
							nominal[i-1] = nh;
						}
						// One spinner position indexes the same provider in hlr, in both provider
						// rows and in the nominal lists, so all four arrays must keep the same
						// order.
						pr.setHlr(hlr);
						pr.setProviderPmurah(provider);
						pr.setNominalPmurah(nominal);
						runOnUiThread(new Runnable(){
							public void run() {
								// Views may only change on the UI thread. Setting this adapter
								// makes the provider spinner select an item, which fills the
								// nominal spinner through addListenerSpinner.
								addItemsOnSpinner(pr.getProviderPmurah()[0],sProvider);
								sProvider.setSelection(pos);
								etNomortujuan.setText(tujuan);
							}
							
						});
						p.stopProgresdialog();
					
					}else{
						p.stopProgresdialog();
						runOnUiThread(new Runnable(){
							public void run() {
								p.setDialog(Pmurah.this, getUrl);
							}
							
						});
					}
				}
			}	
			
		}.start();
	}
	private void addListenerButton(){
		bCari = (Button)findViewById(R.id.b_cari);
		bBeli = (Button)findViewById(R.id.b_beli);
		// Stays disabled until the text watcher accepts a number of more than six characters.
		bBeli.setEnabled(false);
		
		bCari.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				pickContact(v);
			}
		});
		
		bBeli.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				th.open();
				nomorTujuan = etNomortujuan.getText().toString();
				nom = sNominal.getSelectedItem().toString();
				// The nominal is the item text before its first '.', so "10.000" gives "10". An
				// item with no '.' makes indexOf return -1 and substring throw.
				nominal = nom.substring(0,nom.indexOf("."));
				
				// The counter looked up for "nominal.number" is sent with the order, and it picks
				// the dialog wording below: 1 gives the plain question, anything else the
				// repeat-purchase warning.
				counter = th.getCounter(nominal+"."+nomorTujuan);
				// Resets the answer so the polling thread cannot act on a previous dialog's
				// result.
				p.setValueDialog("-");
				th.close();
				if(counter==1){
					p.setYesNoDialog(Pmurah.this, "Anda Yakin Membeli Pulsa Murah "+sProvider.getSelectedItem().toString()+" "+nominal+".000 Untuk Nomor "+nomorTujuan+"?", "BELI", "BATAL", false);	
				}else{
					p.setYesNoDialog(Pmurah.this,"Transaksi Pulsa Murah "+sProvider.getSelectedItem().toString()+" "+nominal+".000 Untuk Nomor "+nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL", false);	
				}
				
				
				new Thread() {
					public void run() {
						// poll the dialog answer: "1" buys, "2" cancels
						while (true){
							p.setDelay(1);
							if (p.getValueDialog().equals("1")) {
								th.open();
								// The provider code is prepended to the nominal: code "A" with
								// nominal "10" gives "A10", and the message becomes
								// "A10.1.0812345678." followed by the pin. The history row stores
								// the literal ".pin" in place of the pin.
								nominal = pr.getProviderPmurah()[1][sProvider.getSelectedItemPosition()]+nominal;
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),nominal+"."+counter+"."+nomorTujuan+".pin","1");
								ym.sendMessanges(server.getYmCenter(), nominal+"."+counter+"."+nomorTujuan+"."+sp.getPin(),sp.getImei(),sp.getTipe(),sp.getUsername(), sp.getPassword(),sp.getPin(),sp.getNama(),sp.getKode());
								runOnUiThread(new Runnable() {
									public void run() {
										p.setToast(getBaseContext(), "Transaksi "+sProvider.getSelectedItem().toString()+" "+nom+nomorTujuan+" sedang diproses");
									}
																
								});
								
								th.close();
								// The activity closes after one order, so the overwritten nominal
								// field is never reused.
								finish();
								break;
							} else if (p.getValueDialog().equals("2")) {
								break; 
							}
						}
					}
				}.start();
							
			}
		});	
	}
	
	
	public void addListenerEdittext() {
		/* Menentukan HLR dan Operator */
		etNomortujuan.addTextChangedListener(new TextWatcher() {
		 public void afterTextChanged(Editable s) {
			 // The watcher removes itself so the setText calls below do not call it again
			 // recursively. It is added back at the end.
			 etNomortujuan.removeTextChangedListener(this);
			 
			 if(s.length()>6){
				 int prefixLength;
				 String hlr;
				bBeli.setEnabled(true);
				String str =  s.toString();
	                // Clean-up runs in a fixed order: spaces, then "+62" to "0", then dashes. For
	                // example, "+62 812-3456" becomes "08123456".
	                if (str.contains(" ")) {
	                    str = str.replace(" ", "");
	                    etNomortujuan.setText(str);
	                }
	                if (str.contains("+62")) {
	                    str = str.replace("+62", "0");
	                    etNomortujuan.setText(str);
	                }
	                if (str.contains("-")) {
	                    str = str.replace("-", "");
	                    etNomortujuan.setText(str);
	                }
	                /*Menentukan Provider berdasarkan val*/
	                hlr = pr.getHlr()[sProvider.getSelectedItemPosition()];
	                String[] getHl;
	                
                    // The length of the first comma-separated prefix sets how many leading digits
                    // are compared. For hlr "0812,0813", the number "08123456" is cut to "0812",
                    // which the list contains, so it passes.
                    getHl = hlr.split(",");
                    prefixLength = getHl[0].length();                
                    str = str.substring(0,Math.min(str.length(),prefixLength));
                    
                    if(hlr.contains(str)){
                    	
                    }else{
                    	// A mismatch clears the field, which runs this watcher again with empty
                    	// text, and disables buying.
                    	p.setDialog(Pmurah.this, "Awalan "+str+" tidak dapat diisi "+sProvider.getSelectedItem().toString());
	                	etNomortujuan.setText("");
	                	bBeli.setEnabled(false);
                    }
                    
			 }else{
				 bBeli.setEnabled(false);
			 }
			 etNomortujuan.addTextChangedListener(this); 

		 }
		 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
		});
		/* Menentukan HLR dan Operator */
	}
	public void addListenerSpinner(){
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position,
					long id) {
				// Providers with an empty name are skipped, leaving the nominal spinner and the
				// number unchanged.
				if(!parent.getSelectedItem().toString().equals("")){
					addItemsOnSpinner(pr.getNominalPmurah()[position],sNominal);
					
					// Refilling the adapter drops the previous nominal choice and goes back to
					// position pos2.
					sNominal.setSelection(pos2);
					String str = etNomortujuan.getText().toString();
					// Re-checks an already typed number against the newly chosen provider. Here
					// str has at least seven characters, so prefixes of up to seven characters fit
					// without Math.min.
					if(str.length()>6){
						 int prefixLength;
						 String hlr;
			                /*Menentukan Provider berdasarkan val*/
			                hlr = pr.getHlr()[sProvider.getSelectedItemPosition()];
			                String[] getHl;
			                
		                    getHl = hlr.split(",");
		                    prefixLength = getHl[0].length();                
		                    str = str.substring(0,prefixLength);
		                    
		                    if(hlr.contains(str)){
		                    	
		                    }else{
		                    	p.setDialog(Pmurah.this, "Awalan "+str+" tidak dapat diisi "+sProvider.getSelectedItem().toString());
			                	etNomortujuan.setText("");
			                	bBeli.setEnabled(false);
		                    }
					}
				
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	public void addItemsOnSpinner(String[] items,Spinner s) {
		
		// A new adapter replaces the spinner's items and resets its selection.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(dataAdapter);
	}
	public void pickContact(View v)
	{
		// The picker lists phone-number rows, so the returned URI points at one number rather than
		// a whole contact.
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}

	protected void onActivityResult(int requestCode, int resultCode,Intent data){
		// A cancelled or failed pick only logs. A successful result with another request code is
		// ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_PICK_CONTACT:
				contactPicked(data);
				break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
			return;
		}
	}

	private void contactPicked(Intent data) {
		try {
			Uri contactData = data.getData();
			// Only the first row's NUMBER column is read. Setting the text runs the watcher, which
			// normalizes and checks the number. Any exception, such as a null cursor, is printed
			// and leaves the field unchanged.
			Cursor c = getContentResolver().query(contactData, null, null, null,
					null);
			c.moveToFirst();

			int column = c
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			String nomor = c.getString(column);
			c.close();
			
			etNomortujuan.setText(nomor);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
