/*
 * Collects a train search (origin and destination codes, departure date, optional return date,
 * adult and infant counts) and checks it on the main thread. Only a fully valid form reaches
 * getJadwal, which fetches schedules on a worker thread. The reply is split into a session id and
 * one JSON schedule per leg. These are stored in Sharedpref's kai group before Kereta is started.
 */
package id.co.melvono.javapay.payment.kereta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;

public class Stasiun extends Activity{
	public static Activity sI;
	
	private String getUrl,getUrls[];
	private String dari,ke,tanggal_b,tanggal_k;
	private int perjalanan,dewasa,bayi;
	private EditText etDari,etKe,etTanggal_b,etTanggal_k;
	private CheckBox cbPp;
	private Spinner sDewasa,sBayi;
	private Button bCari;
	private Sharedpref sharedPref;
	private plugin plugin;
	private format formatter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stasiun);
		
		sI = this;
		
		sharedPref = new Sharedpref(this);
		formatter = new format();
		plugin = new plugin();
		
		sharedPref.setActive_time(formatter.getNown());
		sharedPref.setTimeouts(formatter.getNown());
		sharedPref.setCommit();
		
		addListenerEditText();
		addListenerSpinner();
		addListenerButton();
	}
	
	private void addListenerEditText() {
		etDari = (EditText) findViewById(R.id.et_dari);
		etKe = (EditText) findViewById(R.id.et_ke);
		etTanggal_b = (EditText) findViewById(R.id.et_tanggal_b);
		etTanggal_k = (EditText) findViewById(R.id.et_tanggal_k);
		cbPp = (CheckBox) findViewById(R.id.cb_pp);
		
		// tanggal dalam format yyyy-MM-dd, seperti yang dibaca Kereta
		etTanggal_b.setText(formatter.getToday("yyyy-MM-dd"));
		etTanggal_k.setText(formatter.getToday("yyyy-MM-dd"));
		// The return date starts disabled and only the round-trip checkbox enables it; the click
		// handler ignores it unless the box is checked.
		etTanggal_k.setEnabled(false);
		
		cbPp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				etTanggal_k.setEnabled(isChecked);
			}
		});
	}
	
	private void addListenerSpinner() {
		sDewasa = (Spinner) findViewById(R.id.s_dewasa);
		sBayi = (Spinner) findViewById(R.id.s_bayi);
		
		addItemsOnSpinner(new String[]{"1","2","3","4"}, sDewasa);
		addItemsOnSpinner(new String[]{"0","1","2","3"}, sBayi);
	}
	
	private void addItemsOnSpinner(String[] valSpinner ,Spinner spinner) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, valSpinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	private boolean isTanggal(String tanggal) {
		// Accepts the text only when getDate gives it back unchanged in the same pattern, so
		// anything the formatter rewrites or cannot reproduce fails; the isEmpty check rejects an
		// empty field first.
		return !tanggal.isEmpty() && formatter.getDate("yyyy-MM-dd", tanggal, "yyyy-MM-dd").equals(tanggal);
	}
	
	private void addListenerButton() {
		bCari = (Button) findViewById(R.id.b_cari);
		
		bCari.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Spaces are stripped and codes upper-cased, so ' gmr ' and 'GMR' count as the
				// same station in the equality check below.
				dari = etDari.getText().toString().replace(" ", "").toUpperCase();
				ke = etKe.getText().toString().replace(" ", "").toUpperCase();
				tanggal_b = etTanggal_b.getText().toString().replace(" ", "");
				tanggal_k = etTanggal_k.getText().toString().replace(" ", "");
				perjalanan = cbPp.isChecked()?2:1;
				dewasa = Integer.valueOf(sDewasa.getSelectedItem().toString());
				bayi = Integer.valueOf(sBayi.getSelectedItem().toString());
				
				// Checks run in order and only the first failure is shown. Dates compare as
				// strings, which matches calendar order because yyyy-MM-dd is fixed-width with the
				// largest unit first. Example: 2 adults with 3 infants totals 5 and is rejected; 1
				// adult with 2 infants passes the total but fails the infant rule.
				if(dari.isEmpty()||ke.isEmpty()){
					plugin.setDialog(Stasiun.this, "STASIUN ASAL DAN TUJUAN TIDAK BOLEH KOSONG");
				}else if(dari.equals(ke)){
					plugin.setDialog(Stasiun.this, "STASIUN ASAL DAN TUJUAN TIDAK BOLEH SAMA");
				}else if(!isTanggal(tanggal_b)||(perjalanan==2&&!isTanggal(tanggal_k))){
					plugin.setDialog(Stasiun.this, "FORMAT TANGGAL HARUS yyyy-MM-dd");
				}else if(tanggal_b.compareTo(formatter.getToday("yyyy-MM-dd"))<0){
					plugin.setDialog(Stasiun.this, "TANGGAL BERANGKAT SUDAH LEWAT");
				}else if(perjalanan==2&&tanggal_k.compareTo(tanggal_b)<0){
					plugin.setDialog(Stasiun.this, "TANGGAL PULANG TIDAK BOLEH SEBELUM TANGGAL BERANGKAT");
				}else if(dewasa+bayi>4){
					plugin.setDialog(Stasiun.this, "JUMLAH PENUMPANG MAKSIMAL 4");
				}else if(bayi>dewasa){
					plugin.setDialog(Stasiun.this, "JUMLAH BAYI TIDAK BOLEH MELEBIHI JUMLAH DEWASA");
				}else{
					// A one-way search sends and stores an empty return date instead of whatever
					// the disabled field still shows.
					if(perjalanan==1) tanggal_k = "";
					getJadwal();
				}
			}
		});
	}
	
	private void getJadwal() {
		plugin.setProgresdialog(Stasiun.this, "", "mohon tunggu..");
		
		// The request runs off the main thread; every dialog and Sharedpref write happens back on
		// the UI thread through runOnUiThread.
		new Thread(){
			@Override
			public void run() {
				getUrl = plugin.getURL("https://api.example/tiketka/getJadwal?kr="+sharedPref.getKode()
						+"&from="+dari+"&to="+ke+"&perjalanan="+perjalanan
						+"&tanggal_b="+tanggal_b+"&tanggal_k="+tanggal_k
						+"&dewasa="+dewasa+"&bayi="+bayi);
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						plugin.stopProgresdialog();
						
						// A reply of exactly xxx counts as a failed request. A reply holding 'Err.
						// ' shows only the text after it, upper-cased with newlines removed, e.g.
						// 'Err. kode salah' becomes 'KODE SALAH'.
						if(getUrl.equals("xxx")){
							plugin.setDialog(Stasiun.this, "PEMESANAN TIKET KERETA API GANGGUAN");
						}else if(getUrl.contains("Err. ")){
							plugin.setDialog(Stasiun.this, getUrl.substring(getUrl.indexOf("Err. ")+5).replace("\n", "").toUpperCase());
						}else{
							getUrls = getUrl.replace("\n", "").split("<br/>");
							
							// Needs the session id plus one part per leg: 2 parts one way, 3 for a
							// round trip. The length test runs first, so getUrls[1] is read only
							// when it exists.
							if(getUrls.length<perjalanan+1||!getUrls[1].startsWith("{")){
								plugin.setDialog(Stasiun.this, "PEMESANAN TIKET KERETA API GANGGUAN");
							}else{
								// The clear and commit happen before the new values are written; a
								// one-way search writes no return schedule afterwards.
								sharedPref.setClearkai();
								sharedPref.setCommitkai();
								
								sharedPref.setSession_id(getUrls[0]);
								sharedPref.setPerjalanan(perjalanan);
								sharedPref.setDari_stasiun(dari);
								sharedPref.setKe_stasiun(ke);
								sharedPref.setTanggal_b(tanggal_b);
								sharedPref.setTanggal_k(tanggal_k);
								sharedPref.setDewasa(dewasa);
								sharedPref.setBayi(bayi);
								sharedPref.setKereta_b(getUrls[1]);
								if(perjalanan==2) sharedPref.setKereta_k(getUrls[2]);
								sharedPref.setCommitkai();
								
								Intent intent = new Intent(Stasiun.this,Kereta.class);
								// Kereta is always started with perjalanan 1, whatever the trip
								// type; the trip type itself travels through Sharedpref.
								intent.putExtra("perjalanan", 1);
								startActivity(intent);
							}
						}
					}
				});
			}
		}.start();
	}
}
