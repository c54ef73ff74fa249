/*
 * Shows a grid of three operator entries and opens the matching activity when one is tapped.
 * onCreate stores the instance in a static field, runs the messenger login check, writes the
 * current time to shared preferences, then builds the grid and only afterwards attaches the click
 * listener, which reads the menuIn array that addListView fills.
 */
package id.co.melvono.javapay.paketbb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterPaketbb;
import library.yahooMessenger;

public class Bb extends Activity{
	
	private GridView gridView;
	private String[] menuIn;
	private format formatter;
	private Sharedpref sp;
	
	/**
	 * Set to this instance on each onCreate, so it holds the most recently created Bb.
	 */
	public static Activity vI;
	private yahooMessenger messenger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
		
		vI = this;
		
		messenger = new yahooMessenger();
		messenger.isLogin();
		
		formatter = new format();
		sp = new Sharedpref(this);
		// Active time and timeout both get the same current value, and setCommit saves them.
		sp.setActive_time(formatter.getNown());
		sp.setTimeouts(formatter.getNown());
		sp.setCommit();
		
		// Must run first: the listener uses gridView and menuIn, which are still null until this
		// call.
		addListView();
		addListenetListView();

	}
	
	private void addListView(){
		// The tapped position arg2 indexes this array, so slot order decides the target; for
		// example, position 0 holds "Indosat" and opens Isatb.
		menuIn = new String[3];
		menuIn[1] = "XL";
		menuIn[0] = "Indosat";
		menuIn[2] = "Axis";
		
		GridViewCustomAdapterPaketbb mCustomAdapter = new GridViewCustomAdapterPaketbb(this);
		gridView = (GridView) findViewById(R.id.gv_payment);
		gridView.setAdapter(mCustomAdapter);	
	}
	
	private void addListenetListView(){
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// A name matching none of the three branches does nothing.
				if(menuIn[arg2].equals("XL")){
					Intent intent = new Intent(Bb.this,Xlb.class);
					startActivity(intent);
				} else if (menuIn[arg2].equals("Indosat")){
					Intent intent = new Intent(Bb.this,Isatb.class);
					startActivity(intent);
				} else if (menuIn[arg2].equals("Axis")){
					Intent intent = new Intent(Bb.this,Axisb.class);
					startActivity(intent);
				}
			}	
		});
	}
	
}
