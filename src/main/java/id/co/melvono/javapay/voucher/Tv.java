/*
 * Screen for buying a TV voucher. On start, a background thread fetches the provider and
 * denomination list from a web endpoint, stores it in the shared provider object, and fills the
 * provider spinner; selecting a provider then fills the denomination spinner. The destination
 * number, typed or picked from contacts, is normalised and checked against the selected provider's
 * prefix list, and only then is the buy button enabled. Buying shows a confirmation through the
 * plugin's dialog. A worker thread polls the answer, records the order in the history table and
 * sends it as a message, then closes this screen and the parent Voucher screen.
 */
package id.co.melvono.javapay.voucher;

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

public class Tv extends Activity {
	private plugin p;
	private tbHistory th;
	private EditText etNomortujuan,etNomortujuan2;
	private Button bCari,bBeli;
	private Spinner sNominal,sProvider;
	/**
	 * counter holds the history count for the current code and number; it goes into the order
	 * message and chooses the confirmation text.
	 */
	private int pos,counter;
	private String tujuan;
	private format f;
	private yahooMessenger ym;
	private Sharedpref sp;
	private provider pr;
	private TextView tvTujuan;
	private String nominal;
	private String produk;
	private String nomorTujuan,nomorTujuan2;
	/**
	 * Request code for the contact picker; onActivityResult acts only on results carrying this
	 * code.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voc2);
		ym=new yahooMessenger(); ym.isLogin();
		// The session timestamps are committed before any network call. The helpers created here
		// are shared by both background threads and all the listeners.
		f=new format(); sp=new Sharedpref(this); sp.setActive_time(f.getNown()); sp.setTimeouts(f.getNown()); sp.setCommit(); p=new plugin(); pr=new provider(); th=new tbHistory(this);
		etNomortujuan=(EditText) findViewById(R.id.et_nomortujuan);
		etNomortujuan2=(EditText) findViewById(R.id.et_nomortujuan2);
		sNominal=(Spinner) findViewById(R.id.s_nominal);
		sProvider=(Spinner) findViewById(R.id.s_provider);
		tvTujuan=(TextView) findViewById(R.id.tv_nomortujuan); tvTujuan.setText("ID Pelanggan");
		// The provider spinner has no items until setHarga's thread posts them, so the spinner
		// listener first runs after the arrays are already stored in pr.
		setHarga(); addListenerButton(); addListenerEdittext(); addListenerSpinner();
	}
	private void setHarga(){
		p.setProgresdialog(this, "","mohon tunggu..");
	    new Thread(){
			@Override
			public void run() {
				String hasil=p.getURL("https://api.voucher-host.example/pulsa.php?h=voctv&k="+sp.getKode());
				// A result of "xxx" is treated as a connection failure: the error dialog is shown
				// on the UI thread, and this thread waits in one-unit delay steps until the dialog
				// value becomes "1", then closes the screen.
				if(hasil.equals("xxx"))
				{
					p.stopProgresdialog(); p.setValueDialog("-");
					runOnUiThread(new Runnable() {
		    			public void run() {
		    				p.setDialog(Tv.this,"PERIKASA KONEKSI JARINGAN ANDA");
		    			}
		    		});
					do
					 p.setDelay(1);
					while(!p.getValueDialog().equals("1"));
					finish();
				}
				else
				{
				// "jk" gives the provider count. Each provider sits under keys "1".."jk" with name
				// n, code k, prefix list l, and denomination count jnh, plus objects h and no that
				// hold names and codes under keys "1".."jnh". For example, jk=2 makes prov a 2x2
				// array, with names in row 0 and codes in row 1, and gives namaNominal one row per
				// provider.
				p.setDecode_json(hasil);
				int jk=Integer.valueOf(p.getDecode_json("jk"));
				String[][] prov = new String[2][jk];
				String[][] namaNominal=new String[jk][];		
				String[][] kodeNominal=new String[jk][];				
				String[] hlr=new String[jk];
				for(int i=1;i<=jk;i++)
				{
					p.setDecode_json2(String.valueOf(i));
					prov[0][i-1]=p.getDecode_json2("n");
					prov[1][i-1]=p.getDecode_json2("k");
					hlr[i-1]=p.getDecode_json2("l");
					int jnh=Integer.valueOf(p.getDecode_json2("jnh"));
				    p.setDecode_json3("h");
				    p.setDecode_json3a("no");
					String[] nama=new String[jnh];
				    String[] kode=new String[jnh];
				    for(int a=1;a<=jnh;a++)
					{
					nama[a-1]=p.getDecode_json3(String.valueOf(a));
					kode[a-1]=p.getDecode_json3a(String.valueOf(a));
					}
					namaNominal[i-1]=nama;
					kodeNominal[i-1]=kode;
				}
				// All four arrays are stored in pr before the UI update is posted, so the spinner
				// listener triggered by filling sProvider finds the denomination lists ready.
				pr.setHlr(hlr);
				pr.setProviderTv(prov);
				pr.setNominalTv(namaNominal);
				pr.setNominalTvnom(kodeNominal);
				runOnUiThread(new Runnable() {
	    			public void run() {
	    				addItemsOnSpinner(pr.getProviderTv()[0], sProvider); sProvider.setSelection(pos); etNomortujuan.setText(tujuan);
	    			}
	    		});
				p.stopProgresdialog();
				}
			}
		}.start();
	}
	private void addListenerButton()
	{
		bCari=(Button) findViewById(R.id.b_cari);
		// Buying stays disabled until the number watcher sees more than four characters that pass
		// the prefix check.
		bBeli=(Button) findViewById(R.id.b_beli); bBeli.setEnabled(false);
		bCari.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			pickContact(v);
		  }
		});
		bBeli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				th.open(); nomorTujuan=etNomortujuan.getText().toString(); nomorTujuan2=etNomortujuan2.getText().toString();
				// The optional second field becomes a dot-prefixed suffix (for example "01"
				// becomes ".01"), which is appended after the PIN in the order.
				nomorTujuan2=(nomorTujuan2.isEmpty())?"":"."+nomorTujuan2;
				// The denomination code comes from kodeNominal at the selected provider row and
				// selected denomination column. These line up with the spinner items because both
				// were built in the same loop.
				produk=sNominal.getSelectedItem().toString(); nominal=pr.getNominalTvnom()[sProvider.getSelectedItemPosition()][sNominal.getSelectedItemPosition()];
				// The dialog value is reset to "-" so that the polling thread below waits for the
				// user's new answer instead of reading an old one.
				counter=th.getCounter(nominal+"."+nomorTujuan); p.setValueDialog("-"); th.close();
				if(counter==1)
				p.setYesNoDialog(Tv.this, "Anda Yakin Membeli Voucher TV "+
			    sProvider.getSelectedItem().toString()+" "+produk+" Ke "+nomorTujuan+"?", "BELI","BATAL", false);
				else
				p.setYesNoDialog(Tv.this, "Transaksi Voucher TV "+ 
			    sProvider.getSelectedItem().toString()+" "+produk+" Ke "+nomorTujuan+
			    " Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI","BATAL", false);
				// Polls the dialog value after each delay step: "1" places the order, "2" cancels,
				// and any other value keeps waiting.
				new Thread(){
					@Override
					public void run() {
						do{
							p.setDelay(1);
							if(p.getValueDialog().equals("1"))
							{
								th.open();		     
								// The history stores the literal text "pin" where the sent message
								// carries the real PIN. For example, code TV50, counter 2, number
								// 0812345 and suffix .01 are saved in history as
								// "TV50.2.0812345.pin.01".
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+counter+"."+nomorTujuan+".pin"+nomorTujuan2, "1");
								ym.sendMessanges(server.getYmCenter(),nominal+"."+counter+"."+nomorTujuan+"."+sp.getPin()+nomorTujuan2,sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
							    runOnUiThread(new Runnable() {
						  			public void run() {
						  				p.setToast(getBaseContext(),"Transaksi "+ sProvider.getSelectedItem().toString()+" "+produk+" "+nomorTujuan+" sedang diproses");
						  			}
						  		});
								// Finishes both the parent Voucher activity, through its static
								// reference, and this one.
								th.close(); Voucher.vA.finish(); finish();
								break;
							}
							else if(p.getValueDialog().equals("2"))
							break;
						}while (true);
					}
				}.start();		
			}
		});
	}
	public void addListenerEdittext(){
		etNomortujuan.addTextChangedListener(new TextWatcher(){
			 public void afterTextChanged(Editable editable) { 
				 // The watcher detaches itself while it edits the field, because setText would
				 // otherwise call it again; it reattaches at the end.
				 etNomortujuan.removeTextChangedListener(this);	
				 if(editable.length()>4){bBeli.setEnabled(true); String nomor=editable.toString();
				 // A "+62 " or "+62" prefix becomes a leading 0 and dashes are removed. The prefix
				 // compared has the length of the first comma-separated entry in the provider's
				 // list and is tested as a substring of the whole list. For example, list
				 // "0812,0813" and input "+62 81234" give "081234" and prefix "0812", which
				 // passes.
				 if(nomor.contains("+62 ")){ nomor=nomor.replace("+62 ", "0"); etNomortujuan.setText(nomor);}else if(nomor.contains("+62")) {nomor=nomor.replace("+62", "0"); etNomortujuan.setText(nomor);} if(nomor.contains("-")){ nomor=nomor.replace("-", ""); etNomortujuan.setText(nomor);} String hlr=pr.getHlr()[sProvider.getSelectedItemPosition()]; String awalan=nomor.substring(0, Math.min(nomor.length(), hlr.split(",")[0].length()));
				 if(!hlr.contains(awalan))
				 {p.setDialog(Tv.this, "Awalan "+awalan+" tidak bisa dijadikan nomor penerima Kode Voucher TVG "+sProvider.getSelectedItem().toString()); etNomortujuan.setText("");bBeli.setEnabled(false);}
				 }else bBeli.setEnabled(false);
				 etNomortujuan.addTextChangedListener(this); 
			 } 
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 
			 public void onTextChanged(CharSequence s, int start, int before, int count) {} 
	     });	
		etNomortujuan2.addTextChangedListener(new TextWatcher(){
			 public void afterTextChanged(Editable editable) { etNomortujuan2.removeTextChangedListener(this);	
			 if(editable.length()>0)
			 {String a=String.valueOf(editable).substring(0,1); if(!a.equals("0"))etNomortujuan2.setText("");}; etNomortujuan2.addTextChangedListener(this);}
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 
			 public void onTextChanged(CharSequence s, int start, int before, int count) {} 
	     });		
	}
	public void addListenerSpinner(){
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){				
	        public void onItemSelected(AdapterView<?> parent, View v,
	        int position, long id) { if(!parent.getSelectedItem().toString().equals(""))
	        { addItemsOnSpinner(pr.getNominalTv()[position], sNominal); String nomor=etNomortujuan.getText().toString();
			 if(nomor.length()>6){
	        String hlr=pr.getHlr()[sProvider.getSelectedItemPosition()]; String awalan=nomor.substring(0, hlr.split(",")[0].length());
			 
			 if(!hlr.contains(awalan))
			 {p.setDialog(Tv.this, "Awalan "+awalan+" tidak bisa dijadikan nomor penerima Kode Voucher TV "+sProvider.getSelectedItem().toString()); etNomortujuan.setText("");bBeli.setEnabled(false);}
			 }
	        }}
	    public void onNothingSelected(AdapterView<?> parent) { }});
	}
	public void addItemsOnSpinner(String[] value, Spinner spinner){
		// Each call builds a new adapter, which replaces the spinner's previous items.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, value);
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); spinner.setAdapter(dataAdapter);
	}
	//per contact
		public void pickContact(View vie)
		{
			// Opens the system picker limited to phone-number entries.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(intent,RESULT_PICK_CONTACT);
		}
		  //setelah dipilih
		@Override
		protected void onActivityResult(int reqCode, int resultCode, Intent data) {
			// Results with other request codes are ignored without a log entry; only a non-OK
			// result is logged.
			if (resultCode == RESULT_OK) {
				switch (reqCode) {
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
		        Uri uri = data.getData();
		        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		        cursor.moveToFirst();
		        int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		        String num = cursor.getString(phoneIdx);
		        cursor.close();
		        // Setting the text runs the number watcher, so a picked contact is normalised and
		        // prefix-checked like typed input.
		        etNomortujuan.setText(num);
		    } 
		    catch (Exception e) {
		        // Any failure in the query or column read is printed, and the field is left
		        // unchanged.
		        e.printStackTrace();
		    }
		}
}
