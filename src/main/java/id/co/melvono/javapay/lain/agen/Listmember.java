/*
 * Asks the server centre for the agent's member list and draws it as a table. getListmember clears
 * yahooMessenger's shared received sender and message, sends a LISTMEMBER command, logs it and
 * shows a progress dialog. It then starts a thread that polls the received values every tick: a
 * centre reply containing "GAGAL, " shows the error text, one containing "LISTMEMBER" is split
 * into lines and rendered, and other replies are discarded. It runs on create and again on each
 * Update press.
 */
package id.co.melvono.javapay.lain.agen;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Listmember extends Activity {
	private yahooMessenger ym;
	private Sharedpref sp;
	private format f;
	private plugin p;
	private tbHistory history;

	private TableLayout tbStatus;
	private TableRow tbRow;
	private TextView tvRow, tvTanggal;
	private Button bUpdate;

	private String[] header, col;
	/**
	 * Polling ticks for the current request; it is reset at each request and on timeout, so each
	 * request gets up to 90 ticks.
	 */
	private int timeout = 0;
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);

		ym = new yahooMessenger();
		ym.isLogin();

		f = new format();
		sp = new Sharedpref(this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();

		p = new plugin();
		history = new tbHistory(this);

		addListenerButton();
		getListmember();
	}

	private void addListenerButton() {
		tvTanggal = (TextView) findViewById(R.id.tv_tanggal);
		tvTanggal.setText("LIST MEMBER " + f.getToday("dd/MM/yyyy"));
		tbStatus = (TableLayout) findViewById(R.id.tb_status);

		bUpdate = (Button) findViewById(R.id.b_update);
		bUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getListmember();
			}

		});
	}

	private void getListmember() {
		// Cleared before sending so a reply still held from earlier is not taken as the answer to
		// this request.
		yahooMessenger.setReceivedFrom("-");
		yahooMessenger.setReceivedMsg("-");
		ym.sendMessanges(server.getYmCenter(),
				"LISTMEMBER." + sp.getPin(), sp.getImei(), sp.getTipe(),
				sp.getUsername(), sp.getPassword(), sp.getPin(),
				sp.getNama(), sp.getKode());

		history.open();
		history.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), "LISTMEMBER.pin", "1");
		history.close();

		p.setToast(getBaseContext(), "List member sedang diproses");
		p.setProgresdialog(Listmember.this, "", "Mohon tunggu");

		timeout = 0;
		new Thread() {
			public void run() {
				while (true) {
					timeout++;
					p.setDelay(1);
					// Only messages from the server centre are examined; anything else is left
					// alone while the tick count keeps rising.
					if (ym.getReceivedFrom().equals(server.getYmCenter())) {
						msg = ym.getReceivedMsg();

						// Checked before the LISTMEMBER marker, so a reply containing both is
						// treated as a failure.
						if (msg.contains("GAGAL, ")) {
							p.stopProgresdialog();
							runOnUiThread(new Runnable() {
								public void run() {
									// Adding 7 skips the seven characters of "GAGAL, ", so "GAGAL,
									// PIN salah" shows "PIN salah".
									p.setDialog(Listmember.this,
											msg.substring(msg.indexOf("GAGAL, ") + 7));
								}
							});
							break;
						} else if (msg.contains("LISTMEMBER")) {
							p.stopProgresdialog();
							runOnUiThread(new Runnable() {
								public void run() {
									// Cleared first so a repeated request replaces the table
									// instead of appending to it.
									tbStatus.removeAllViews();
									addRowColumnTable(msg.split("\n"));
								}
							});
							break;
						} else {
							// An unrelated centre reply is cleared so later ticks wait for a new
							// one; the tick count is not reset, so such replies do not extend the
							// 90-tick limit.
							yahooMessenger.setReceivedFrom("-");
							yahooMessenger.setReceivedMsg("-");
							continue;
						}
					} else if (timeout >= 90) {
						p.stopProgresdialog();

						runOnUiThread(new Runnable() {
							public void run() {
								p.setDialog(Listmember.this,
										"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
							}
						});
						timeout = 0;
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Builds a bold white-on-black header of four columns, then one white row for each line that
	 * contains "|", with one cell per field; lines without "|" are skipped.
	 */
	private void addRowColumnTable(String[] status) {
		header = new String[4];
		header[0] = "KODE";
		header[1] = "NAMA";
		header[2] = "HP";
		header[3] = "STATUS";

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
			if (z.contains("|")) {
				// split takes a regular expression, so the pipe is bracketed to match it
				// literally; "A1|X|0812|AKTIF" gives four cells. Trailing empty fields are dropped
				// by split, so a row can have fewer cells than the header.
				col = z.split("[|]");
				tbRow = new TableRow(this);
				tbRow.setBackgroundColor(Color.WHITE);

				for (String t : col) {
					tvRow = new TextView(this);
					tvRow.setTextSize(12);
					tvRow.setPadding(13, 2, 13, 2);
					tvRow.setText(t);
					tvRow.setTextColor(Color.BLACK);
					tvRow.setGravity(Gravity.LEFT);
					tbRow.addView(tvRow);
				}
				tbStatus.addView(tbRow);
			}
		}
	}
}
