/*
 * Lets the user buy a KPK injection product for a phone number. The product list and allowed
 * number prefixes are fetched from a backend on a background thread, stored in `provider`, and
 * shown in the spinner on the UI thread. Numbers come from the keyboard or from the contact picker
 * and are normalised and prefix-checked by the text watcher. The Buy button opens a yes/no dialog
 * that another thread polls, and on confirmation the order is logged in history and sent through
 * the messenger.
 */
package id.co.melvono.javapay.tris;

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

public class Trikpk extends Activity {
	private EditText etNomortujuan;
	private Spinner sProvider;
	private TextView tvProvider, tvNote, tvNote2, tvTujuan;
	private Button bCari, bBeli;
	private String produk, nominal, nomorTujuan, tujuan, msg;
	private int pos, temp, counter, timeout = 0;
	/**
	 * Request code passed to startActivityForResult so onActivityResult can recognise the
	 * contact-picker reply.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
	private yahooMessenger messenger;
	private provider provider;
	private format formatter;
	private Sharedpref prefs;
	private plugin plugin;
	private tbHistory history;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net);

		messenger = new yahooMessenger();
		messenger.isLogin();

		formatter = new format();
		plugin = new plugin();
		provider = new provider();
		history = new tbHistory(this);

		prefs = new Sharedpref(this);
		// Stamps both the active time and the timeout base with the current time, then commits
		// them together.
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();

		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sProvider = (Spinner) findViewById(R.id.s_provider);
		tvProvider = (TextView) findViewById(R.id.tv_provider);
		tvNote = (TextView) findViewById(R.id.tv_note);
		tvNote2 = (TextView) findViewById(R.id.tv_note2);
		tvTujuan = (TextView) findViewById(R.id.tv_nomortujuan);
		
		tvTujuan.setText("Nomor KPK");
		tvNote.setText("NOTE: ");
		tvNote2.setText("Produk injek KPK hanya bisa digunakan pada perdana 3 KPK(Kartu Perdana Kosong)");
		tvProvider.setText("Voucher");
		
		setHarga();
		
		// Seeds temp with the initial spinner position so the selection listener only rewrites it
		// when the position actually changes.
		temp = sProvider.getSelectedItemPosition();
		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();
	}

	private void setHarga() {
		plugin.setProgresdialog(Trikpk.this, "", "mohon tunggu..");
		new Thread() {
			public void run() {
				String hasil = plugin.getURL("https://backend.example/pulsa.php?h=kpktri&k=" + prefs.getKode());
				plugin.setDecode_json(hasil);
				// The literal "xxx" is treated as a failed request: the spinner stays empty and
				// the screen closes after the user acknowledges the dialog.
				if (hasil.equals("xxx")) {
					plugin.stopProgresdialog();
					plugin.setValueDialog("-");
					runOnUiThread(new Runnable() {
						public void run() {
							plugin.setDialog(Trikpk.this, "PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					// Polls once per delay step until the dialog value becomes "1", so finish()
					// runs only after the network-error dialog is acknowledged.
					do {
						plugin.setDelay(1);
					} while (!plugin.getValueDialog().equals("1"));
					finish();
				} else {
					// "jk" gives the product count, and products are read from JSON keys "1" to jk
					// into array columns 0 to jk-1. For example, jk=3 fills columns 0, 1 and 2
					// from keys "1", "2" and "3".
					int iMax = Integer.valueOf(plugin.getDecode_json("jk"));
					int jMax = 2;
					int i;
					// Row 0 holds display names ("n") and row 1 holds product codes ("k"), so a
					// spinner position indexes both rows.
					String[][] providers = new String[jMax][iMax];
					for (i = 1; i <= iMax; i++) {
						plugin.setDecode_json2(String.valueOf(i));
						providers[0][i - 1] = plugin.getDecode_json2("n");
						providers[1][i - 1] = plugin.getDecode_json2("k");
					}
					// The allowed prefixes are kept as one comma-separated string in the first
					// slot of the hlr array.
					provider.setHlr(new String[] { plugin.getDecode_json("l"),});
					provider.setProviderTrikpkinet(providers);

					// Views may only be touched on the UI thread, so the spinner is filled there
					// after parsing.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							addItemsOnSpinner(provider.getProviderTrikpkinet()[0], sProvider);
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
		// Buy stays disabled until the text watcher sees a number longer than 10 characters.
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
				produk = sProvider.getSelectedItem().toString();
				// The product code is taken from row 1 at the same index as the selected name.
				nominal = provider.getProviderTrikpkinet()[1][sProvider.getSelectedItemPosition()];
				// The history counter for the key "code.number" picks the dialog text: 1 gives the
				// plain confirmation, and any other value gives the repeat-purchase warning.
				counter = history.getCounter(nominal + "." + nomorTujuan);
				// The dialog value is reset before the dialog is shown so the polling thread
				// cannot act on a previous answer.
				plugin.setValueDialog("-");
				history.close();

				if (counter == 1) {
					plugin.setYesNoDialog(Trikpk.this,"Anda Yakin Membeli Paket Internet " + produk + " Ke " + nomorTujuan + "?","BELI", "BATAL", false);
				} else {
					plugin.setYesNoDialog(Trikpk.this,"Transaksi Paket Internet " + produk + " Ke " + nomorTujuan + " Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?","BELI", "BATAL", false);
				}

				// Waits off the UI thread for the answer, checking once per delay step. A value of
				// "1" places the order and "2" abandons it.
				new Thread() {
					public void run() {
						do {
							plugin.setDelay(1);
							if (plugin.getValueDialog().equals("1")) {

								history.open();
								// The history row stores the literal ".pin" where the sent message
								// carries the real PIN from preferences.
								history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), nominal + "." + counter + "." + nomorTujuan + ".pin", "1");
								messenger.sendMessanges(server.getYmCenter(), nominal + "." + counter + "." + nomorTujuan + "." + prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										plugin.setToast(getBaseContext(), "Transaksi " + nominal + " " + nomorTujuan + " sedang diproses");
									}
								});
								history.close();
								Tris.tA.finish();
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

	public void addListenerSpinner() {
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if (temp != sProvider.getSelectedItemPosition()) {
					temp = sProvider.getSelectedItemPosition();
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	public void addListenerEdittext() {
		etNomortujuan.addTextChangedListener(new TextWatcher() {
			String nomor;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The watcher is detached while it rewrites the text so its own setText calls do
				// not re-enter it, and it is attached again at the end.
				etNomortujuan.removeTextChangedListener(this);
				if (s.length() > 10) {
					bBeli.setEnabled(true);

					nomor = s.toString();
					// "+62 " is tested before "+62" so the space is removed along with the country
					// code. For example, "+62 812-3456-789" becomes "0812-3456-789" and then
					// "08123456789" after the dashes are stripped.
					if (nomor.contains("+62 ")) {
						nomor = nomor.replace("+62 ", "0");
						etNomortujuan.setText(nomor);
					} else if (nomor.contains("+62")) {
						nomor = nomor.replace("+62", "0");
						etNomortujuan.setText(nomor);
					}

					if (nomor.contains("-")) {
						nomor = nomor.replace("-", "");
						etNomortujuan.setText(nomor);
					}

					String hlr = provider.getHlr()[0];
					// The prefix length comes from the first entry of the list. For example, with
					// hlr "0895,0896" the first 4 digits are taken and must appear somewhere in
					// the hlr string.
					String awalan = nomor.substring(0, hlr.split(",")[0].length());
					if (!hlr.contains(awalan)) {
						plugin.setDialog(Trikpk.this, "Awalan " + awalan + " tidak dapat diisi Injek KPK 3");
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

	public void addItemsOnSpinner(String[] producks, Spinner spinner) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, producks);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);

	}

	public void pickContact(View v) {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with the contact request code is handled; anything else is just
		// logged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_PICK_CONTACT:
				contactPicked(data);
				break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	private void contactPicked(Intent data) {
		Cursor cursor = null;
		try {
			String phoneNo = null;
			Uri uri = data.getData();
			cursor = getContentResolver().query(uri, null, null, null, null);
			// Reads the number (DATA1) from the first row. Setting it in the field triggers the
			// watcher's normalisation and prefix check.
			cursor.moveToFirst();
			int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
			phoneNo = cursor.getString(phoneIndex);
			etNomortujuan.setText(phoneNo);
		} catch (Exception e) {
			// Any failure while reading the contact is printed and ignored, leaving the field
			// unchanged.
			e.printStackTrace();
		} finally {
			// The cursor is closed in finally so it is released even when reading it throws.
			if (cursor != null) cursor.close();
		}
	}

}
