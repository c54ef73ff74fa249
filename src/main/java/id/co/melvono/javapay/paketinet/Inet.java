/*
 * Shows a grid of mobile internet providers and opens a separate screen for the provider the user
 * taps. onCreate sets the layout, stores the current time through two Sharedpref setters, then
 * fills the grid and attaches its click handler.
 */
package id.co.melvono.javapay.paketinet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterPaketinet;
import library.yahooMessenger;

public class Inet extends Activity{
	private GridView gridView;
	private String[] menuIn;
	private yahooMessenger ym;
	public static Activity vI;
	private format f;
	private Sharedpref sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
		// Keeps a static reference to this running activity.
		vI=this;
		ym=new yahooMessenger();
		ym.isLogin();
		f=new format();
		sp=new Sharedpref(this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();


		// Must run before the listener is attached, because it is what assigns gridView.
		addListView();
		addListenetListView();
	}

	private void addListView() {
		// The click handler reads this array by grid position, so item order in the grid must
		// follow it, and a position past the sixth entry would throw.
		menuIn = new String[] { "Bolt", "Telkomsel", "XL", "Axis", "Indosat", "Tri"};
		GridViewCustomAdapterPaketinet adapter = new GridViewCustomAdapterPaketinet(this);
		gridView = (GridView) findViewById(R.id.gv_payment);
		gridView.setAdapter(adapter);
	}



	private void addListenetListView() {



		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Matching is on the label string, so renaming an entry in menuIn without changing
				// this chain leaves that tap doing nothing.
				if(menuIn[position].equals("Bolt")){
					Intent intent = new Intent(Inet.this, Bolt.class);
					Inet.this.startActivity(intent);
				}else if(menuIn[position].equals("Telkomsel")){
					Intent intent = new Intent(Inet.this, Tsel.class);
					Inet.this.startActivity(intent);
				}else if(menuIn[position].equals("XL")){
					Intent intent = new Intent(Inet.this, Xl.class);
					Inet.this.startActivity(intent);
				}else if(menuIn[position].equals("Axis")){
					Intent intent = new Intent(Inet.this, Axis.class);
					Inet.this.startActivity(intent);
				}else if(menuIn[position].equals("Indosat")){
					Intent intent = new Intent(Inet.this, Isat.class);
					Inet.this.startActivity(intent);
				}else if(menuIn[position].equals("Tri")){
					Intent intent = new Intent(Inet.this, Trii.class);
					Inet.this.startActivity(intent);
				}

			}
		});

	}
}
