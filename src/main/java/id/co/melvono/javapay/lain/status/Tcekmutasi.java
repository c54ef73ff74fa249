/*
 * Shows as a table the reply that an earlier screen stored in Sharedpref, under the date label
 * kept with it. Each line of the message that contains a pipe becomes one row. The update button
 * goes back to Cekmutasi for a new request.
 */
package id.co.melvono.javapay.lain.status;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import id.co.melvono.javapay.R;

import library.Sharedpref;

public class Tcekmutasi extends Activity {
	private String[] header, col;
	private TableLayout tbStatus;
	private TableRow tbRow;
	private TextView tvRow, tvTanggal;
	private Button bUpdate;

	private Sharedpref sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);

		sp = new Sharedpref(this);

		addListenerButton();
		// If getMsg returns null, String.valueOf yields "null". That line has no pipe, so only the
		// header row appears.
		addRowColumnTable(String.valueOf(sp.getMsg()).split("\n"));
	}

	public void addListenerButton() {
		tvTanggal = (TextView) findViewById(R.id.tv_tanggal);
		tvTanggal.setText(sp.getTemp());

		bUpdate = (Button) findViewById(R.id.b_update);
		bUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Tcekmutasi.this, Cekmutasi.class);
				startActivity(i);
				finish();
			}

		});
	}

	/**
	 * The header row uses white bold text on black. The data rows use black text on white.
	 */
	private void addRowColumnTable(String[] status) {
		header = new String[3];
		header[0] = "JAM";
		header[1] = "KETERANGAN";
		header[2] = "JUMLAH";

		tbStatus = (TableLayout) findViewById(R.id.tb_status);
		tbStatus.setBackgroundColor(Color.BLACK);

		tbRow = new TableRow(this);
		tbRow.setBackgroundColor(Color.BLACK);
		for (String t : header) {
			tvRow = new TextView(this);
			tvRow.setPadding(13, 2, 3, 2);
			tvRow.setTextSize(13);
			tvRow.setTypeface(null, Typeface.BOLD);
			tvRow.setText(t);
			tvRow.setTextColor(Color.WHITE);
			tvRow.setGravity(Gravity.CENTER);
			tbRow.addView(tvRow);
		}
		tbStatus.addView(tbRow);

		for (String z : status) {
			// Lines without a pipe, such as titles or blank lines, are skipped. For example,
			// "08:15|Deposit|50.000" gives three cells.
			if (z.contains("|")) {
				col = z.split("[|]");
				tbRow = new TableRow(this);
				tbRow.setBackgroundColor(Color.WHITE);

				int i = 0;
				for (String t : col) {
					tvRow = new TextView(this);
					tvRow.setTextSize(12);
					tvRow.setText(t);
					tvRow.setTextColor(Color.BLACK);
					// The third column is aligned right, so amounts line up.
					if (i == 2) {
						tvRow.setGravity(Gravity.RIGHT);
					} else {
						tvRow.setGravity(Gravity.LEFT);
					}
					tbRow.addView(tvRow);
					i++;
				}
				tbStatus.addView(tbRow);
			}
		}

		// The stored message and date are reset to "-" after they are shown, so a later visit does
		// not show them again.
		sp.setMsg("-");
		sp.setTemp("-");
		sp.setCommit();
	}
}
