/*
 * Lets the user add a customer ID under a product to a named group. The product list is fetched
 * from a server into the shared provider `pr`. The ID is typed or picked from contacts, and the
 * group is chosen from the spinner or typed as a new name. After a yes/no dialog, a background
 * thread sends a command message and polls for the reply. That thread shares `timeout` and `msg`
 * with the UI callbacks. The product list must be loaded before the add button can use it.
 */
package id.co.melvono.javapay.payment.kolter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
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

import id.co.melvono.javapay.R;

import java.util.Arrays;

import library.Sharedpref;
import library.plugin;
import library.yahooMessenger;

public class Kolektif extends Activity {
	private int kolektifId;
	private String nama,namas,namaKol,kode, idpel, msg;
	private Spinner sProduk, sNama;
	private EditText etIdpel, etNama;
	private Button bCari, bTambah;
	/**
	 * `timeout` counts reply-polling iterations; `selected` holds the group position chosen when
	 * the screen opened, compared later to decide where to return.
	 */
	private int timeout = 0 ,selected;

	private plugin p;
	private yahooMessenger ym;
	private provider pr;
	private Sharedpref sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kolektif);

		ym = new yahooMessenger();
		ym.isLogin();

		sp = new Sharedpref(this);
		p = new plugin();
		pr = new provider();

		// The launching intent must carry extras; `getExtras()` is dereferenced directly here and
		// again later.
		kolektifId = getIntent().getExtras().getInt("id");
		namaKol = getIntent().getExtras().getString("namaKol");

		addListenerEditText();
		addListenerSpinner();
		setHarga();
		addListenerButton();

	}

	private String[] daftarNama;
	private void addListenerSpinner() {
		sProduk = (Spinner) findViewById(R.id.s_produk);
		sNama = (Spinner) findViewById(R.id.s_nama);
		sProduk.setEnabled(false);
		sNama.setEnabled(false);

		namas = getIntent().getExtras().getString("nama");

		// Position 0 is a placeholder meaning "type a new group name"; for example `nama` "A,B"
		// gives ["*grup*","A","B"], so real groups start at 1.
		daftarNama = ("*grup*," + namas).split(",");
		addItemsOnSpinner(daftarNama, sNama);

		selected = 0;
		if (!namaKol.equals("")) {
			// `indexOf` gives -1 when `namaKol` is not in the list.
			selected = Arrays.asList(daftarNama).indexOf(namaKol);
		}
		sNama.setSelection(selected);

		sNama.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The name field is editable only for the new-group entry with an ID longer than 2
				// characters, matching the rule in the text watcher.
				if (arg0.getSelectedItemPosition() == 0 && etIdpel.length() > 2) {
					etNama.setEnabled(true);
				} else {
					etNama.setEnabled(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		sProduk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row 0 of the provider table holds codes and row 1 holds names in the same order,
				// so one spinner position indexes both; one code needs text input, the rest
				// numeric.
				if (pr.getProviderPdam()[0][arg0.getSelectedItemPosition()]
						.equals("PDAMPLB")) {
					etIdpel.setText("");
					etIdpel.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					// === set inputtype number ===
					if (etIdpel.getInputType() == InputType.TYPE_CLASS_TEXT) {
						etIdpel.setText("");
						etIdpel.setInputType(InputType.TYPE_CLASS_NUMBER);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

	}

	private void setHarga() {
		p.setProgresdialog(Kolektif.this, "", "mohon tunggu..");
		// The network call runs off the UI thread; spinner changes are posted back with
		// `runOnUiThread`.
		new Thread() {
			public void run() {
				String json = p
						.getURL("https://server.example/pulsa.php?h=pasca&k="
								+ sp.getKode());
				if (json.equals("xxx")) {	// no list came: say so and close (parsing it below would crash)
					runOnUiThread(new Runnable() {
						public void run() {
							p.setToast(getBaseContext(), "PERIKSA KONEKSI JARINGAN ANDA");
						}
					});
					p.stopProgresdialog(); finish(); return;
				}

				p.setDecode_json(json);
				// `jk` is the item count; items are keyed "1" to `jk` and stored at index i-1, so
				// `jk`=2 fills columns 0 and 1.
				int jk = Integer.valueOf(p.getDecode_json("jk"));
				String[][] pdam = new String[2][jk];
				for (int i = 1; i <= jk; i++) {
					p.setDecode_json2(String.valueOf(i));

					pdam[0][i - 1] = p.getDecode_json2("b");
					pdam[1][i - 1] = p.getDecode_json2("n");
				}
				pr.setProviderPdam(pdam);
				runOnUiThread(new Runnable() {
					public void run() {
						addItemsOnSpinner(pr.getProviderPdam()[1], sProduk);
					}
				});
				p.stopProgresdialog();
			}
		}.start();
	}

	private void addListenerEditText() {
		etIdpel = (EditText) findViewById(R.id.et_idpel);
		etNama = (EditText) findViewById(R.id.et_nama);
		etNama.setEnabled(false);
		etIdpel.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fewer than 3 characters keeps the product spinner, add button and name field
				// disabled.
				if (s.length() > 2) {
					if (sNama.getSelectedItemPosition() == 0) {
						etNama.setEnabled(true);
					}

					sProduk.setEnabled(true);
					sNama.setEnabled(true);
					bTambah.setEnabled(true);
					String st = s.toString();

					// Each `setText` re-enters this method with the cleaned text, for example "+62
					// 812-3" becomes "+62812-3", then "0812-3", then "08123", after which nothing
					// changes and the recursion stops.
					if (st.contains(" ")) {
						st = st.replace(" ", "");
						etIdpel.setText(st);
					}
					if (st.contains("+62")) {
						st = st.replace("+62", "0");
						etIdpel.setText(st);
					}
					if (st.contains("-")) {
						st = st.replace("-", "");
						etIdpel.setText(st);
					}
					if (st.contains("(") || st.contains(")")) {
						st = st.replace("(", "");
						st = st.replace(")", "");
						etIdpel.setText(st);
					}
				} else {
					sProduk.setEnabled(false);
					bTambah.setEnabled(false);
					etNama.setEnabled(false);
				}
			}
		});
	}

	private void addListenerButton() {
		bCari = (Button) findViewById(R.id.b_cari);
		bTambah = (Button) findViewById(R.id.b_tambah);
		bTambah.setEnabled(false);

		bCari.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickContact(v);
			}
		});

		bTambah.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This relies on `setHarga` having filled the provider table; the code comes from
				// the same position as the visible product name.
				kode = pr.getProviderPdam()[0][sProduk.getSelectedItemPosition()];
				idpel = etIdpel.getText().toString();
				// Position 0 takes the typed name, and any other position takes the existing group
				// name.
				nama = (sNama.getSelectedItemPosition() == 0 ? etNama.getText()
						: sNama.getSelectedItem()).toString();

				if (kode.isEmpty() || idpel.isEmpty() || nama.isEmpty()) {
					p.setDialog(Kolektif.this, "Semua Kolom Harus Diisi!!");
				} else {
					// "-" resets the dialog result; the thread below polls it every delay until it
					// becomes "1" (send) or "2" (stop).
					p.setValueDialog("-");
					p.setYesNoDialog(Kolektif.this, "Anda Yakin Menambahkan  "
							+ sProduk.getSelectedItem().toString()
							+ " Dengan ID Pelanggan "
							+ idpel
							+ " pada KOLEKTIF " + nama +"?", "TAMBAH", "BATAL",
							false);
					new Thread() {
						public void run() {
							for (;;) {
								p.setDelay(1);
								if (p.getValueDialog().equals("1")) {
									// The last received sender and message are cleared so an
									// earlier reply is not taken as the answer to this request.
									yahooMessenger.setReceivedFrom("-");
									yahooMessenger.setReceivedMsg("-");
									// The command is dot-separated: KOLEKTIF.ADD, then group name,
									// product code, customer ID and PIN.
									ym.sendMessanges(server.getYmCenter(),
											"KOLEKTIF.ADD."
													+ nama
													+ "."
													+ kode
													+ "."
													+ idpel + "."
													+ sp.getPin(),
													sp.getImei(), sp.getTipe(),
													sp.getUsername(),
													sp.getPassword(),
													sp.getPin(), sp.getNama(),
													sp.getKode());

									runOnUiThread(new Runnable() {
										public void run() {
											p.setProgresdialog(Kolektif.this,
													"", "Mohon tunggu");
										}
									});
									// A reply counts only once its sender is listed in
									// `server.getYmSender()`; after 210 polls without one, the
									// user gets a timeout dialog.
									for (;;) {
										timeout++;
										p.setDelay(1);
										if (!server.getYmSender().contains(
												yahooMessenger
														.getReceivedFrom())) {
											if (timeout >= 210) {
												p.stopProgresdialog();
												runOnUiThread(new Runnable() {
													public void run() {
														p.setDialog(
																Kolektif.this,
														"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
													}
												});
												timeout = 0;
												break;
											}
										} else {
											p.stopProgresdialog();
											msg = yahooMessenger.getReceivedMsg();
											timeout = 0;
											// Any reply without "GAGAL" is treated as success;
											// otherwise the reply text is shown as an error
											// dialog.
											if (!msg.contains("GAGAL")) {
												runOnUiThread(new Runnable() {
													public void run() {
														p.setToast(getBaseContext(),
																	msg);

														Intent intent = null;
														// When "act" is false and the group is unchanged,
														// the detail screen is reopened for this group;
														// otherwise the group list screen is reopened.
														if (!getIntent().getExtras().getBoolean("act") &&
																selected == sNama.getSelectedItemPosition()) {
															Daftar_kolektif_detail.kdA.finish();
															intent = new Intent(
															Kolektif.this,
															Daftar_kolektif_detail.class);
															intent.putExtra("id", kolektifId);
															intent.putExtra("nama", nama);
															intent.putExtra("namas", namas);
														} else {
															Daftar_kolektif.kA.finish();
															intent = new Intent(
															Kolektif.this,
															Daftar_kolektif.class);
														}
														
														// This screen closes itself before starting the
														// reopened screen, so going back does not return to
														// the filled form.
														finish();
														startActivity(intent);
													}
												});
											} else {
												runOnUiThread(new Runnable() {
													public void run() {
														p.setDialog(Kolektif.this, msg);
													}
												});
											}
											break;
										}
									}
									break;
								} else if (p.getValueDialog().equals("2")) {
									break;
								}
							}
						}
					}.start();
				}
			}
		});
	}

	/**
	 * A spinner's items are replaced wholesale with a new adapter over `temp`; the spinners for
	 * groups and products both use it.
	 */
	public void addItemsOnSpinner(String[] temp, Spinner spin) {
		ArrayAdapter dataAdapter = new ArrayAdapter(Kolektif.this,
				android.R.layout.simple_spinner_item, temp);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(dataAdapter);
	}

	/**
	 * The request code ties the contact-picker result back to `onActivityResult`.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;

	public void pickContact(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(intent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Both a cancelled pick and any other non-OK result only log.
		if (resultCode == RESULT_OK) {
			switch (reqCode) {
			case (RESULT_PICK_CONTACT):
				contactPicked(data);
				break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	private void contactPicked(Intent data) {
		try {
			Cursor cursor = null;
			Uri uri = data.getData();
			// The picked phone row is queried and its number is written into the ID field, which
			// runs the text watcher's cleanup, for example turning "+62" into "0". Any exception
			// is only printed.
			cursor = getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			String phone = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			cursor.close();
			etIdpel.setText(phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
