/*
 * Lets the user buy a voucher for a destination number. A background thread fetches provider
 * names, codes, prefix lists and nominal lists from the server and stores them in the shared
 * provider object as arrays indexed by provider position. Choosing a provider fills the nominal
 * spinner. The number field is normalised and checked against that provider's prefixes, which also
 * enables or disables the buy button. Buying checks the purchase history for the same nominal and
 * number, shows a yes/no dialog, then polls the plugin's dialog value from a second thread; on "1"
 * it writes a history row, sends the order message and closes.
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

public class Visik extends Activity {

	private yahooMessenger messenger;
	private Sharedpref sharedPref;
	private EditText etNomortujuan;
	private Spinner sProvider, sNominal;
	private plugin plugin;
	private provider provider;
	private TextView tvTujuan;
	private Button bBeli, bCari;
	private String tujuan;
	private int pos;
	/**
	 * Set by the buy click on the UI thread and then read and rewritten by the polling thread it
	 * starts.
	 */
	private String nomorTujuan, produk, nominal;
	private tbHistory history;
	private format formatter;
	/**
	 * History count for the current nominal and number; it picks the confirmation text and is
	 * embedded in the order string.
	 */
	private int counter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voc);
		messenger = new yahooMessenger();
		messenger.isLogin();
		formatter = new format();
		sharedPref = new Sharedpref(this);
		// Stores the current time as both the active time and the timeout, then commits both.
		sharedPref.setActive_time(formatter.getNown());
		sharedPref.setTimeouts(formatter.getNown());
		sharedPref.setCommit();
		plugin = new plugin();
		provider = new provider();
		this.history = new tbHistory(this);

		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sNominal = (Spinner) findViewById(R.id.s_nominal);
		sProvider = (Spinner) findViewById(R.id.s_provider);
		tvTujuan = (TextView) findViewById(R.id.tv_nomortujuan);

		tvTujuan.setText("Nomor Penerima Kode Voucher");
		// Starts the asynchronous fetch; the spinners stay empty until its UI runnable fills the
		// provider spinner.
		setHarga();
		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();
	}

	/**
	 * Shows a progress dialog, then downloads and parses the price list off the UI thread, so the
	 * network call never blocks the screen.
	 */
	private void setHarga() {
		plugin.setProgresdialog(this, "", "mohon tunggu..");
		new Thread() {
			public void run() {
				String json = plugin
						.getURL("https://server.example/pulsa.php?h=vocpulsa&k="
								+ sharedPref.getKode());

				// On the "xxx" reply it shows a dialog, waits for it to be confirmed and then
				// closes the activity.
				if (json.equals("xxx")) {
					plugin.stopProgresdialog();
					plugin.setValueDialog("-");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							plugin.setDialog(Visik.this,
									"PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					// wait until the dialog is confirmed
					while (true) {
						plugin.setDelay(1);
						if (plugin.getValueDialog().equals("1")) {
							break;
						}
					}

					// Runs once the polling loop sees "1", which the dialog confirmation sets
					// after the value was reset to "-".
					finish();

				} else {

					plugin.setDecode_json(json);

					// "jk" gives the provider count; for example, jk=3 sizes every array to 3 and
					// reads the entries keyed "1" to "3".
					int jumlah = Integer.valueOf(plugin.getDecode_json("jk"));

					// Row 0 holds the names shown in the provider spinner; row 1 holds the codes
					// later put in front of the nominal when buying.
					String providers[][] = new String[2][jumlah];

					String nomi[][] = new String[jumlah][];

					// Each entry is a comma-separated list of allowed number prefixes for that
					// provider.
					String hlr[] = new String[jumlah];

					// JSON keys start at 1, so each value is stored at index i-1 to line up with
					// spinner positions.
					for (int i = 1; i <= jumlah; i++) {
						plugin.setDecode_json2(String.valueOf(i));
						providers[0][i - 1] = plugin.getDecode_json2("n");
						providers[1][i - 1] = plugin.getDecode_json2("k");
						hlr[i - 1] = plugin.getDecode_json2("l");
						// Selects the "h" object of the current entry, whose keys "1" to "jnh"
						// hold that provider's nominals.
						plugin.setDecode_json3("h");
						int jumlahNominal = Integer.valueOf(plugin
								.getDecode_json2("jnh"));
						String[] nominals = new String[jumlahNominal];
						for (int j = 1; j <= jumlahNominal; j++) {
							nominals[j - 1] = plugin.getDecode_json3(String
									.valueOf(j));
						}
						nomi[i - 1] = nominals;
					}

					provider.setHlr(hlr);
					provider.setProviderVisik(providers);
					provider.setNominalVisik(nomi);

					// Spinner and text changes must happen on the UI thread; setting the provider
					// adapter also fires the provider listener, which fills the nominal spinner.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addItemsOnSpinner(provider.getProviderVisik()[0],
									sProvider);
							sProvider.setSelection(pos);
							etNomortujuan.setText(tujuan);
						}
					});

					plugin.stopProgresdialog();

				}
			}
		}.start();

	}

	private void addListenerButton() {
		bCari = (Button) findViewById(R.id.b_cari);
		bBeli = (Button) findViewById(R.id.b_beli);
		// Stays disabled until the number watcher accepts a number longer than 6 characters.
		bBeli.setEnabled(false);

		bCari.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickContact(v);

			}
		});

		bBeli.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				history.open();
				nomorTujuan = etNomortujuan.getText().toString();
				produk = sNominal.getSelectedItem().toString();
				// Keeps the text before the first dot, so a nominal such as "10.000" gives "10".
				nominal = produk.substring(0, produk.indexOf("."));
				// The key has the form nominal.number; a count of 1 gets the plain confirmation,
				// and any other count gets the repeat-purchase warning.
				counter = history.getCounter(nominal + "." + nomorTujuan);
				plugin.setValueDialog("-");
				history.close();
				if (counter == 1) {
					plugin.setYesNoDialog(Visik.this, "Anda Yakin Membeli Voucher Visik "
							+ sProvider.getSelectedItem().toString() + " "
							+ produk + " Ke " + nomorTujuan + "?", "BELI",
							"BATAL", false);
				} else {
					plugin.setYesNoDialog(Visik.this, "Transaksi Voucher Visik "
							+ sProvider.getSelectedItem().toString() + " "
							+ produk + " Ke " + nomorTujuan
							+ " Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?",
							"BELI", "BATAL", false);
				}
				
				// wait for the user's answer: "1" buys, "2" cancels
				new Thread() {
					public void run() {
						while (true) {
							plugin.setDelay(1);
							if (plugin.getValueDialog().equals("1")) {
								history.open();
								// Puts the provider code in front, so code "X" and nominal "10"
								// give "X10"; the history row stores a literal ".pin", while the
								// message carries the stored pin.
								nominal = provider.getProviderVisik()[1][sProvider
										.getSelectedItemPosition()] + nominal;
								history.insertHistory(formatter
										.getToday("yyyy-MM-dd HH:mm:ss"),
										nominal + "." + counter + "."
												+ nomorTujuan + ".pin", "1");
								messenger
										.sendMessanges(server.getYmCenter(),
												nominal + "." + counter + "."
														+ nomorTujuan+ "." + sharedPref.getPin(),
														sharedPref.getImei(),
														sharedPref.getTipe(),
														sharedPref.getUsername(),
														sharedPref.getPassword(),
														sharedPref.getPin(),
														sharedPref.getNama(),
														sharedPref.getKode());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										// By this point nominal already holds the code prefix, so
										// the toast shows, for example, "X10.000".
										plugin.setToast(getBaseContext(),
												"Transaksi "
														+ sProvider
																.getSelectedItem()
																.toString() + " "
														+ nominal + ".000 "
														+ nomorTujuan
														+ " sedang diproses");
									}
								});
								history.close();
								// Also finishes the activity held in Voucher.vA, so both screens
								// close after an order is sent.
								Voucher.vA.finish();
								finish();
								break;
							} else if (plugin.getValueDialog().equals("2")) {
								break;
							}
						}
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

				// Detached so that the setText calls below don't re-enter this method; it is
				// attached again at the end.
				etNomortujuan.removeTextChangedListener(this);

				if (s.length() > 6) {

					bBeli.setEnabled(true);

					String num = s.toString();

					// "+62 " is checked first so that the space goes too; "+62 812-3456" becomes
					// "0812-3456" and then "08123456".
					if (num.contains("+62 ")) {
						num = num.replace("+62 ", "0");
						etNomortujuan.setText(num);
					} else if (num.contains("+62")) {
						num = num.replace("+62", "0");
						etNomortujuan.setText(num);
					}

					if (num.contains("-")) {
						num = num.replace("-", "");
						etNomortujuan.setText(num);
					}

					// The prefix length comes from the first entry of the list; with "0811,0812"
					// it takes 4 characters, such as "0812", and then searches the whole list
					// string for it.
					String hlrterpilih = provider.getHlr()[sProvider
							.getSelectedItemPosition()];
					String prefixHp = num.substring(0, Math.min(num.length(), hlrterpilih.split(",")[0]
							.length()));

					if (!hlrterpilih.contains(prefixHp)) {
						plugin.setDialog(
								Visik.this,
								"Awalan "
										+ prefixHp
										+ " tidak bisa dijadikan nomor penerima Kode Voucher "
										+ sProvider.getSelectedItem()
												.toString());
						// Clearing the field runs the watcher again, which disables buying because
						// the length is now 0.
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
			public void onItemSelected(AdapterView<?> parent, View v, int pos,
					long id) {

				// Reloads the nominal list for the chosen position, then checks the typed number
				// again against the new provider's prefixes.
				if (!parent.getSelectedItem().toString().equals("")) {

					System.out.println(provider.getNominalVisik()[pos][0]);

					addItemsOnSpinner(provider.getNominalVisik()[pos], sNominal);

					String num = etNomortujuan.getText().toString();

					if (num.length() > 6) {

						String hlrterpilih = provider.getHlr()[sProvider
								.getSelectedItemPosition()];
						// Takes the same first-entry-length prefix as the text watcher, but
						// without its Math.min cap.
						String prefixHp = num.substring(0,
								hlrterpilih.split(",")[0].length());

						if (!hlrterpilih.contains(prefixHp)) {
							plugin.setDialog(
									Visik.this,
									"Awalan "
											+ prefixHp
											+ " tidak bisa dijadikan nomor penerima Kode Voucher "
											+ sProvider.getSelectedItem()
													.toString());
							etNomortujuan.setText("");
							bBeli.setEnabled(false);
						}
					}

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	/**
	 * Wraps the array in a plain text adapter; replacing the adapter resets the spinner's choices.
	 */
	public void addItemsOnSpinner(String[] item, Spinner spinner) {

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, item);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);

	}

	/**
	 * Request code used to match the contact picker's result in onActivityResult.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;

	public void pickContact(View view) {
		Intent i = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(i, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Any result that isn't OK is logged as a failed pick, whatever its request code.
		if (resultCode == Activity.RESULT_OK) {
			if (reqCode == RESULT_PICK_CONTACT) {
				contactPicked(data);
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	/**
	 * Reads the phone number column from the first row of the picked entry; setting the text runs
	 * the watcher, which normalises and checks it.
	 */
	private void contactPicked(Intent data) {
		try {
			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			cursor.moveToFirst();
			int phoneIdx = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			String phone = cursor.getString(phoneIdx);
			cursor.close();
			etNomortujuan.setText(phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
