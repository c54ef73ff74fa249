/*
 * Screen for buying an Axis BlackBerry package for a phone number. On start, a background thread
 * fetches the product list and allowed number prefixes from the report server and fills the
 * spinner with product names. The number field is normalised as the user types, with "+62"
 * becoming "0" and dashes removed, and it must start with an allowed prefix. Pressing buy asks for
 * confirmation. A polling thread then waits on the dialog value; on "1" it records the purchase in
 * history, sends the order message and closes the screen.
 */
package id.co.melvono.javapay.paketbb;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import data.provider;
import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Axisb extends Activity {

	/**
	 * This request code ties the contact-picker result back to onActivityResult.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	private EditText etNomortujuan;
	private Button bCari, bBeli;
	private Spinner sProvider;
	private format formatter;
	private plugin pluginHelper;
	private provider providerData;
	private TextView tvProvider;
	private Sharedpref sp;
	private String produk;
	/**
	 * Records the latest spinner position; it is set in onCreate and updated by the spinner
	 * listener.
	 */
	private int temp, timeout=0, pos, counter;
	
	private String nomorTujuan;
	private String nominal;
	private String msg;
	private tbHistory historyDb;
	private yahooMessenger messenger;
	private String tujuan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_net);
		messenger = new yahooMessenger();
		// Runs the network fetch off the UI thread, and every view change goes back through
		// runOnUiThread.
		messenger.isLogin();
		
		formatter = new format();
		pluginHelper = new plugin();
		providerData = new provider();
		historyDb = new tbHistory(this);
		
		sp = new Sharedpref(this);
		sp.setActive_time(formatter.getNown());
		sp.setTimeouts(formatter.getNown());
		sp.setCommit();
				
		etNomortujuan = (EditText)findViewById(R.id.et_nomortujuan);
		sProvider = (Spinner) findViewById(R.id.s_provider);
		tvProvider = (TextView) findViewById(R.id.tv_provider);
		tvProvider.setText("Paket");
		
		setHarga();
		
		temp = sProvider.getSelectedItemPosition();
		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();
	}
	
	private void setHarga(){

		pluginHelper.setProgresdialog(this,"","mohon tunggu..");
		
		new Thread() {
			public void run() {
				String hasil = pluginHelper.getURL("https://report.example/pulsa.php?h=bbaxis&k="+sp.getKode());
				
				// A reply of "xxx" is treated as a failed connection. The thread shows a network
				// dialog, polls until the dialog value becomes "1", then closes the screen.
				if(hasil.equals("xxx")){
					pluginHelper.stopProgresdialog();
					// This resets the value before the dialog is shown, so an earlier "1" cannot
					// end the wait at once.
					pluginHelper.setValueDialog("-");
					
					runOnUiThread(new Runnable(){
						public void run() {
							pluginHelper.setDialog(Axisb.this, "PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					
					do{
						pluginHelper.setDelay(1);
					}while(!pluginHelper.getValueDialog().equals("1"));
					finish();
				} else {
					// The decoder keeps state, so setDecode_json must come before getDecode_json
					// and setDecode_json2. "jk" is the number of entries, which are keyed "1" up
					// to that count.
					pluginHelper.setDecode_json(hasil);
								
					int count = Integer.valueOf(pluginHelper.getDecode_json("jk"));
					// Row 0 holds display names ("n") and row 1 the matching product codes ("k")
					// at the same index. With jk=2, entry "1" fills index 0 and entry "2" fills
					// index 1.
					String[][] arr = new String[2][count];
										
					for(int i=1;i<=count;i++){
						pluginHelper.setDecode_json2(String.valueOf(i));
						
						arr[0][i-1] = pluginHelper.getDecode_json2("n");
						arr[1][i-1] = pluginHelper.getDecode_json2("k");
					}
					
					// "l" is a comma-separated prefix list, which the text watcher later checks
					// against.
					providerData.setHlr(new String[]{pluginHelper.getDecode_json("l")});
					providerData.setProviderAxisbb(arr);
					
					runOnUiThread(new Runnable(){
						public void run() {
							 addItemsOnSpinner(providerData.getProviderAxisbb()[0], sProvider);
							 sProvider.setSelection(pos);
							 etNomortujuan.setText(tujuan);
						}
					});
					
					pluginHelper.stopProgresdialog();
				}
			}
		}.start();
	}
	
	private void addListenerButton(){
		bCari = (Button) findViewById(R.id.b_cari);
		bBeli = (Button) findViewById(R.id.b_beli);
		// The button stays disabled until the watcher sees more than six characters with an
		// allowed prefix.
		bBeli.setEnabled(false);
		
		bCari.setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View view) {
				pickContact(view);
			  }
		});
		
		bBeli.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				historyDb.open();
				
				nomorTujuan = etNomortujuan.getText().toString();
				produk = sProvider.getSelectedItem().toString();
				// The product code is taken at the spinner position, which works because spinner
				// names and codes share the same index in the two rows.
				nominal = providerData.getProviderAxisbb()[1][sProvider.getSelectedItemPosition()];
				// getCounter is keyed by code and number. A counter of 1 gets the normal prompt;
				// any other value gets the "already bought before" prompt.
				counter = historyDb.getCounter(nominal+"."+nomorTujuan);
				
				// This clears the dialog result so the polling thread below only reacts to this
				// confirmation.
				pluginHelper.setValueDialog("-");
				
				historyDb.close();
				
				if(counter==1){
					pluginHelper.setYesNoDialog(Axisb.this,
							"Anda Yakin Membeli Paket BlackBerry "+produk+" Ke "+nomorTujuan+"?", "BELI", "BATAL", false);
				} else {
					pluginHelper.setYesNoDialog(Axisb.this,
							"Transaksi Paket BlackBerry "+produk+" Ke "+nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL", false);
				}
								
				new Thread(){
					public void run(){
						
						// Polls the dialog value once per setDelay(1). "1" means buy and "2" means
						// cancel; any other value keeps the loop waiting.
						do{
							
							pluginHelper.setDelay(1);
							if(pluginHelper.getValueDialog().equals("1")){
								
								historyDb.open();
								
								// The history entry uses the literal text "pin" where the message
								// carries the real PIN. For code BB1, counter 2 and number N,
								// history stores "BB1.2.N.pin" and the message is "BB1.2.N.<pin>".
								historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+counter+"."+nomorTujuan+".pin", "1");
								messenger.sendMessanges(server.getYmCenter(),
										nominal+"."+counter+"."+nomorTujuan+"."+sp.getPin(),
										sp.getImei(),sp.getTipe(),sp.getUsername(), sp.getPassword(),
										sp.getPin(),sp.getNama(),sp.getKode());
								
								runOnUiThread(new Runnable(){
									public void run() {
										pluginHelper.setToast(getBaseContext(), "Transaksi "+nominal+" "+nomorTujuan+" sedang diproses");
									}
								});
								
								historyDb.close();
								// Calls finish on Bb.vI as well as on this screen once the order
								// has been sent.
								Bb.vI.finish();
								finish();
								break;
							} else if(pluginHelper.getValueDialog().equals("2")){
								break;
							}
						}while(true);
					}
				}.start();
			}
		});
	}
	
	public void addListenerSpinner(){
		sProvider.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
								
				// Only updates temp; it does not change the button state or the number.
				if(temp!=sProvider.getSelectedItemPosition()){
					temp = sProvider.getSelectedItemPosition();
				} 
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}
	
	public void addListenerEdittext(){
		etNomortujuan.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// The listener is detached while the text is rewritten, so setText does not call
				// it again. It is attached again at the end.
				etNomortujuan.removeTextChangedListener(this);
				if (s.length() > 6) {
					bBeli.setEnabled(true);
					String nomor = s.toString();
					
					// "+62 " is checked before "+62", so the space after the country code is
					// removed too.
					if(nomor.contains("+62 ")){
						nomor = nomor.replace("+62 ", "0");
						etNomortujuan.setText(nomor);
					} else if(nomor.contains("+62")){
						nomor = nomor.replace("+62", "0");
						
						etNomortujuan.setText(nomor);
					}
					
					if(nomor.contains("-")){
						nomor = nomor.replace("-", "");
						
						etNomortujuan.setText(nomor);
					}
					
					String[] strs = providerData.getHlr()[0].split(",");
					// The prefix length comes from the first entry in the list. With the list
					// "0838,0831" and number "08311234", awal is "0831", which is found in the
					// list, so the number is accepted.
					String awal = nomor.substring(0,Math.min(nomor.length(), strs[0].length()));
					
					if(!providerData.getHlr()[0].contains(awal)){
						pluginHelper.setDialog(Axisb.this,"Awalan "+awal+" tidak dapat diisi Paket BB Axis");
						// Clearing the field and disabling buy forces the user to enter a
						// different number.
						etNomortujuan.setText("");
						bBeli.setEnabled(false);
					}
						
				} else {
					bBeli.setEnabled(false);
				}
				etNomortujuan.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	}
	public void addItemsOnSpinner(String[] items, Spinner spin) {

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(dataAdapter);
	}
	
	public void pickContact(View v)
	{
	    Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
	    startActivityForResult(pickContactIntent, RESULT_PICK_CONTACT);

	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Check which request it is that we're responding to
            if(requestCode == RESULT_PICK_CONTACT){
            	// Only a successful pick with this request code is handled; any other result is
            	// just logged.
            	contactPicked(data);
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
            return;
        }
    }

    /**
     * Query the Uri and read contact details. Handle the picked contact data.
     */
    private void contactPicked(Intent data) {
        try {
        	// Get the URI that points to the selected contact
        	Uri contactUri = data.getData();
        	        
        	// The picked URI points at one phone-data row, so the first row of the cursor holds
        	// the NUMBER column.
        	Cursor cursor = getContentResolver()
        			
        	  .query(contactUri, null, null, null, null);
        	  cursor.moveToFirst();
        	  
        	// Retrieve the phone number from the NUMBER column
        	int column = cursor.getColumnIndex(Phone.NUMBER);
        	String number = cursor.getString(column);
        	cursor.close();
        	
        	// setText fires the text watcher, so a picked "+62 ..." number is normalised and its
        	// prefix checked the same way as typed input.
        	etNomortujuan.setText(number);
        	
        } catch (Exception e) {
        	
        	// Any failure, such as a missing URI or cursor, is printed and leaves the field
        	// unchanged.
        	e.printStackTrace();
        }
    }

}
