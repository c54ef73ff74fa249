/*
 * Runs a screen for checking and paying water bills. On start it fetches the provider list over
 * HTTP on a background thread and fills the spinner from it. The check and pay buttons each open a
 * yes/no dialog and start a thread that waits for the dialog answer, logs the request to the
 * history table, sends a dotted command through the messenger, then polls once per tick for the
 * server's reply and adds each reply to the bill text view. The fields idpel, kode, hppelanggan
 * and msg carry values from a click handler into its thread and that thread's UI runnables.
 */
package id.co.melvono.javapay.payment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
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

public class Pdam extends Activity {

	/**
	 * etCari is the field the contact picker writes into; each search button points it at etIdpel
	 * or etHppelanggan just before the picker opens.
	 */
	private EditText etIdpel,etHppelanggan,etCari;
	private TextView tvTagihan,tvFee,tv_risicek;
	private Spinner sProvider;
	private Button bBayar,bCek,bCari,bCari2;
	private plugin pluginHelper;
	private yahooMessenger messenger;
	private provider providerList;
	private tbHistory historyDb;
	private format formatter;
	private Sharedpref sharedPrefs;
	private String[] temps;
	/**
	 * These are captured on the UI thread at click time and read later by the worker thread;
	 * hppelanggan holds either "" or "." plus the number, so it can be appended to the command
	 * string as is.
	 */
	private String idpel,kode,msg,hppelanggan;
	/**
	 * Counts one-second polling ticks in the check flow; 210 ticks ends the wait.
	 */
	private int timeout = 0;
	/**
	 * Request code that onActivityResult matches to route the picker result to contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdam);
		messenger = new yahooMessenger();
		messenger.isLogin();
		formatter = new format();
		pluginHelper = new plugin();
		providerList = new provider();
		historyDb = new tbHistory(Pdam.this);
		sharedPrefs = new Sharedpref(Pdam.this);
		// Both the active time and the timeout mark are stamped with the current time and
		// committed before the screen is used.
		sharedPrefs.setActive_time(formatter.getNown());
		sharedPrefs.setTimeouts(formatter.getNown());
		sharedPrefs.setCommit();
		// setHarga runs before sProvider is assigned, but its spinner update is posted to the UI
		// thread and so runs only after onCreate returns.
		setHarga();
		addListenerSpinner();
		addListenerEditText();
		addListenerButton();
	}
	
private void addListenerSpinner(){
		
		sProvider = (Spinner) findViewById(R.id.s_provider);
		sProvider.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			// Row 0 of the provider table holds the check codes. PDAMPLB takes a free-text ID, and
			// every other code takes digits. The field is cleared only when leaving text mode, so
			// an ID survives a switch between two numeric providers.
			if(providerList.getProviderPdam()[0][arg0.getSelectedItemPosition()].equals("PDAMPLB")){
					etIdpel.setText("");
				   etIdpel.setInputType(InputType.TYPE_CLASS_TEXT);
			}
				else{
					if(etIdpel.getInputType()==InputType.TYPE_CLASS_TEXT){
					   etIdpel.setText("");
					   etIdpel.setInputType(InputType.TYPE_CLASS_NUMBER);
					}
				}
			}
		});
	}
	
	private void setHarga(){
		pluginHelper.setProgresdialog(this, "", "mohon tunggu..");
		
		Thread thread = new Thread() {
			
			 
			@Override
			public void run() {
				// getURL returns "xxx" when no list came back.
				String produk = pluginHelper.getURL("https://jm.service.example/pulsa.php?h=pdam&k="+sharedPrefs.getKode());
				if (produk.equals("xxx")) {	// no list came: say so and close (parsing it below would crash)
					runOnUiThread(new Runnable() { public void run() { pluginHelper.setToast(getBaseContext(), "PERIKSA KONEKSI JARINGAN ANDA"); } });
					pluginHelper.stopProgresdialog(); finish(); return;
				}
				pluginHelper.setDecode_json(produk);
				// "jk" gives the entry count, and each entry is keyed by its 1-based index. For
				// example, jk=3 reads entries "1", "2" and "3" into columns 0 to 2.
				int jumlah = Integer.valueOf(pluginHelper.getDecode_json("jk"));
				// Row 0 gets the check code (k), row 1 the display name (n) and row 2 the payment
				// code (b). The spinner shows row 1, so a spinner position indexes the same column
				// in rows 0 and 2.
				String[][] data = new String[3][jumlah];
				int j;
				for(j=1;j<=jumlah;j++){
			    pluginHelper.setDecode_json2(String.valueOf(j));
				data[0][j-1] = pluginHelper.getDecode_json2("k");
				data[1][j-1] = pluginHelper.getDecode_json2("n");
				data[2][j-1] = pluginHelper.getDecode_json2("b");
				}
				providerList.setProviderPdam(data);
				
				// The adapter must be set on the UI thread, so it is posted from the worker
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						addItemsOnSpinner(providerList.getProviderPdam()[1], sProvider);
					}
				});
				pluginHelper.stopProgresdialog();
			}
		};thread.start();	
	}
	
	private void addListenerEditText(){
		etIdpel = (EditText) findViewById(R.id.et_idpel);
		etHppelanggan = (EditText) findViewById(R.id.et_hppelanggan);
		tvTagihan = (TextView) findViewById(R.id.tv_tagihan);
		tvFee = (TextView) findViewById(R.id.tv_fee);
		tv_risicek = (TextView) findViewById(R.id.tv_risicek);
		etHppelanggan.setEnabled(false);
		etIdpel.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// More than 3 characters enables checking and the phone field. Pay is disabled on
				// every edit, so a changed ID needs a new check first.
				if(s.length()>3){
					etHppelanggan.setEnabled(true);
					bCek.setEnabled(true);
					bBayar.setEnabled(false);
					bCari2.setEnabled(true);
					String value = s.toString();
					// Each setText fires this watcher again on the partly cleaned text, and it
					// stops once nothing is left to strip. For example, "+62 812-34" becomes
					// "+6281234" after spaces go, "081234" once "+62" becomes "0", and the dash
					// step removes nothing more.
					if(value.contains(" ")){
						value = value.replace(" ", "");
						etIdpel.setText(value);
					}
					if(value.contains("+62")){
						value = value.replace("+62", "0");
						etIdpel.setText(value);
					}
					if(value.contains("-")){
						value = value.replace("-", "");
						etIdpel.setText(value);
					}if(value.contains("(")||value.contains(")")){
						value=value.replace("(", "");
						value=value.replace(")", "");
						etIdpel.setText(value);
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This applies the same cleanup as the ID field, but it never changes any button
				// state.
				if(s.length()>3){
					String value = s.toString();
					if(value.contains(" ")){
						value = value.replace(" ", "");
						etHppelanggan.setText(value);
					}
					if(value.contains("+62")){
						value = value.replace("+62", "0");
						etHppelanggan.setText(value);
					}
					if(value.contains("-")){
						value = value.replace("-", "");
						etHppelanggan.setText(value);
					}if(value.contains("(")||value.contains(")")){
						value=value.replace("(", "");
						value=value.replace(")", "");
						etHppelanggan.setText(value);
					}
				}
			}
		});
	}
	
private void addListenerButton(){
		
		bBayar = (Button) findViewById(R.id.b_bayar);
		bCek = (Button) findViewById(R.id.b_cek);
		bCari = (Button) findViewById(R.id.b_cari);
		bCari2 = (Button) findViewById(R.id.b_cari2);
		// All three buttons stay disabled until the ID watcher sees more than 3 characters.
		bCek.setEnabled(false);
		bBayar.setEnabled(false);
		bCari2.setEnabled(false);
		bCari.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etCari = etIdpel;
				pickContact(v);
			}
		});
		
		bCari2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etCari = etHppelanggan;
				pickContact(v);
			}
		});
		
		bCek.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				idpel = etIdpel.getText().toString();
				// Checking uses the row-0 code, while paying uses row 2. For example, code "A", ID
				// "1234", PIN "p" and phone "0812" send "A.1234.p.0812". The history row stores
				// the literal ".pin" in place of the real PIN.
				kode = providerList.getProviderPdam()[0][sProvider.getSelectedItemPosition()];
				hppelanggan = etHppelanggan.getText().toString();
				hppelanggan = (hppelanggan.isEmpty())?"":"."+hppelanggan;
		
				// The dialog value is reset to "-" so the loop below waits for this dialog's
				// answer: "1" goes ahead and "2" ends the thread.
				pluginHelper.setValueDialog("-");
				pluginHelper.setYesNoDialog(Pdam.this, "Anda Yakin Melakukan Cek "
						+sProvider.getSelectedItem().toString()+" Dengan ID Pelanggan "+idpel+"?","CEK", "BATAL", false);
				Thread thread = new Thread() {	
					
					@Override
					public void run() {
				loop : while(true){
						pluginHelper.setDelay(1);
					if(pluginHelper.getValueDialog().equals("1")){
						
						// Clearing the last sender and message keeps an earlier reply from being
						// taken as the answer to this request.
						messenger.setReceivedFrom("-");
						messenger.setReceivedMsg("-");
						
						historyDb.open();
						historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), 
								kode+"."+idpel+".pin"+hppelanggan, "1");
						messenger.sendMessanges(
								server.getYmCenter(),kode+"."+idpel+"."+sharedPrefs.getPin()+hppelanggan,
								sharedPrefs.getImei(), sharedPrefs.getTipe(), sharedPrefs.getUsername(), 
								sharedPrefs.getPassword(), sharedPrefs.getPin(),sharedPrefs.getNama(),sharedPrefs.getKode());						
						historyDb.close();
				
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								pluginHelper.setProgresdialog(Pdam.this, "", "Mohon tunggu");
								
							}
						});
					
						// poll once a tick for the server reply until a balance report arrives or time runs out
						timeout = 0;
loop2: while(true){
							timeout++;
							pluginHelper.setDelay(1);
							System.out.println(messenger.getReceivedMsg()+" hasil sout");
							// A reply counts only when its sender is contained in
							// server.getYmSender().
							if(server.getYmSender().contains(messenger.getReceivedFrom())){
							
										pluginHelper.stopProgresdialog();
									msg = messenger.getReceivedMsg();
									// A GAGAL reply is shown and toasted, then the thread ends
									// without waiting further.
									if(msg.contains("GAGAL")){
										historyDb.open();
										historyDb.close();
									
										
									runOnUiThread(new Runnable() {
											public void run() {
												// Replies are stacked newest first under a separator
												// line. The "-" placeholder is replaced outright,
												// and a message already in the view is not added
												// again, even though the same reply is seen on every
												// tick.
												if(!String.valueOf(tvTagihan.getText()).contains(msg)){
													if(tvTagihan.getText().equals("-"))
														tvTagihan.setText(msg);
													else
														tvTagihan.setText(msg+"\n--------------------------------------\n"+tvTagihan.getText());
												}
												pluginHelper.setToast(getBaseContext(), msg);
											}
										});
								
									break loop;
								}
									
									historyDb.open();
									historyDb.close();
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											
											temps = msg.split("/");
											
											if(!String.valueOf(tvTagihan.getText()).contains(msg)){
												if(tvTagihan.getText().equals("-"))
													tvTagihan.setText(msg);
												else
													tvTagihan.setText(msg+"\n--------------------------------------\n"+tvTagihan.getText());
												pluginHelper.setToast(getBaseContext(), msg);
											}
											
										// Pay is enabled only by a SUKSES reply containing
										// hppelanggan. When no phone was given, hppelanggan is "",
										// so SUKSES alone is enough.
										if(msg.contains("SUKSES")&&msg.contains(hppelanggan)){
											bBayar.setEnabled(true);
										}else
											bBayar.setEnabled(false);
									}
									});
									// After a matching reply, polling goes on until a SALDO reply
									// or 210 ticks. A timeout in this branch ends the check
									// without the timeout dialog.
									if(msg.contains("SALDO")||timeout>=210){
										break loop;
									}
							}else if(timeout>=210){
								pluginHelper.stopProgresdialog();
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										pluginHelper.setDialog(Pdam.this, 
												"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
										
										
									}
								});
								
								timeout = 0;
								break loop;
							}
						}
					}else if(pluginHelper.getValueDialog().equals("2")){
					
				break loop;	
					}
				}	
					}
				};thread.start();	
			}
		});

bBayar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				idpel = etIdpel.getText().toString();
				// Paying sends the row-2 code of the selected provider.
				kode = providerList.getProviderPdam()[2][sProvider.getSelectedItemPosition()];
				hppelanggan = etHppelanggan.getText().toString();	
				hppelanggan = (hppelanggan.isEmpty())?"":"."+hppelanggan;
				pluginHelper.setValueDialog("-");
				// The last reply is cleared before the dialog opens, so polling starts fresh.
				messenger.setReceivedFrom("-");
				messenger.setReceivedMsg("-");
				
				pluginHelper.setYesNoDialog(Pdam.this, "Anda Yakin Membayar "
						+sProvider.getSelectedItem().toString()+" Dengan ID Pelanggan "+idpel+"?","BAYAR", "BATAL",false);
								
						Thread thread = new Thread() {	
							
							@Override
							public void run() {
				loop : while(true){							
							pluginHelper.setDelay(1);
						
						if(pluginHelper.getValueDialog().equals("1")){
							
							historyDb.open();
							historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), 
									kode+"."+idpel+".pin"+hppelanggan, "1");
									
							messenger.sendMessanges(
									server.getYmCenter(), 
									kode+"."+idpel+"."+sharedPrefs.getPin()+hppelanggan,
									sharedPrefs.getImei(), sharedPrefs.getTipe(), sharedPrefs.getUsername(), 
									sharedPrefs.getPassword(), sharedPrefs.getPin(),sharedPrefs.getNama(),sharedPrefs.getKode());
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									
									pluginHelper.setToast(getBaseContext(), "Pembayaran "+sProvider.getSelectedItem().toString()+" "+
											idpel+" sedang diproses");
								}
							});
							// wait here, off the UI thread, for the reply up to its balance report (210 ticks at most)
									boolean waiting = true;
									int detik = 0;
			// The post-increment caps this wait at 210 ticks. It ends early on SALDO and shows no
			// dialog when time runs out.
			loop2:				while(waiting && detik++ < 210){
									pluginHelper.setDelay(1);
									
									if(server.getYmSender().contains(messenger.getReceivedFrom())){
										msg = String.valueOf(messenger.getReceivedMsg());
										runOnUiThread(new Runnable() {
											public void run() {
										// Replies that are "-", "" or " " are treated as
										// placeholders and never shown.
										if(!String.valueOf(tvTagihan.getText()).contains(msg)&&
												!msg.equals("-")&&!msg.equals("")&&
												!msg.equals(" ")){
											if(tvTagihan.getText().equals("-"))
												tvTagihan.setText(msg);
											else
											{
												System.out.println(msg+" report");
												tvTagihan.setText(msg+"\n--------------------------------------\n"+tvTagihan.getText().toString());}
										}
											}
										});
										if(msg.contains("SALDO")){
											waiting = false;
										}
									}
									
								}
							// The history table stays open for the whole wait and is closed only
							// after polling ends.
							historyDb.close();
						break loop;
						}else if(pluginHelper.getValueDialog().equals("2")){
							
						break loop;	
						}
					}	
						}
					};thread.start();
			}
		});

	}

public void addItemsOnSpinner(String[] data,Spinner spiner) {

    // The adapter uses the platform's stock spinner row layouts.
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
      this, android.R.layout.simple_spinner_item, data);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spiner.setAdapter(dataAdapter);
  }

public void pickContact(View v)
{
    // The picker lists phone rows only, so the returned URI points at a row whose NUMBER column
    // can be read directly.
    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
    startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
   
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
  // A cancelled or failed pick is only logged, and the target field is left unchanged.
  if(resultCode==RESULT_OK)
   {
      switch(requestCode)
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

private void contactPicked(Intent data) {
    try {
        Uri uri = data.getData();

        // Only the first row of the result is read. Any exception is printed and leaves etCari
        // unchanged, and setting the number fires that field's watcher, which strips the number's
        // formatting.
        Cursor cursor = getContentResolver().query(uri, null, null, null,
                null);

        cursor.moveToFirst();
        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        etCari.setText(number);
        cursor.close();

    } catch (Exception e) {
        e.printStackTrace();
    }

}




}
