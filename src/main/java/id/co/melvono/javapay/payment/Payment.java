/*
 * Shows the payment menu as a grid and opens a matching screen for each tapped label. On creation
 * it stores itself in the static pA, refreshes the session timestamps like the other screens, and
 * then wires up the grid.
 */
package id.co.melvono.javapay.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import id.co.melvono.javapay.R;
import id.co.melvono.javapay.payment.kereta.Histori;

import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterPay;
import library.plugin;
import library.yahooMessenger;

public class Payment extends Activity {
	
	private String [] menuPay;	
	private GridView gridView;
	private yahooMessenger messenger;
	private plugin pluginHelper;
	private Sharedpref sharedPrefs;
	private format formatter;
	private String [] choise;
	/**
	 * Static handle to the live menu, which Pascabayar uses to finish it after a payment; it is
	 * set on every onCreate.
	 */
	public static Activity pA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
		
		pA=this;
		
		messenger=new yahooMessenger();
		messenger.isLogin();
		formatter=new format();
		sharedPrefs=new Sharedpref(this);
		sharedPrefs.setActive_time(formatter.getNown());
		sharedPrefs.setTimeouts(formatter.getNown());
		sharedPrefs.setCommit();
		pluginHelper=new plugin();
		
		addListView();
		addListenetListView();
	}

	private void addListView() {

		// Click handling maps a grid position onto these labels, so their order must match the
		// order of items the adapter shows.
		menuPay=new String[5];
		menuPay[0]="PLN";
		menuPay[1]="PPOB";
		menuPay[2]="PDAM";
		menuPay[3]="Kereta Api";
		menuPay[4]="Harga";
		// The adapter is built from the context alone and does not take menuPay, so the two stay
		// aligned only by keeping the same order.
		GridViewCustomAdapterPay listadapter=new GridViewCustomAdapterPay(Payment.this);
		gridView=(GridView) findViewById(R.id.gv_payment);
		gridView.setAdapter(listadapter);
	}
	
	private void addListenetListView() {
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The PLN label opens Prabayar, and Kereta Api opens the train Histori screen; a
				// label with no match does nothing.
				if(menuPay[position].equals("PLN")){
					Intent prabayar=new Intent(Payment.this,Prabayar.class);
					startActivity(prabayar);
				}else if (menuPay[position].equals("PPOB")) {
					Intent ppob=new Intent(Payment.this,Ppob.class);
					startActivity(ppob);
				}else if (menuPay[position].equals("PDAM")) {
					Intent pdam=new Intent(Payment.this,Pdam.class);
					startActivity(pdam);
				}else if (menuPay[position].equals("Kereta Api")) {
					Intent histori=new Intent(Payment.this,Histori.class);
					startActivity(histori);
				}else if (menuPay[position].equals("Harga")) {
					Intent harga=new Intent(Payment.this,Harga.class);
					startActivity(harga);					
				}
			}
		});
		
	}
}
