/*
 * Lets the user buy a game voucher for a phone number. On create it stamps the session time, then
 * a background thread fetches the provider and price list, decodes it through the plugin helper
 * and stores the arrays in the provider holder before filling the provider spinner. Picking a
 * provider refills the price spinner and re-checks the number's prefix. The purchase button opens
 * a confirm dialog, and a worker thread polls its answer. On confirm, it writes a history row,
 * sends the order through the messenger client, then closes both this screen and the activity held
 * in Voucher.vA.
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
import android.widget.AdapterView;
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

public class Game extends Activity {
	private Button bCari, bBeli;
	private EditText etNomortujuan;
	private Spinner sNominal, sProvider;
	private TextView tvTujuan;
	private format f;
	private Sharedpref sp;
	private plugin p;
	private tbHistory th;
	private provider pr;
	private yahooMessenger ym;
	/**
	 * Purchase count for this price code and number from tbHistory.getCounter. It picks the
	 * confirm wording and is built into the order string.
	 */
	private int counter;
	private String tujuan, nomorTujuan, nominal, produk;
	private int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voc);
		ym = new yahooMessenger();
		ym.isLogin();
		f = new format();
		sp = new Sharedpref(this);
		// Sets both the active time and the timeout base to the current moment, then commits them
		// together, so opening this screen counts as session activity.
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		p = new plugin();
		pr = new provider();
		th = new tbHistory(this);

		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sNominal = (Spinner) findViewById(R.id.s_nominal);
		sProvider = (Spinner) findViewById(R.id.s_provider);
		tvTujuan = (TextView) findViewById(R.id.tv_nomortujuan);
		tvTujuan.setText("Nomor Penerima Kode Voucher");
		setHarga();
		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();
	}

	/**
	 * Runs the network call off the UI thread and sends every view update back through
	 * runOnUiThread. The progress dialog stays up until one of the two branches stops it.
	 */
	private void setHarga() {
		p.setProgresdialog(this, "", "mohon tunggu..");

		new Thread() {
			public void run() {
				String hasil = p.getURL("https://api.voucher.example/pulsa.php?h=vocgame&k="
						+ sp.getKode());
				// The marker "xxx" is the failure result. The dialog answer is reset to "-" first,
				// so the loop below waits for this dialog rather than reading an older answer.
				if (hasil.equals("xxx")) {
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable() {//showdialog
						@Override
						public void run() {
							p.setDialog(Game.this,
									"PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					// Blocks this worker thread until the dialog reports "1", then closes the
					// screen, since no price list could be loaded.
					do {
						p.setDelay(1);
					} while (!p.getValueDialog().equals("1"));
					finish();
				} else {
					/* buat jsonnya */
					p.setDecode_json(hasil);

					/* kita pecah json */
					int jProv = Integer.valueOf(p.getDecode_json("jk"));
					// Row 0 holds the names shown in the spinner and row 1 the matching codes. All
					// four arrays share the provider index, which the spinner position later
					// selects.
					String[][] productProvider = new String[2][jProv];
					String[][] productNominal = new String[jProv][];
					String[][] productNominalnom = new String[jProv][];
					String[] productHlr = new String[jProv];
					// JSON keys count from "1", so key i fills array slot i - 1. For example, jk =
					// 2 reads keys "1" and "2" into slots 0 and 1.
					for (int i = 1; i <= jProv; i++) {
						String[] np = null;
						String[] nn = null;
						p.setDecode_json2(String.valueOf(i));
						productProvider[0][i - 1] = p.getDecode_json2("n");
						productProvider[1][i - 1] = p.getDecode_json2("k");
						productHlr[i - 1] = p.getDecode_json2("l");

						int jNom = Integer.valueOf(p.getDecode_json2("jnh"));

						// Inside the current provider object, the "h" child gives the display
						// labels and the "no" child gives the price codes. Both are read with the
						// same 1-based keys, so np[j] and nn[j] describe the same item.
						p.setDecode_json3("h");
						p.setDecode_json3a("no");

						np = new String[jNom];
						nn = new String[jNom];
						for (int j = 1; j <= jNom; j++) {
							np[j - 1] = p.getDecode_json3(String.valueOf(j));
							nn[j - 1] = p.getDecode_json3a(String.valueOf(j));
						}
						productNominal[i - 1] = np;
						productNominalnom[i - 1] = nn;
					}
					pr.setHlr(productHlr);
					pr.setProviderGame(productProvider);
					pr.setNominalGame(productNominal);
					pr.setNominalGamenom(productNominalnom);
					// Spinners may only be changed on the UI thread. Setting the adapter here
					// fires the selection listener, which fills the price spinner.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							/* buat spinner provider */
							addItemsOnSpinner(pr.getProviderGame()[0],
									sProvider);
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
		// Stays off until the text watcher accepts a number of more than 10 characters whose
		// prefix matches the provider.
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
				produk = sNominal.getSelectedItem().toString();
				// Uses both spinner positions to index the parallel code array built in setHarga.
				// For example, provider 1 and item 0 read productNominalnom[1][0].
				nominal = pr.getNominalGamenom()[sProvider.getSelectedItemPosition()][sNominal
						.getSelectedItemPosition()];
				counter = th.getCounter(nominal + "." + nomorTujuan);
				p.setValueDialog("-");
				th.close();
				// A counter of 1 is taken as a first purchase. Any other value shows the
				// repeat-purchase warning instead.
				if (counter == 1) {
					p.setYesNoDialog(Game.this, "Anda Yakin Membeli Voucher Game "
							+ sProvider.getSelectedItem().toString() + " "
							+ produk + " Ke " + nomorTujuan + "?", "BELI",
							"BATAL", false);
				} else {
					p.setYesNoDialog(
							Game.this,
							"Transaksi Voucher Game "
									+ sProvider.getSelectedItem().toString()
									+ " "
									+ produk
									+ " Ke "
									+ nomorTujuan
									+ " Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?",
							"BELI", "BATAL", false);
				}

				// Polls the dialog answer on a separate thread so the click handler returns at
				// once. "1" runs the purchase and "2" exits without doing anything.
				new Thread() {
					public void run() {
						do {
							p.setDelay(1);
							if (p.getValueDialog().equals("1")) {
								th.open();
								// With price code G10, counter 2 and number 0812345678, history
								// stores "G10.2.0812345678.pin". The sent message ends with the
								// stored PIN instead of ".pin".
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
												"Transaksi "
														+ sProvider
																.getSelectedItem()
																.toString()
														+ " " + produk + " "
														+ nomorTujuan
														+ " sedang diproses");
									}
								});
								th.close();
								// Closes the parent voucher screen and this one, so the user goes
								// back past both after ordering.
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
				// Detached while the text is rewritten, so the setText calls below don't re-enter
				// this method. It is attached again at the end.
				etNomortujuan.removeTextChangedListener(this);
				if (s.length() > 10) {
					bBeli.setEnabled(true);
					String tujuan = s.toString();
					// The spaced form is tested first, so "+62 812" becomes "0812" rather than "0
					// 812". Dashes are stripped after that, so "+62 812-34" ends as "081234".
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
					String hlr = pr.getHlr()[sProvider
							.getSelectedItemPosition()];
					// The width of the first comma-separated prefix sets how many leading digits
					// are checked. With "0811,0812", a = 4, and "08123456789" gives "0812", which
					// is found. The check tests the whole string for a substring, not one entry.
					int a = hlr.split(",")[0].length();
					String cHlr = tujuan.substring(0, a);
					if (!hlr.contains(cHlr)) {
						p.setDialog(
								Game.this,
								"Awalan "
										+ cHlr
										+ " tidak bisa dijadikan nomor penerima Kode Voucher Game "
										+ sProvider.getSelectedItem()
												.toString());
						etNomortujuan.setText("");
						bBeli.setEnabled(false);
					}
				} else {
					bBeli.setEnabled(false);
				}
				etNomortujuan.addTextChangedListener(this);
			}
		});
	}

	public void addListenerSpinner() {
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String selItem = parent.getSelectedItem().toString();
				if (!selItem.equals("")) {
					// Loads the labels for the chosen provider. The number is re-checked only if
					// it is longer than 6 characters, because the prefix rule depends on the
					// provider.
					addItemsOnSpinner(pr.getNominalGame()[position], sNominal);
					String nowTujuan = etNomortujuan.getText().toString();
					if (nowTujuan.length() > 6) {
						String hlr = pr.getHlr()[sProvider
								.getSelectedItemPosition()];
						int a = hlr.split(",")[0].length();
						String cHlr = nowTujuan.substring(0, a);
						if (!hlr.contains(cHlr)) {
							p.setDialog(
									Game.this,
									"Awalan "
											+ cHlr
											+ " tidak bisa dijadikan nomor penerima Kode Voucher Game "
											+ sProvider.getSelectedItem()
													.toString());
							etNomortujuan.setText("");
							bBeli.setEnabled(false);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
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
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Only the contact-pick request is handled. Any cancelled or failed result is just
			// logged.
			case RESULT_PICK_CONTACT:
				contactPicked(data);
				break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	/**
	 * Reads the NUMBER column of the first row of the picked phone entry. Setting the text runs
	 * the watcher, which normalizes and checks it. On any exception the field is left as it was.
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
