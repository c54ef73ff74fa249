/*
 * Lets the user buy a Tri voucher for a phone number. Only the provider spinner is used, listing
 * voucher items, while the price spinner and its label are hidden. A background thread loads item
 * names, codes and one allowed-prefix list into the provider holder, then fills the spinner. The
 * text watcher normalizes the number and checks its prefix against that list. The purchase button
 * shows a confirm dialog, and a worker thread polls it to write history, send the order through
 * the messenger client, and close this screen along with the activity in Voucher.vA.
 */
package id.co.melvono.javapay.voucher;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import data.provider;
import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Tri extends Activity {
	private Button bCari, bBeli;
	private EditText etNomortujuan;
	private Spinner sNominal, sProvider;
	private TextView tvNominal, tvProvider, tvTujuan;
	private format f;
	private Sharedpref sp;
	private plugin p;
	private tbHistory th;
	private provider pr;
	private yahooMessenger ym;
	private int counter;
	private String tujuan, nomorTujuan, nominal, produk;
	private int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cdma);
		ym = new yahooMessenger();
		ym.isLogin();
		f = new format();
		sp = new Sharedpref(this);
		// Sets the active time and the timeout base to now in one commit, so this screen counts as
		// session activity.
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		p = new plugin();
		pr = new provider();
		th = new tbHistory(this);

		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sNominal = (Spinner) findViewById(R.id.s_nominal);
		sProvider = (Spinner) findViewById(R.id.s_provider);
		tvProvider = (TextView) findViewById(R.id.tv_provider);
		tvNominal = (TextView) findViewById(R.id.tv_nominal);
		tvProvider.setText("Voucher");
		tvNominal.setVisibility(View.GONE);
		tvTujuan = (TextView) findViewById(R.id.tv_nomortujuan);
		tvTujuan.setText("Nomor Penerima Kode Voucher");
		setHarga();
		sNominal.setVisibility(View.GONE);
		addListenerButton();
		addListenerEdittext();
	}

	/**
	 * Fetches and decodes off the UI thread, and applies spinner and text changes through
	 * runOnUiThread. The progress dialog closes on both paths.
	 */
	private void setHarga() {
		p.setProgresdialog(this, "", "mohon tunggu..");

		new Thread() {
			public void run() {
				String hasil = p.getURL("https://api.voucher.example/pulsa.php?h=voctri&k="
						+ sp.getKode());
				// The marker "xxx" means the fetch failed. The answer is reset before the dialog,
				// so the wait loop only ends on this dialog's "1", after which the screen closes.
				if (hasil.equals("xxx")) {
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable() {//showdialog
						@Override
						public void run() {
							p.setDialog(Tri.this,
									"PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					do {
						p.setDelay(1);
					} while (!p.getValueDialog().equals("1"));
					finish();
				} else {
					/* buat jsonnya */
					p.setDecode_json(hasil);

					/* kita pecah json */
					int jProv = Integer.valueOf(p.getDecode_json("jk"));
					String[][] productProvider = new String[2][jProv];
					// Item keys start at "1", so key i goes to slot i - 1. Row 0 holds display
					// names and row 1 holds the codes ordered.
					for (int i = 1; i <= jProv; i++) {
						p.setDecode_json2(String.valueOf(i));
						productProvider[0][i - 1] = p.getDecode_json2("n");
						productProvider[1][i - 1] = p.getDecode_json2("k");
					}
					// A single top-level prefix list applies to every item. It is wrapped in a
					// one-element array, so the watcher always reads index 0.
					String hlr = p.getDecode_json("l");
					pr.setHlr(new String[] { hlr });
					pr.setProviderTri(productProvider);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							/* buat spinner provider */
							addItemsOnSpinner(pr.getProviderTri()[0], sProvider);
							sProvider.setSelection(pos);
							/* buat edittext nomor telepon */
							etNomortujuan.setText(tujuan);
						}
					});
					p.stopProgresdialog();
				}
			}
		}.start();
	}

	private void addListenerButton() {
		bCari = (Button) findViewById(R.id.b_cari);
		bBeli = (Button) findViewById(R.id.b_beli);
		// Stays off until the watcher accepts a number of more than 6 characters with a valid
		// prefix.
		bBeli.setEnabled(false);
		bCari.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickContact(view);
			}
		});
		bBeli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				th.open();
				nomorTujuan = etNomortujuan.getText().toString();
				produk = sProvider.getSelectedItem().toString();
				// The selected item's code from row 1 of the provider array serves as the price
				// code. The spinner label is shown to the user as the product.
				nominal = pr.getProviderTri()[1][sProvider
						.getSelectedItemPosition()];
				// Counts earlier purchases of this code to this number. A result of 1 shows the
				// first-time prompt, and any other value shows the repeat warning.
				counter = th.getCounter(nominal + "." + nomorTujuan);
				p.setValueDialog("-");
				th.close();
				if (counter == 1) {
					p.setYesNoDialog(Tri.this,
							"Anda Yakin Membeli Voucher Tri " + produk + " Ke "
									+ nomorTujuan + "?", "BELI", "BATAL", false);
				} else {
					p.setYesNoDialog(
							Tri.this,
							"Transaksi Voucher Tri "
									+ produk
									+ " Ke "
									+ nomorTujuan
									+ " Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?",
							"BELI", "BATAL", false);
				}

				// Polls the dialog answer every p.setDelay(1) on its own thread. "1" runs the
				// purchase and "2" leaves the loop with nothing done.
				new Thread() {
					public void run() {
						do {
							p.setDelay(1);
							if (p.getValueDialog().equals("1")) {
								th.open();
								// With code T5, counter 1 and number 0895123, history stores
								// "T5.1.0895123.pin". The sent message carries the stored PIN in
								// place of "pin".
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),
										nominal + "." + counter + "." + nomorTujuan + ".pin", "1");
								// kirim yahoo sms
								ym.sendMessanges(
										server.getYmCenter(),
										nominal + "." + counter + "." + nomorTujuan
												+ "." + sp.getPin(),
										sp.getImei(), sp.getTipe(),
										sp.getUsername(), sp.getPassword(),
										sp.getPin(), sp.getNama(),
										sp.getKode());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										p.setToast(getBaseContext(),
												"Transaksi " + nominal
														+ " " + nomorTujuan
														+ " sedang diproses");
									}
								});
								th.close();
								// Finishes the parent voucher activity as well as this one after
								// the order is sent.
								Voucher.vA.finish();
								finish();
								break;
							} else if (p.getValueDialog().equals("2")) {
								break;
							}
						} while (true);
					}
				}.start();
			}
		});
	}

	public void addListenerEdittext() {
		etNomortujuan.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Removed while setText rewrites the field, so the rewrite doesn't call this
				// method again. It is re-added at the end.
				etNomortujuan.removeTextChangedListener(this);
				if (s.length() > 6) {
					bBeli.setEnabled(true);
					sNominal.setEnabled(true);
					String tujuan = s.toString();
					// "+62 " is checked before "+62" so that the space goes too. For example, "+62
					// 895-12" becomes "0895-12" and then "089512".
					if (tujuan.contains("+62 ")) {
						tujuan = tujuan.replace("+62 ", "0");
						etNomortujuan.setText(tujuan);
					} else if (tujuan.contains("+62")) {
						tujuan = tujuan.replace("+62", "0");
						etNomortujuan.setText(tujuan);
					}
					if (tujuan.contains("-")) {
						tujuan = tujuan.replace("-", "");
						etNomortujuan.setText(tujuan);
					}
					String hlr = pr.getHlr()[0];
					// The length of the first comma-separated prefix sets how many leading
					// characters are compared. Math.min keeps substring in range for short
					// numbers. For example, with "0895,0896", "08961234" yields "0896", which is
					// accepted.
					int a = hlr.split(",")[0].length();
					String cHlr = tujuan.substring(0, Math.min(tujuan.length(), a));
					if (!hlr.contains(cHlr)) {
						p.setDialog(
								Tri.this,
								"Awalan "
										+ cHlr
										+ " tidak dapat dijadikan nomor penerima Kode Voucher 3");
						etNomortujuan.setText("");
						bBeli.setEnabled(false);
					}
				} else {
					bBeli.setEnabled(false);
					sNominal.setEnabled(false);
				}
				etNomortujuan.addTextChangedListener(this);
			}
		});
	}

	public void addItemsOnSpinner(String[] l, Spinner view) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, l);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		view.setAdapter(dataAdapter);
	}

	public void pickContact(View v) {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the contact-pick request code is acted on. Cancelled or failed picks are logged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_PICK_CONTACT:
				contactPicked(data);
				break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	/**
	 * Takes the NUMBER column from the first row of the picked contact. Setting the field runs the
	 * watcher's normalization and prefix check. Any exception is printed and the field is left
	 * unchanged.
	 */
	private void contactPicked(Intent data) {
		try {
			Uri uri = data.getData();
			Cursor cursor = getContentResolver()
					.query(uri, null, null, null, null);
			cursor.moveToFirst();
			int phoneIndex = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			String num = cursor.getString(phoneIndex);
			cursor.close();
			etNomortujuan.setText(num);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final int RESULT_PICK_CONTACT = 85500;
}
