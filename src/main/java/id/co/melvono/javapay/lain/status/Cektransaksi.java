/*
 * Lets the user pick a day of the current month and an optional destination, asks the center for
 * transaction status over yahooMessenger, and waits for the reply on a background thread. onCreate
 * stores the current time in Sharedpref and builds the date spinner. The click handler sends the
 * request and starts a polling thread that joins reply parts in msg. Once msg holds "SELESAI", it
 * is saved with the chosen date label and Tcektransaksi is opened. "CEK GAGAL", or 90 polls with
 * no reply, ends in a dialog.
 */
package id.co.melvono.javapay.lain.status;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import data.server;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Cektransaksi extends Activity {
	private yahooMessenger ym;
	private Sharedpref sp;
	private format f;
	private plugin p;

	private Spinner sTanggal;
	private EditText etTujuan;
	private Button bCek;
	private String[] tanggal, statuss;
	/**
	 * Shared between the click handler and its worker thread; timeout counts poll rounds.
	 */
	private int tgl, timeout = 0;
	private String tujuan, msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cek);

		ym = new yahooMessenger();
		ym.isLogin();

		f = new format();
		sp = new Sharedpref(this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();

		p = new plugin();

		addListenerSpinner();
		addListenerButton();
	}

	private void addListenerSpinner() {
		sTanggal = (Spinner) findViewById(R.id.s_tanggal);
		// If f.getToday("dd") gives "12", labels 1 through 12 are built, each with the
		// f.getToday("/MM/yyyy") suffix.
		tanggal = new String[Integer.valueOf(f.getToday("dd"))];

		for (int i = 0; i < Integer.valueOf(f.getToday("dd")); i++) {
			tanggal[i] = (i + 1) + f.getToday("/MM/yyyy");
		}

		this.addItemsOnSpinner(tanggal, sTanggal);
		// Selects the newest day; position plus one is sent as the day number.
		sTanggal.setSelection(tanggal.length - 1);
	}

	private void addListenerButton() {
		etTujuan = (EditText) findViewById(R.id.et_tujuan);
		bCek = (Button) findViewById(R.id.b_cek);

		bCek.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tujuan = etTujuan.getText().toString();
				tgl = sTanggal.getSelectedItemPosition() + 1;

				// Clears any earlier reply so only messages arriving after this send are read.
				yahooMessenger.setReceivedFrom("-");
				yahooMessenger.setReceivedMsg("-");
				// Adds the dot only when a destination was typed: day 3 with "X1" sends
				// "STATTRXTGLTUJ.3.X1", and with an empty field it sends "STATTRXTGLTUJ.3".
				tujuan = (tujuan.equals("")) ? "" : "." + tujuan;
				ym.sendMessanges(server.getYmCenter(), "STATTRXTGLTUJ."
						+ tgl + tujuan, sp.getImei(), sp.getTipe(),
						sp.getUsername(), sp.getPassword(), sp.getPin(),
						sp.getNama(), sp.getKode());
				p.setProgresdialog(Cektransaksi.this, "", "Mohon tunggu");

				// Reset per click so text and poll count from an earlier request are dropped.
				msg = "";
				timeout = 0;
				new Thread() {
					public void run() {
						while (true) {
							timeout++;
							p.setDelay(1);
							if (ym.getReceivedFrom().equals(
									server.getYmCenter())) {
								// The markers are searched in the joined text, so an answer spread
								// over several messages is handled.
								msg += ym.getReceivedMsg();

								if (msg.contains("SELESAI")) {
									sp.setMsg(msg);
									sp.setTemp(sTanggal.getSelectedItem()
											.toString());
									sp.setCommit();

									p.stopProgresdialog();

									runOnUiThread(new Runnable() {
										public void run() {
											Intent i = new Intent(
													Cektransaksi.this,
													Tcektransaksi.class);
											startActivity(i);
											finish();
										}
									});
									break;
								} else if (msg.contains("CEK GAGAL")) {
									runOnUiThread(new Runnable() {
										public void run() {
											p.setDialog(
													Cektransaksi.this,
													msg.substring(msg
															.indexOf("GAGAL, ") + 7));
										}

									});

									p.stopProgresdialog();
									break;
								} else {
									// Consumes this part so it is not appended twice; the loop
									// goes on waiting for the closing marker.
									yahooMessenger.setReceivedFrom("-");
									yahooMessenger.setReceivedMsg("-");
									continue;
								}
							} else if (timeout >= 90) {
								p.stopProgresdialog();

								runOnUiThread(new Runnable() {
									public void run() {
										p.setDialog(
												Cektransaksi.this,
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

		});
	}

	private void addItemsOnSpinner(String[] item, Spinner s) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, item);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(dataAdapter);
	}
}
