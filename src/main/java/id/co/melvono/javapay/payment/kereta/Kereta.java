/*
 * Lists the trains for one leg of a trip, outbound when "perjalanan" is 1 or return when it is 2,
 * using train JSON already stored in Sharedpref. Two spinners choose the sort key and direction,
 * and each change rebuilds the list. Tapping a train with enough seats stores it for that leg and
 * asks for confirmation on a yes/no dialog. A worker thread waits for the answer, then either
 * reopens this activity for leg 2 or fetches extra fees and moves on to Penumpang.
 */
package id.co.melvono.javapay.payment.kereta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import id.co.melvono.javapay.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import library.Sharedpref;
import library.customlistview.CustomListAdapter2;
import library.customlistview.Item;
import library.format;
import library.plugin;

public class Kereta extends Activity{
	private  Sharedpref sharedPref; private  plugin plugin; private  Intent intent;
	private TextView tvStasiun,tvJadwal,tvPenumpang;
	private Spinner sSort, sSortby;
	
	private  String getUrl;
	/**
	 * Unsuffixed arrays hold trains in response order, and the "2" arrays hold them in displayed
	 * sorted order. A list click position indexes the "2" arrays.
	 */
	private int[] price_adult,price_adult2,price_infant,price_infant2;
	private  String[] sort,sort2,kursi,kursi2,sub_class,sub_class2,train_no,train_no2,train_name,train_name2,
					classs,classs2,jadwal,jadwal2;
	private  format formatter;
	
