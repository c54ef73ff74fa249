/*
 * Runs the internet-package purchase screen for the inetxl list, the same way as its sibling
 * screen but with the list stored through pr.setProviderXLinet. Package names go to the spinner,
 * and package codes and the allowed number prefixes are kept for the buy step and the number
 * check. A typed or picked number must pass the prefix check before buying is enabled. Buying asks
 * for confirmation, then a background loop waits on the dialog value before it saves history and
 * sends the request.
 */
package id.co.melvono.javapay.paketinet;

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

public class Xl extends Activity {

	private Button bCari, bBeli;
	private EditText etNomortujuan;
	private Spinner sProvider;
	private TextView tvProvider;
	private plugin p;
	private Sharedpref sp;
	private provider pr;
	private yahooMessenger ym;
	private format f;
	private tbHistory th;
	private String nomorTujuan, produk, nominal, tujuan, msg;
	/**
	 * pos stays 0 here and sets the spinner after loading; temp only mirrors the latest selection.
	 */
	private int pos, temp, counter, timeout = 0;
	/**
	 * Distinguishes the contact-picker result in onActivityResult.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net);

		ym = new yahooMessenger();
		ym.isLogin();

		f = new format();
		p = new plugin();
		pr = new provider();
		th = new tbHistory(this);
		sp = new Sharedpref(this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();

		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sProvider = (Spinner) findViewById(R.id.s_provider);
		tvProvider = (TextView) findViewById(R.id.tv_provider);
		tvProvider.setText("Paket");

		// The fetch runs asynchronously, so listeners are attached while the spinner is still
		// empty.
		setHarga();

		temp = sProvider.getSelectedItemPosition();

		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();
	}

	private void setHarga() {
		p.setProgresdialog(Xl.this, "", "mohon tunggu..");
		new Thread() {
			@Override
			public void run() {
				// The request blocks, hence the worker thread; a reply of exactly "xxx" takes the
				// connection-error path.
				String hasil = p.getURL("https://jm.reports.example/pulsa.php?h=inetxl&k=" + sp.getKode());
				if (hasil.equals("xxx")) {
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							p.setDialog(Xl.this, "PERIKASA KONEKSI JARINGAN ANDA");

						}
					});
					// Waits, one delay step at a time, until the error dialog sets the value to
					// "1", and then closes the screen.
					while (1 == 1) {
						p.setDelay(1);
						if (p.getValueDialog().equals("1")) {
							break;
						}
					}
					Xl.this.finish();
				} else {
					p.setDecode_json(hasil);
					int jml = Integer.valueOf(p.getDecode_json("jk"));
					String[][] dataHarga = new String[2][jml];
					int c = 0;
					// Entries are numbered from 1 but stored from column 0, so entry i lands in
					// column i - 1; jk = 2 fills columns 0 and 1.
					for (int i = 1; i <= jml; i++) {
						p.setDecode_json2(String.valueOf(i));
						c = i - 1;
						dataHarga[0][c] = p.getDecode_json2("n");
						dataHarga[1][c] = p.getDecode_json2("k");
					}
					// Stored as a one-element array whose string lists the allowed prefixes
					// separated by commas.
					pr.setHlr(new String[] { p.getDecode_json("l") });
					pr.setProviderXLinet(dataHarga);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							addItemsOnSpinner(pr.getProviderXLinet()[0], sProvider);
							sProvider.setSelection(pos);
							etNomortujuan.setText(tujuan);
						}
					});
					// The dialog is stopped from this worker thread after the UI update has been
					// queued.
					p.stopProgresdialog();
				}
			}
		}.start();
	}

	private void addListenerButton() {
		bCari = (Button) findViewById(R.id.b_cari);
		bBeli = (Button) findViewById(R.id.b_beli);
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
				// The spinner position indexes row 1 directly, which relies on both rows keeping
				// the same column order.
				nominal = pr.getProviderXLinet()[1][sProvider.getSelectedItemPosition()];
				// The lookup key is code and number joined by a dot; a result of 1 gives the plain
				// prompt, and any other result gives the already-bought warning.
				counter = th.getCounter(nominal + "." + nomorTujuan);
				// Cleared first so the loop below waits for a fresh answer.
				p.setValueDialog("-");
				th.close();
				if (counter == 1) {
					p.setYesNoDialog(Xl.this, "Anda Yakin Membeli Paket Internet " + produk + " Ke " + nomorTujuan + "?",
							"BELI", "BATAL", false);
				} else {
					p.setYesNoDialog(Xl.this, "Transaksi Paket Internet " + produk + " Ke " + nomorTujuan
							+ " Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL", false);
				}
				new Thread() {
					@Override
					public void run() {
						while (1 == 1) {
							p.setDelay(1);
							// On "1" it stores a row, sends "code.counter.number.pin-value"
							// through ym.sendMessanges, posts a toast, and finishes both screens;
							// on "2" it stops polling.
							if (p.getValueDialog().equals("1")) {
								th.open();
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), nominal + "." + counter + "."
										+ nomorTujuan + ".pin", "1");
								ym.sendMessanges(server.getYmCenter(),
										nominal + "." + counter + "." + nomorTujuan + "." + sp.getPin(), sp.getImei(),
										sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(),
										sp.getKode());
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										p.setToast(getBaseContext(), "Transaksi " + nominal + " " + nomorTujuan
												+ " sedang diproses");
									}
								});
								th.close();
								Inet.vI.finish();
								Xl.this.finish();
								break;
							} else if (p.getValueDialog().equals("2")) {
								break;
							}
						}
					}
				}.start();
			}
		});
	}

	public void addListenerSpinner() {
		sProvider.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, android.view.View v, int position, long id) {
				if (temp != sProvider.getSelectedItemPosition()) {
					temp = sProvider.getSelectedItemPosition();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	public void addListenerEdittext() {
		etNomortujuan.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				etNomortujuan.removeTextChangedListener(this);
				// Seven or more characters enable buying before normalisation, and a failed prefix
				// check disables it again.
				if (s.length() > 6) {
					bBeli.setEnabled(true);
					String num = s.toString();
					if (num.contains("+62 ")) {
						num = num.replace("+62 ", "0");
						// Rewrites made while the watcher is detached update the field without
						// calling this method again.
						etNomortujuan.setText(num);
					} else if (num.contains("+62")) {
						num = num.replace("+62", "0");
						etNomortujuan.setText(num);
					}

					if (num.contains("-")) {
						num = num.replace("-", "");
						etNomortujuan.setText(num);
					}
					String hlr = pr.getHlr()[0];
					String getPrefix = hlr.split(",")[0];
					// Math.min keeps substring in range when the number is shorter than the first
					// prefix.
					String prefix = num.substring(0, Math.min(num.length(), getPrefix.length()));
					// contains matches anywhere in the prefix list, not only at entry boundaries.
					if (!hlr.contains(prefix)) {
						p.setDialog(Xl.this, "Awalan " + prefix + " tidak dapat diisi Paket Internet XL");
						etNomortujuan.setText("");
						bBeli.setEnabled(false);
					}
				} else {
					bBeli.setEnabled(false);
				}
				etNomortujuan.addTextChangedListener(this);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
	}

	public void addItemsOnSpinner(String[] data, Spinner spin) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(dataAdapter);
	}

	public void pickContact(View v) {
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		// The selected phone row returns through onActivityResult under this request code.
		startActivityForResult(pickContactIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RESULT_PICK_CONTACT) {

				contactPicked(data);
			}
		} else {
			// gagal
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	private void contactPicked(Intent data) {
		try {
			Uri uri1 = data.getData();
			// A null URI or cursor throws inside the try and is printed, leaving the field
			// unchanged.
			Cursor cursor = getContentResolver().query(uri1, null, null, null, null);
			cursor.moveToFirst();
			int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			String phoneNo = cursor.getString(phoneIndex);
			cursor.close();
			// Setting the text runs the watcher, so a picked number is normalised and
			// prefix-checked like a typed one.
			etNomortujuan.setText(phoneNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
