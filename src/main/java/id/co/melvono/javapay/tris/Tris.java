/*
 * Menu grid with two entries. It stamps the session time when it opens, and it saves itself in the
 * static tA field so that a child screen can close it. It opens Trikpk or Trims according to the
 * label at the tapped position.
 */
package id.co.melvono.javapay.tris;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterTris;
import library.yahooMessenger;

public class Tris extends Activity {
	private GridView gridView;
	private String[] menuVoc;
	private format formatter;
	private Sharedpref prefs;
	private yahooMessenger messenger;
	/**
	 * This holds the most recently created instance and is set in onCreate. Trims calls finish on
	 * it after sending a request.
	 */
	public static Activity tA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);

		tA = this;

		messenger = new yahooMessenger();
		messenger.isLogin();

		formatter = new format();

		prefs = new Sharedpref(this);

		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();

		addListView();
		addListenetListView();
	}

	private void addListView() {
		// Click positions index this array, so position 0 opens Trikpk and position 1 opens Trims.
		// Any grid position beyond its two entries would throw ArrayIndexOutOfBoundsException.
		menuVoc = new String[] { "Tri KPK", "Trims", };
		GridViewCustomAdapterTris adapter = new GridViewCustomAdapterTris(this);
		gridView = (GridView) findViewById(R.id.gv_payment);
		gridView.setAdapter(adapter);

	}

	private void addListenetListView() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				// The target is chosen by comparing labels, so a label matching neither branch
				// does nothing when tapped.
				if (menuVoc[i].equals("Tri KPK")) {
					Intent ss = new Intent(Tris.this, Trikpk.class);
					startActivity(ss);
				} else if (menuVoc[i].equals("Trims")) {
					Intent s = new Intent(Tris.this, Trims.class);
					startActivity(s);
				}
			}
		});
	}

}