	private  boolean ascending;
	private  int dewasa,pp;
	private  Item item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kereta);
		
		sharedPref = new Sharedpref(this);
		plugin = new plugin();
		formatter = new format();
		intent = getIntent();
		// The starting intent must carry a "perjalanan" extra, which sets the leg index pp used
		// for every Sharedpref read and write.
		pp = intent.getExtras().getInt("perjalanan");
		
		setTextview();
		setSpinner();
		// The first listing sorts by seat count, descending, because ascending starts false.
		setList_kereta("kursi");
	}

	private void setSpinner(){
		ascending = false;
		
		sSort = (Spinner) findViewById(R.id.s_sort);
		sSortby = (Spinner) findViewById(R.id.s_sortby);
		
		OnItemSelectedListener listenr = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The lowercased spinner text must equal one of the keys that getListData checks:
				// berangkat, tiba, harga or kursi.
				setList_kereta(sSort.getSelectedItem().toString().toLowerCase());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		};
		
		OnItemSelectedListener listenr2 = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 selects descending; any other position selects ascending.
				if(sSortby.getSelectedItemPosition()==1) ascending = false;else ascending = true;
				setList_kereta(sSort.getSelectedItem().toString().toLowerCase());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		};
		
		sSort.setOnItemSelectedListener(listenr);
		sSortby.setOnItemSelectedListener(listenr2);
	}
	
	private void setTextview(){
		tvStasiun = (TextView) findViewById(R.id.l_label);
		tvPenumpang = (TextView) findViewById(R.id.tv_penumpang);
		tvJadwal = (TextView) findViewById(R.id.tv_jadwal);
		
		dewasa = sharedPref.getDewasa();
		
		if(pp==1){
			tvStasiun.setText(sharedPref.getDari_stasiun()+" >> "+sharedPref.getKe_stasiun());
			// Builds a date like "<day name>, dd <month name> yyyy" from tanggal_b in yyyy-MM-dd,
			// with getHari given the ISO weekday number "u". The return leg below swaps the
			// stations and uses tanggal_k.
			tvJadwal.setText(formatter.getHari(Integer.valueOf(formatter.getDate("u", sharedPref.getTanggal_b(), "yyyy-MM-dd")))
			+formatter.getDate(", dd ", sharedPref.getTanggal_b(), "yyyy-MM-dd")
			+formatter.getBulan(Integer.valueOf(formatter.getDate("MM", sharedPref.getTanggal_b(), "yyyy-MM-dd")))
			+formatter.getDate(" yyyy",sharedPref.getTanggal_b(),"yyyy-MM-dd") 
			+" (PERGI)");
			tvPenumpang.setText(dewasa+" x Dewasa, "+sharedPref.getBayi()+" x Bayi");
		}else if(pp==2){
			tvStasiun.setText(sharedPref.getKe_stasiun()+" >> "+sharedPref.getDari_stasiun());
			tvJadwal.setText(formatter.getHari(Integer.valueOf(formatter.getDate("u", sharedPref.getTanggal_k(), "yyyy-MM-dd")))
					+formatter.getDate(", dd ", sharedPref.getTanggal_k(), "yyyy-MM-dd")
					+formatter.getBulan(Integer.valueOf(formatter.getDate("MM", sharedPref.getTanggal_k(), "yyyy-MM-dd")))
					+formatter.getDate(" yyyy",sharedPref.getTanggal_k(),"yyyy-MM-dd") 
					+" (PULANG)");
			tvPenumpang.setText(dewasa+" x Dewasa, "+sharedPref.getBayi()+" x Bayi");
		}
	}
	
	private void setList_kereta(String what) {
		ArrayList itemList = getListData(what);
		CustomListAdapter2 adapter = new CustomListAdapter2(Kereta.this,itemList);
		ListView l_view = (ListView) findViewById(R.id.lv_kereta);
		l_view.setAdapter(adapter);
		
		l_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A train counts as full when its free seats are fewer than the adults; infants
				// are not counted.
				if(Integer.valueOf(kursi2[position])<dewasa){
					plugin.setDialog(Kereta.this, "KERETA INI SUDAH PENUH");
				}else{
					// The choice is stored under leg pp before the user confirms, so a "no" answer
					// leaves it in Sharedpref.
					sharedPref.setKereta_no(pp, train_no2[position]);sharedPref.setKereta_nama(pp, train_name2[position]);
					sharedPref.setKelas(pp, classs2[position]); sharedPref.setSubkelas(pp, sub_class2[position]);
					sharedPref.setHarga_dewasa(pp, price_adult2[position]); sharedPref.setHarga_bayi(pp, price_infant2[position]);
					sharedPref.setCommitkai();
					
					// Resets the shared answer to "-" so the worker thread does not read an answer
					// from an earlier dialog.
					plugin.setValueDialog("-");
					plugin.setYesNoDialog(Kereta.this, "ANDA YAKIN MEMILIH KERETA INI?", "YA", "TIDAK", false);
					
					new Thread(){
						@Override
						public void run() {
							// wait until the yes/no dialog has been answered
							while(plugin.getValueDialog().equals("-")){}
							
							// Only "1" continues; any other answer ends the thread and leaves the
							// list open.
							if(plugin.getValueDialog().equals("1")){
								
								// When this leg equals the stored trip count (leg 1 of a one-way
								// trip or leg 2 of a round trip), the selection is complete;
								// otherwise leg 2 is listed next.
								if(pp==sharedPref.getPerjalanan()){
									
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											plugin.setProgresdialog(Kereta.this, "", "mohon tunggu..");
										}
									});
									// The request always sends both legs' trains, and spaces are
									// replaced with %20 in the whole URL.
									getUrl = plugin.getURL(("https://api.example/tiketka/getDetail?"
											+"session="+sharedPref.getSession_id()
											+"&nomor_kereta_d="+sharedPref.getKereta_no(1)+"&nama_kereta_d="+sharedPref.getKereta_nama(1)
											+"&subkelas_d="+sharedPref.getSubkelas(1)
											+"&nomor_kereta_r="+sharedPref.getKereta_no(2)+"&nama_kereta_r="+sharedPref.getKereta_nama(2)
											+"&subkelas_r="+sharedPref.getSubkelas(2)).replace(" ", "%20"));
									
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											plugin.stopProgresdialog();
											// A response containing "Err. " or equal to "xxx" is
											// treated as a failure.
											if(getUrl.contains("Err. ")||getUrl.equals("xxx")){
												plugin.setDialog(Kereta.this, "GANGGUAN");
											}else{
												// Newlines are stripped before the split on "<br/>".
												// Part 0 is the first leg's extra fee, and part 1 is
												// read only for a round trip.
												getUrl = getUrl.replace("\n", "");
												String getUrls[] = getUrl.split("<br/>");
												sharedPref.setExtrafee(1,Integer.valueOf(getUrls[0]));
												if(sharedPref.getPerjalanan()==2)sharedPref.setExtrafee(2,Integer.valueOf(getUrls[1]));
												sharedPref.setCommitkai();
												
												intent = new Intent(Kereta.this,Penumpang.class);
												startActivity(intent);
												// Finishes this screen so that Back does not return
												// to the train list.
												finish();
											}
										}
									});
								}else{
									intent = new Intent(Kereta.this,Kereta.class);
									intent.putExtra("perjalanan", 2);
									startActivity(intent);
									finish();
								}
							}
						}
					}.start();
				}
				
			}
		});
	}

	private ArrayList getListData(String what) {
		ArrayList<Item> listMyData = new ArrayList<Item>();
		
		if(pp==1){
			plugin.setDecode_json(sharedPref.getKereta_b());
		}else if(pp==2){
			plugin.setDecode_json(sharedPref.getKereta_k());
		}
		
		// "jk" gives the train count n; each train is then read under the keys "1" to "n".
		int n = Integer.valueOf(plugin.getDecode_json("jk"));
		kursi = new String[n]; train_no = new String[n]; train_name= new String[n]; 
		sub_class = new String[n]; classs = new String[n]; jadwal = new String[n];
		price_adult = new int[n]; price_infant = new int[n];
		
		kursi2 = new String[n]; train_no2 = new String[n]; train_name2= new String[n]; 
		sub_class2 = new String[n]; classs2 = new String[n]; jadwal2 = new String[n];
		price_adult2 = new int[n]; price_infant2 = new int[n];
		
		sort = new String[n]; sort2 = new String[n];
		
		for(int i=1;i<=n;i++){
			plugin.setDecode_json2(String.valueOf(i));
			kursi[i-1]=plugin.getDecode_json2("s"); train_no[i-1]=plugin.getDecode_json2("ti"); 
			train_name[i-1]=plugin.getDecode_json2("tn"); sub_class[i-1]=plugin.getDecode_json2("sc"); 
			classs[i-1]=plugin.getDecode_json2("c"); jadwal[i-1]=plugin.getDecode_json2("j");
			price_adult[i-1]=Integer.valueOf(plugin.getDecode_json2("ap")); 
			price_infant[i-1]=Integer.valueOf(plugin.getDecode_json2("ip"));
			
			// the two-digit suffix keeps sort keys unique so they can be mapped back to their row
			if(what.equals("berangkat")){
				// Spaces and colons are removed and the text is split on "-", so part 0 is used
				// for berangkat and part 1 for tiba. For a schedule like "08:00 - 10:30" with i=1,
				// the key becomes "0800" plus "10", giving "080010". i+9 stays two digits for i
				// from 1 to 90.
				sort[i-1]=(jadwal[i-1].replace(" ", "").replace(":", "").split("-")[0])+(i+9);
				sort2[i-1]=(jadwal[i-1].replace(" ", "").replace(":", "").split("-")[0])+(i+9);
			}else if(what.equals("tiba")){
				sort[i-1]=(jadwal[i-1].replace(" ", "").replace(":", "").split("-")[1])+(i+9);
				sort2[i-1]=(jadwal[i-1].replace(" ", "").replace(":", "").split("-")[1])+(i+9);
			}else if(what.equals("harga")){
				// The price key is the adult plus infant price, passed through getMoney_zero
				// before the suffix is added.
				sort[i-1]=formatter.getMoney_zero(String.valueOf(price_infant[i-1]+price_adult[i-1]))+(i+9);
				sort2[i-1]=formatter.getMoney_zero(String.valueOf(price_infant[i-1]+price_adult[i-1]))+(i+9);
			}else if(what.equals("kursi")){
				sort[i-1]= formatter.getMoney_zero(String.valueOf(Integer.valueOf(kursi[i-1]))) +(i+9);
				sort2[i-1]=formatter.getMoney_zero(String.valueOf(Integer.valueOf(kursi[i-1]))) +(i+9);
			}
		}
		
		// Keys are Strings, so they are compared character by character, not numerically.
		if(ascending)
			Arrays.sort(sort);
		else
			Arrays.sort(sort,Collections.reverseOrder());
		
		for(int j=0;j<sort.length;j++){
			// Because every key is unique, indexOf in the unsorted copy sort2 finds the original
			// row of each sorted key. The row's fields are then copied into position j of the "2"
			// arrays.
			int ind = Arrays.asList(sort2).indexOf(sort[j]);
			
			kursi2[j]=kursi[ind]; train_no2[j]=train_no[ind]; 
			train_name2[j]=train_name[ind]; sub_class2[j]=sub_class[ind]; 
			classs2[j]=classs[ind]; jadwal2[j]=jadwal[ind];
			price_adult2[j]=price_adult[ind]; 
			price_infant2[j]=price_infant[ind];
			
			item = new Item();
			item.setNama(train_name2[j]+" "+train_no2[j]);
			item.setKelas(classs2[j]+" "+sub_class2[j]+" ("+kursi2[j]+" Kursi Tersdia)");
			item.setJadwal(jadwal2[j]);
			
			// Shows the combined adult and infant price, or PENUH under the same
			// seats-versus-adults rule the click handler uses.
			if(Integer.valueOf(kursi2[j])>=sharedPref.getDewasa())
				item.setHarga("Rp "+formatter.getMoneyformat(
						String.valueOf(price_adult2[j]+price_infant2[j])
						));
			else
				item.setHarga("PENUH");
			
			listMyData.add(item);
		}

		return listMyData;
	}
}
