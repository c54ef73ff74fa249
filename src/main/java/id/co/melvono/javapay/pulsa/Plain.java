/*
 * Runs a purchase screen for other products. On start it fetches a catalogue of providers and
 * their denominations on a background thread and fills two spinners from it; the user then types
 * or picks a destination number and confirms a purchase. The parsed catalogue is kept in a
 * provider object whose arrays share their positions with the provider and denomination spinners,
 * so the spinner listener, the text listener and the buy button all look values up by selected
 * position. A worker thread waits for the confirm dialog by polling a shared dialog value. On
 * confirm, the order is logged to local history and sent as a dot-joined message through the
 * messenger.
 */
package id.co.melvono.javapay.pulsa;

import android.app.Activity;
import android.content.ContentResolver;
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

import data.provider;
import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Plain extends Activity {
	private provider provider;

	/**
	 * Repeat count that history returns for the current code and number; it is also the second
	 * field of the order message, so it must be set before the confirm thread reads it.
	 */
	private int counter;
	private int position;
	private plugin plugin;
	private Sharedpref sharedPref;
	private format formatter;
	private yahooMessenger messenger;
	private tbHistory history;

	/**
	 * Kept as fields rather than locals because the confirm worker and its toast runnable read
	 * them after onClick has returned.
	 */
	private String nomorTujuan;
	private String nominal;
	private String produk;

	private String tujuan;

	/**
	 * Request code that onActivityResult matches to route the result of the contact picker.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;

	private EditText etNomortujuan;

	private Button bBeli;
	private Button bCari;

	private Spinner sProvider;
	private Spinner sNominal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voc);

		messenger = new yahooMessenger();
		messenger.isLogin();
		formatter = new format();
		sharedPref = new Sharedpref(this);

		// Active time and timeout are both stamped with the current time and then committed, so
		// the session times are refreshed each time this screen opens.
		sharedPref.setActive_time(formatter.getNown());
		sharedPref.setTimeouts(formatter.getNown());
		sharedPref.setCommit();

		plugin = new plugin();
		provider = new provider();
		history = new tbHistory(this);
		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sNominal = (Spinner) findViewById(R.id.s_nominal);
		sProvider = (Spinner) findViewById(R.id.s_provider);

		// setHarga only starts the fetch and returns at once, so the listeners below are attached
		// before the provider arrays have been filled.
		setHarga();
		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();
	}

	private void setHarga() {
		// Shown on the UI thread before the worker starts; each branch of the worker stops it
		// again.
		plugin.setProgresdialog(this, "", "mohon tunggu..");
		new Thread() {
			public void run() {
				String hasil = plugin.getURL("https://pulsa.example"
						+ "/pulsa.php?h=produklain2&k=" + sharedPref.getKode());

				// This sentinel result is treated as a network failure. The dialog value is reset
				// to "-" first, so a stale "1" cannot end the wait early. The worker then checks
				// once per setDelay(1) until the dialog yields "1", and then closes the screen.
				if (hasil.equals("xxx")) {
					plugin.stopProgresdialog();
					plugin.setValueDialog("-");
					runOnUiThread(new Runnable() {
						public void run() {
							plugin.setDialog(Plain.this,
									"PERIKASA KONEKSI JARINGAN ANDA");
						}
					});

					do {
						plugin.setDelay(1);
						if (plugin.getValueDialog().equals("1")) {
							break;
						}
					} while (true);

					finish();

				} else {

					plugin.setDecode_json(hasil);
					// "jk" holds the provider count; it sizes both dimensions of the catalogue.
					int jK = Integer.valueOf(plugin.getDecode_json("jk"));
					// Row 0 holds the names ("n") and row 1 the codes ("k"), one column per
					// provider. For example, jk=3 gives a 2x3 array. The denomination arrays are
					// jagged because each provider has its own "jnh" count.
					String provider_temp[][] = new String[2][jK];
					String nominal_temp[][] = new String[jK][];
					String nominal_temp_nom[][] = new String[jK][];
					String nominal[];
					String nominal_nom[];
					String provider_hlr[];
					provider_hlr = new String[jK];

					// The JSON keys run from "1" to jk, so entry i is stored at index i-1.
					for (int i = 1; i <= jK; i++) {
						plugin.setDecode_json2(String.valueOf(i));
						/** PROVIDER | CODE **/
						provider_temp[0][i - 1] = plugin
								.getDecode_json2("n");
						provider_temp[1][i - 1] = plugin
								.getDecode_json2("k");
						// Comma-separated list of number prefixes, which the prefix check in the
						// text and spinner listeners reads later.
						provider_hlr[i - 1] = plugin.getDecode_json2("l");
						/** NOMINAL | CODE **/
						int jNH = Integer.valueOf(plugin
								.getDecode_json2("jnh"));
						// For the same index ii, the values under "h" become the denomination
						// labels shown in the spinner, and the values under "no" become the codes
						// sent in the order.
						plugin.setDecode_json3("h");
						plugin.setDecode_json3a("no");

						// New arrays are made on each pass, so each provider row keeps its own
						// list.
						nominal = new String[jNH];
						nominal_nom = new String[jNH];
						for (int ii = 1; ii <= jNH; ii++) {
							nominal[ii - 1] = plugin.getDecode_json3(String
									.valueOf(ii));
							nominal_nom[ii - 1] = plugin.getDecode_json3a(String
									.valueOf(ii));
						}

						nominal_temp[i - 1] = nominal;
						nominal_temp_nom[i - 1] = nominal_nom;
					}

					// Stored together so that any spinner position indexes all four arrays alike.
					provider.setHlr(provider_hlr);
					provider.setProviderProduklain(provider_temp);
					provider.setNominalProduklain(nominal_temp);
					provider.setNominalProduklainnom(nominal_temp_nom);

					// The adapter must be set on the UI thread. Selecting a provider also fires
					// the provider listener, which fills the denomination spinner.
					runOnUiThread(new Runnable() {
						public void run() {
							addItemsOnSpinner(
									provider.getProviderProduklain()[0],
									sProvider);
							sProvider.setSelection(position);
							etNomortujuan.setText(tujuan);
						}
					});

					plugin.stopProgresdialog();
				}

			}
		}.start();
		return;
	}

	private void addListenerButton() {

		bCari = (Button) findViewById(R.id.b_cari);
		bBeli = (Button) findViewById(R.id.b_beli);
		// Stays disabled until the text listener sees a long enough number.
		bBeli.setEnabled(false);
		bCari.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pickContact(arg0);
			}

		});
		bBeli.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				history.open();
				nomorTujuan = etNomortujuan.getText().toString();
				produk = sNominal.getSelectedItem().toString();
				// Both spinner positions pick the code. For example, provider 1 and denomination 2
				// read getNominalProduklainnom()[1][2].
				nominal = provider.getNominalProduklainnom()[sProvider
						.getSelectedItemPosition()][sNominal
						.getSelectedItemPosition()];
				// History is looked up by "code.number". A count of 1 gives the plain
				// confirmation; any other value gives the "bought before" warning.
				counter = history.getCounter(nominal + "." + nomorTujuan);
				// Reset before the dialog opens, so the poll below waits only for this dialog's
				// answer.
				plugin.setValueDialog("-");

				history.close();

				if (counter == 1) {
					plugin.setYesNoDialog(Plain.this,
							"Anda Yakin Membeli "
									+ sProvider.getSelectedItem().toString()
									+ " " + produk + " Ke " + nomorTujuan + "?",
							"BELI", "BATAL", false);
				} else {
					plugin.setYesNoDialog(
							Plain.this,
							"Transaksi "
									+ sProvider.getSelectedItem().toString()
									+ " " + produk + " Ke " + nomorTujuan
									+ " Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?",
							"BELI", "BATAL", false);
				}
				// Polls the dialog value: "1" confirms the order, "2" ends the loop with no
				// action, and any other value keeps waiting.
				new Thread() {
					public void run() {
						do {
							plugin.setDelay(1);
							if (plugin.getValueDialog().equals("1")) {
								history.open();
								// Logs the same fields as the message, but with the literal "pin"
								// in place of the PIN. For example, code "X5", counter 2 and
								// number "0812345678" give "X5.2.0812345678.pin".
								history.insertHistory(formatter
										.getToday("yyyy-MM-dd HH:mm:ss"),
										nominal + "." + counter + "."
												+ nomorTujuan + ".pin", "1");
								// The message body is code.counter.number.PIN; the account details
								// from shared preferences follow as separate arguments.
								messenger.sendMessanges(
										server.getYmCenter(),
										nominal
												+ "."
												+ counter
												+ "."
												+ nomorTujuan
												+ "."
												+ sharedPref
														.getPin(), sharedPref
												.getImei(),
										sharedPref.getTipe(), sharedPref
												.getUsername(), sharedPref
												.getPassword(), sharedPref
												.getPin(), sharedPref.getNama(), sharedPref.getKode());
								runOnUiThread(new Runnable() {
									public void run() {
										plugin.setToast(
												getBaseContext(),
												"Transaksi "
														+ sProvider
																.getSelectedItem()
																.toString()
														+ " " + produk + " "
														+ nomorTujuan
														+ " sedang diproses");
									}
								});
								history.close();
								finish();
								break;
							} else if (plugin.getValueDialog().equals("2")) {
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

			public void afterTextChanged(Editable arg0) {
				// Removed first because the setText calls below would fire afterTextChanged again;
				// it is re-added at the end.
				etNomortujuan.removeTextChangedListener(this);
				// The length is measured before normalising, so "+62 8123" (8 characters) already
				// enables the buy button.
				if (arg0.length() > 6) {
					bBeli.setEnabled(true);
					String tujuan = arg0.toString();
					// "+62 " is tested before "+62" so that the space is removed too. For example,
					// "+62 812-3456-789" becomes "0812-3456-789" and then "08123456789".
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

					String check_hlr = provider.getHlr()[sProvider
							.getSelectedItemPosition()];
					// The prefix length comes from the first entry of the provider's list, and
					// Math.min handles shorter numbers. For example, with the list "0811,0812" and
					// the number "0812345678", the prefix is "0812"; it is found because contains
					// searches the whole list string.
					String awalan = tujuan.substring(0, Math.min(tujuan.length(), check_hlr.split(",")[0]
							.length()));
					if (!check_hlr.contains(awalan)) {
						plugin.setDialog(Plain.this, "Awalan " + awalan
								+ " tidak dapat diisi "
								+ sProvider.getSelectedItem().toString());
						// Clearing the field does not re-enter this listener, because it is
						// detached at this point.
						etNomortujuan.setText("");
						bBeli.setEnabled(false);
					}
				} else {
					bBeli.setEnabled(false);
				}

				etNomortujuan.addTextChangedListener(this);
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

		});
	}

	public void addListenerSpinner() {
		sProvider
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Skips providers whose name is blank.
						if (!parent.getSelectedItem().toString().equals("")) {
							// Reloads the denominations for the chosen position, then rechecks a
							// number already typed against the new provider's prefixes.
							addItemsOnSpinner(
									provider.getNominalProduklain()[pos],
									sNominal);
							String tujuan = etNomortujuan.getText().toString();
							if (tujuan.length() > 6) {
								String check_hlr = provider.getHlr()[sProvider
										.getSelectedItemPosition()];
								String awalan = tujuan.substring(0,
										check_hlr.split(",")[0].length());
								if (!check_hlr.contains(awalan)) {
									plugin.setDialog(Plain.this, "Awalan "
											+ awalan
											+ " tidak dapat diisi "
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

	public void addItemsOnSpinner(String[] list, Spinner spinner) {
		// Items appear in array order, so spinner positions match the catalogue indexes.
		ArrayAdapter dataAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	public void pickContact(View v) {
		// Picking from phone data rows returns a single phone entry rather than a whole contact.
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI); // Show
																		// user
																		// only
																		// contacts
																		// w/
																		// phone
																		// numbers
		startActivityForResult(pickContactIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data) {
		// Check which request it is that we're responding to
		if (resultCode == RESULT_OK) {
			// Only the contact-pick request is handled; other request codes are ignored.
			switch (requestCode) {
			case RESULT_PICK_CONTACT:
				contactPicked(data);
				break;
			}

		} else {
			// gagal pilih kontak
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	private void contactPicked(Intent data) {
		// Any failure, such as a missing row, is printed and leaves the field unchanged.
		try {
			Uri contactUri = data.getData();
			ContentResolver cr = getContentResolver();
			// A null projection returns all columns, and only the first row is read. The setText
			// below triggers the text listener, which normalises the number.
			Cursor pCursor = cr.query(contactUri, null, null, null, null);
			pCursor.moveToFirst();
			String nomor = pCursor.getString(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			pCursor.close();
			etNomortujuan.setText(nomor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
