/*
 * Lets the user buy an internet package for a phone number. A background thread downloads the
 * package list and the allowed number prefixes into the provider object, then fills the spinner. A
 * text watcher normalizes the typed or picked number and checks its prefix. The buy button asks
 * for confirmation, then records the order and sends it. Worker threads and dialogs communicate
 * only through the plugin's dialog value, which is reset to "-" before each dialog and polled
 * until it becomes "1" or "2".
 */
package id.co.melvono.javapay.paketinet;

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
import android.widget.TextView;

import data.provider;
import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Axis extends Activity{
	private Spinner sProvider;
	private TextView tvProvider;
	private EditText etNomortujuan;
	private Button bCari, bBeli;
	private tbHistory th;
	private String msg, nomorTujuan, produk, tujuan, nominal;
	/**
	 * temp holds the last spinner position seen by the selection listener; pos is the index passed
	 * to setSelection once the list has loaded.
	 */
	private int counter, pos, temp, timeout=0;
	private yahooMessenger ym;
	/**
	 * Request code that onActivityResult matches to route the contact picker's result to
	 * contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	private provider pr;
	private plugin p;
	private format f;
	private Sharedpref sp;


	/**
	 * Stores the current time as both active time and timeout base in shared preferences, then
	 * starts the asynchronous list download before wiring listeners; the spinner adapter is only
	 * set later on the UI thread, so temp is read before any items exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net);
		ym=new yahooMessenger();
		ym.isLogin();
		f=new format();
		p=new plugin();
		pr=new provider();
		th=new tbHistory(this);
		sp=new Sharedpref(this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();

		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sProvider = (Spinner) findViewById(R.id.s_provider);
		tvProvider = (TextView) findViewById(R.id.tv_provider);

		tvProvider.setText("Paket");
		setHarga();
		temp=sProvider.getSelectedItemPosition();

		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();

		etNomortujuan.setText(tujuan);
	}



	/**
	 * Fetches off the UI thread while a progress dialog shows; the reply is JSON where "jk" gives
	 * the item count, keys "1" to "jk" each hold a name "n" and a code "k", and "l" holds the
	 * comma-separated prefix list.
	 */
	private void setHarga (){
		p.setProgresdialog(this,"", "mohon tunggu..");
		Thread a=new Thread(){
			@Override
			public void run(){
				final String hasil =p.getURL("https://api.example/pulsa.php?h=inetaxis&k=" + sp.getKode());
				// On the "xxx" reply the dialog value is reset before the dialog shows, and this
				// thread polls it every delay step until it becomes "1", then closes the activity.
				if(hasil.equals("xxx")){
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							p.setDialog(Axis.this, "PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					do{
						p.setDelay(1);
					}while(!p.getValueDialog().equals("1"));
					Axis.this.finish();
				}else
				{
					p.setDecode_json(hasil);
					String jk=p.getDecode_json("jk");
					int num=Integer.valueOf(jk);
					// Row 0 holds display names and row 1 the matching codes, so spinner position
					// i maps to code prov[1][i]; for jk = 3 the loop reads keys "1", "2", "3" into
					// indexes 0 to 2.
					String prov[][]=new String[2][num];
					for(int j=1; j<=num; j++){
						p.setDecode_json2(String.valueOf(j));
						prov[0][j-1]=p.getDecode_json2("n");
						prov[1][j-1]=p.getDecode_json2("k");
					}
					// The whole prefix list is kept as the single element of the HLR array; the
					// text watcher splits it later.
					pr.setHlr(new String[]{p.getDecode_json("l")});
					pr.setProviderAxisinet(prov);

					// The adapter is set on the UI thread because views may only be changed there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addItemsOnSpinner(pr.getProviderAxisinet()[0], sProvider);
							sProvider.setSelection(pos);						
						}
					});
					p.stopProgresdialog();
				}
			}
		};
		a.start();
	}

	private void addListenerButton() {	
		bCari = (Button) findViewById(R.id.b_cari);
		bBeli = (Button) findViewById(R.id.b_beli);

		bBeli.setEnabled(false);

		bCari.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				pickContact(v);

			}
		});
		bBeli.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads the number, the product name and the code at the same spinner position,
				// then asks the history table for a counter keyed code.number; a counter of 1
				// selects the plain confirmation text, any other value the repeat-purchase
				// warning.
				th.open();
				nomorTujuan=etNomortujuan.getText().toString();
				produk=sProvider.getSelectedItem().toString();
				nominal = pr.getProviderAxisinet()[1][sProvider.getSelectedItemPosition()];
				counter=th.getCounter(nominal+"."+nomorTujuan);
				// Reset before showing the dialog so the polling thread below does not act on an
				// earlier answer.
				p.setValueDialog("-");
				th.close();

				if(counter==1)
				{
					p.setYesNoDialog(Axis.this, "Anda Yakin Membeli Paket Internet "+produk+" Ke "+nomorTujuan+"?","BELI","BATAL", false);
				}else
				{
					p.setYesNoDialog(Axis.this, "Transaksi Paket Internet "+produk+" Ke "+nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?","BELI","BATAL", false);
				}

				// Polls the dialog value every delay step: "1" records and sends the order, "2"
				// stops without doing anything, and any other value keeps waiting.
				Thread b=new Thread(){
					@Override
					public void run(){
						// wait until the dialog is confirmed ("1") or cancelled ("2")
						outerloop:
							do{						
								p.setDelay(1);
								if(p.getValueDialog().equals("1"))
								{							
									th.open();
									// The history row ends with the literal text pin while the
									// sent message carries the real PIN from preferences; both
									// place the counter between code and number.
									th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+counter+"."+nomorTujuan+".pin", "1");
									ym.sendMessanges(server.getYmCenter(), nominal+"."+counter+"."+nomorTujuan+"."+sp.getPin(), sp.getImei(),sp.getTipe() ,sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
									runOnUiThread(new Runnable() {
										@Override
										public void run() {

											p.setToast(getBaseContext(), "Transaksi "+ nominal+" "+nomorTujuan+" sedang diproses");

										}
									});												
									th.close();
									Inet.vI.finish();
									Axis.this.finish();	
									break outerloop;
								}else if(p.getValueDialog().equals("2")){
									break outerloop;
								}
							}while(true);										
					}
				};
				b.start();				
			}
		});
	}

	/**
	 * Only records the newly selected position in temp; nothing else reacts to selection changes.
	 */
	public  void addListenerSpinner(){
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {						
				if(temp!=sProvider.getSelectedItemPosition()){


					temp=sProvider.getSelectedItemPosition();

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public void addListenerEdittext(){
		etNomortujuan.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher detaches itself while it rewrites the text, because setText would
				// otherwise re-enter afterTextChanged; it is reattached at the end on every path.
				etNomortujuan.removeTextChangedListener(this);

				// Seven or more characters enable the buy button; shorter text disables it and
				// skips normalization.
				if(s.length()>6)
				{					
					bBeli.setEnabled(true);

					String tujuan = s.toString();
					// Turns the +62 country prefix, with or without a following space, into a
					// leading 0 and strips dashes; "+62 838-1234-5678" becomes "0838-1234-5678"
					// and then "083812345678".
					if (tujuan.contains("+62 ")) {

						tujuan = tujuan.replace("+62 ", "0");
						etNomortujuan.setText(tujuan);

					}else if (tujuan.contains("+62")) {

						tujuan = tujuan.replace("+62", "0");
						etNomortujuan.setText(tujuan);
					}
					if(tujuan.contains("-")){
						tujuan = tujuan.replace("-", "");
						etNomortujuan.setText(tujuan);
					}

					// the number's prefix must be one of the allowed HLR prefixes
					String hlr=pr.getHlr()[0];
					String[] prefix=hlr.split(",");
					// Takes as many leading characters as the first listed prefix has and looks
					// for them anywhere in the prefix string; with a list "0838,0831" and number
					// "083812345678", tmp is "0838" and the number stays, otherwise the field is
					// cleared and buying disabled.
					String tmp=tujuan.substring(0,Math.min(tujuan.length(), prefix[0].length()));
					if(!hlr.contains(tmp)){
						p.setDialog(Axis.this, "Awalan "+tmp+" tidak dapat diisi Paket Internet Axis");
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
	}

	/**
	 * Binds the given names to the spinner using the platform's stock item and dropdown layouts.
	 */
	public void addItemsOnSpinner(String array[],Spinner s) {

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, array);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(dataAdapter);
	}

	public void pickContact(View v) {
		// Opens the system picker over phone-number rows, so the returned URI points at a single
		// number.
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(pickContactIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK and this request code are handled; a cancelled pick is just
		// logged.
		if (resultCode == Activity.RESULT_OK) { switch (requestCode) {
		case RESULT_PICK_CONTACT: contactPicked(data); break; } } else {
			Log.e("MainActivity", "Failed to pick contact"); } }

	/**
	 * Reads the NUMBER column from the first row of the picked URI and puts it in the field, which
	 * triggers the watcher's normalization and prefix check; any exception, such as a missing URI,
	 * is only printed.
	 */
	private void contactPicked(Intent data) { try { Uri uri = data.getData(); 
	Cursor cursor = getContentResolver().query(uri, null, null, null, null); 
	cursor.moveToFirst(); 

	String contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	cursor.close();

	etNomortujuan.setText(contactNumber);
	
	} 
	catch (Exception e) { e.printStackTrace(); } }


}
