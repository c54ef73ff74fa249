/*
 * Android screen listing voucher categories in a grid and opening the matching screen for the
 * tapped cell. On creation it stamps the current time into shared preferences, builds the grid,
 * then attaches the click handler. The handler looks up the tapped position in the label array, so
 * the adapter's cell order must match that array.
 */
package id.co.melvono.javapay.voucher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterVoc;
import library.yahooMessenger;

public class Voucher extends Activity {

	private yahooMessenger messenger;
	private Sharedpref sharedPref;
	private GridView gridView;
	private String[] menuVoc;
	public static Activity vA = null;
	private format formatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
		vA = this;
		messenger = new yahooMessenger();
		messenger.isLogin();
		formatter = new format();
		sharedPref = new Sharedpref(this);
		// Active time and timeout both get the same current value, and setCommit runs after both
		// setters.
		sharedPref.setActive_time(formatter.getNown());
		sharedPref.setTimeouts(formatter.getNown());
		sharedPref.setCommit();
		// Must precede the listener setup, which uses gridView and would hit a null reference if
		// run first.
		addListView();
		addListenetListView();

	}

	private void addListView() {

		// Index order is what the click handler relies on, e.g. position 1 is "Pulsa".
		menuVoc = new String[] { "Game", "Pulsa", "Tri", "TV" };

		GridViewCustomAdapterVoc mAdapter = new GridViewCustomAdapterVoc(this);
		gridView = (GridView) findViewById(R.id.gv_payment);
		gridView.setAdapter(mAdapter);

	}

	private void addListenetListView() {

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions whose label matches none of the four branches open nothing.
				if (menuVoc[position].equals("Game")) {
					Intent intent = new Intent(Voucher.this, Game.class);
					startActivity(intent);
				} else if (menuVoc[position].equals("Pulsa")) {
					Intent intent = new Intent(Voucher.this, Visik.class);
					startActivity(intent);
				} else if (menuVoc[position].equals("Tri")) {
					Intent intent = new Intent(Voucher.this, Tri.class);
					startActivity(intent);
				} else if (menuVoc[position].equals("TV")) {
					Intent intent = new Intent(Voucher.this, Tv.class);
					startActivity(intent);
				}
			}
		});
	}
}
