/*
 * Lets the user check and then pay a bill with a provider chosen from a list that is downloaded
 * when the screen opens. A background thread parses the list into a three-row table kept in
 * providers, and the spinner is filled from row 1 of that table. The check and pay buttons first
 * show a yes/no dialog. A worker thread then waits for the answer, logs the request in history and
 * sends a dot-joined message through yahoo. After that it polls yahooMessenger's static last
 * sender and message, adding each new reply to the top of tvTagihan. Pay is enabled only after a
 * successful check, and any edit to the customer id turns it off again.
 */
package id.co.melvono.javapay.payment;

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
import android.view.View.OnClickListener;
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

public class Ppob extends Activity {

	private Spinner sProvider;
	private yahooMessenger yahoo;
	private Button bBayar, bCek, bCari, bCari2;
	private plugin plugin;
	private Sharedpref sharedPref;
	/**
	 * These fields are shared between the click handlers, the worker threads and the Runnables
	 * those threads post. A posted Runnable reads msg when it runs, so it may see a newer reply
	 * than the one it was posted for.
	 */
	private String idpel, kode, msg, hppelanggan;
	private EditText etIdpel, etHppelanggan;
	/**
	 * timeout counts polling steps of the check thread across its outer and inner loops, and nloop
	 * counts the inner loop only. Both are compared with 210.
	 */
	private int timeout = 0, nloop = 0;
	private TextView tvTagihan;
	private format formatter;
	private provider providers;
	private tbHistory history;
	private TextView  tvFee;
	/**
	 * Holds the latest check reply split on "/".
	 */
	private String[] temps;
	/**
	 * Points at the field that receives the picked contact number. bCari or bCari2 sets it just
	 * before opening the picker.
	 */
	private EditText etCari;
	/**
	 * Request code that onActivityResult matches to route the picker's result to contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
	private TextView tv_risicek;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppob);
		yahoo = new yahooMessenger();
		yahoo.isLogin();
		formatter = new format();
		plugin = new plugin();
		providers = new provider();
		history = new tbHistory(this);

		sharedPref = new Sharedpref(this);

		// Both the active time and the timeout are stamped with the current time and committed
		// together.
		sharedPref.setActive_time(formatter.getNown());
		sharedPref.setTimeouts(formatter.getNown());
		sharedPref.setCommit();

		// The list download runs on a worker thread, and the spinner is filled through
		// runOnUiThread. That posted task runs only after onCreate returns, so by then sProvider
		// has been assigned by addListenerSpinner.
		setHarga();

		addListenerSpinner();
		addListenerEditText();
		addListenerButton();
	}

	private void addListenerSpinner() {
		sProvider = (Spinner) findViewById(R.id.s_provider);
		sProvider
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Row 0 of the provider table holds the check codes. Choosing PDAMPLB
						// clears the id field and switches it to text input. Choosing another
						// provider clears it and switches it back to numbers only if it is
						// currently text. For example, PDAMPLB, then A, then B gives: cleared and
						// text, cleared and number, then left unchanged.
						if (providers.getProviderPdam()[0][arg0
								.getSelectedItemPosition()].equals("PDAMPLB")) {
							etIdpel.setText("");
							etIdpel.setInputType(InputType.TYPE_CLASS_TEXT);
						} else if (etIdpel.getInputType() == InputType.TYPE_CLASS_TEXT) {
							etIdpel.setText("");
							etIdpel.setInputType(InputType.TYPE_CLASS_NUMBER);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	private void setHarga() {
		// The progress dialog is opened here and closed by the worker on both the failure path and
		// the success path.
		plugin.setProgresdialog(this, "", "mohon tunggu..");
		new Thread() {

			@Override
			public void run() {
				String hasil = plugin
						.getURL("https://pulsa.example/pulsa.php?h=ppob&k="
								+ sharedPref.getKode());
				if (hasil.equals("xxx")) {	// no list came: say so and close (parsing it below would crash)
					runOnUiThread(new Runnable() { public void run() { plugin.setToast(getBaseContext(), "PERIKSA KONEKSI JARINGAN ANDA"); } });
					plugin.stopProgresdialog(); finish(); return;
				}
				plugin.setDecode_json(hasil);
				// "jk" gives the provider count n. Entries are keyed "1" to n, and entry i fills
				// column i-1. For example, jk=3 fills columns 0, 1 and 2.
				int jumlahProvider = Integer.valueOf(plugin
						.getDecode_json("jk"));
				// Row 0 holds the code used for checks, row 1 the name shown in the spinner, and
				// row 2 the code used for payment.
				String[][] strProvider = new String[3][jumlahProvider];
				for (int i = 1; i <= jumlahProvider; i++) {
					plugin.setDecode_json2(String.valueOf(i));
					strProvider[0][i - 1] = plugin.getDecode_json2("k");
					strProvider[1][i - 1] = plugin.getDecode_json2("n");
					strProvider[2][i - 1] = plugin.getDecode_json2("b");
				}
				providers.setProviderPdam(strProvider);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						addItemsOnSpinner(providers.getProviderPdam()[1],
								sProvider);
					}
				});
				plugin.stopProgresdialog();
			}
		}.start();
	}

	private void addListenerEditText() {
		etIdpel = (EditText) findViewById(R.id.et_idpel);
		etHppelanggan = (EditText) findViewById(R.id.et_hppelanggan);
		
		tvTagihan = (TextView) findViewById(R.id.tv_tagihan);
		tvFee = (TextView) findViewById(R.id.tv_fee);
		tv_risicek = (TextView) findViewById(R.id.tv_risicek);

		etHppelanggan.setEnabled(false);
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
				// More than 3 characters enables the check button, the phone field and its contact
				// button. Pay is switched off on every edit so that a new check is needed. Each
				// setText calls this watcher again with the cleaned text, and the pass after that
				// finds nothing to change. For example, "+62 812-34" ends up as "081234".
				if (s.length() > 3) {
					etHppelanggan.setEnabled(true);
					bCek.setEnabled(true);
					bBayar.setEnabled(false);
					bCari2.setEnabled(true);
					String string = s.toString();
					if (string.contains(" ")) {
						string = string.replace(" ", "");
						etIdpel.setText(string);
					}
					if (string.contains("+62")) {
						string = string.replace("+62", "0");
						etIdpel.setText(string);
					}
					if (string.contains("-")) {
						string = string.replace("-", "");
						etIdpel.setText(string);
					}
					if (string.contains("(") || string.contains(")")) {
						string = string.replace("(", "").replace(")", "");
						etIdpel.setText(string);
					}
				} else {
					etHppelanggan.setEnabled(false);
					bCek.setEnabled(false);
					bBayar.setEnabled(false);
					bCari2.setEnabled(false);
				}
			}
		});

		etHppelanggan.addTextChangedListener(new TextWatcher() {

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
				// Applies the same cleanup to the phone field but leaves the buttons alone.
				if (s.length() > 3) {
					String string = s.toString();
					if (string.contains(" ")) {
						string = string.replace(" ", "");
						etHppelanggan.setText(string);
					}
					if (string.contains("+62")) {
						string = string.replace("+62", "0");
						etHppelanggan.setText(string);
					}
					if (string.contains("-")) {
						string = string.replace("-", "");
						etHppelanggan.setText(string);
					}
					if (string.contains("(") || string.contains(")")) {
						string = string.replace("(", "").replace(")", "");
						etHppelanggan.setText(string);
					}
				}
			}
		});
	}

	private void addListenerButton() {
		bBayar = (Button) findViewById(R.id.b_bayar);
		bCek = (Button) findViewById(R.id.b_cek);
		bCari = (Button) findViewById(R.id.b_cari);
		bCari2 = (Button) findViewById(R.id.b_cari2);

		// These stay disabled until the id field holds more than 3 characters.
		bCek.setEnabled(false);
		bBayar.setEnabled(false);
		bCari2.setEnabled(false);
		bCari.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				etCari = etIdpel;
				pickContact(v);
			}
		});
		bCari2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				etCari = etHppelanggan;
				pickContact(v);
			}
		});
		bCek.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A check uses the row 0 code. hppelanggan becomes "." plus the number, or an
				// empty string. For example, code X, id 123 and phone 0812 give
				// "X.123.<pin>.0812".
				idpel = etIdpel.getText().toString();
				kode = providers.getProviderPdam()[0][sProvider
						.getSelectedItemPosition()];
				hppelanggan = etHppelanggan.getText().toString();
				hppelanggan = !hppelanggan.isEmpty() ? "." + hppelanggan : "";
				// The worker polls this value once per setDelay(1) step. "1" sends the request and
				// "2" ends the thread.
				plugin.setValueDialog("-");
				plugin.setYesNoDialog(
						Ppob.this,
						"Anda Yakin Melakukan Cek "
								+ sProvider.getSelectedItem().toString()
								+ " Dengan ID Pelanggan " + idpel + "?",
						"CEK", "BATAL", false);
				new Thread() {
					@Override
					public void run() {
						while (true) {
							plugin.setDelay(1);
							if (plugin.getValueDialog().equals("1")) {
								// Clears the last received sender and message before sending, so
								// an earlier reply is not taken as this request's answer.
								yahooMessenger.setReceivedFrom("-");
								yahooMessenger.setReceivedMsg("-");
								history.open();
								// The history entry stores the literal text "pin" in place of the
								// PIN value.
								history.insertHistory(
										formatter
												.getToday("yyyy-MM-dd HH:mm:ss"),
										kode + "." + idpel + "." + "pin"+
												hppelanggan,"1");
								yahoo.sendMessanges(server.getYmCenter(), kode
										+ "." + idpel + "." + sharedPref.getPin() +
										hppelanggan, sharedPref.getImei(),
										sharedPref.getTipe(),
										sharedPref.getUsername(),
										sharedPref.getPassword(),
										sharedPref.getPin(),
										sharedPref.getNama(),
										sharedPref.getKode());
								history.close();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										plugin.setProgresdialog(Ppob.this, "",
												"Mohon tunggu");
									}
								});
								// Each outer step checks whether the last sender is among the
								// server senders. After 210 steps with no match, a timeout dialog
								// is shown and the counter is reset.
								timeout = 0;
								while (true) {
									timeout++;
									plugin.setDelay(1);
									System.out.println(yahooMessenger
											.getReceivedMsg() + " hasil sout");
									if (server.getYmSender().contains(
											yahooMessenger.getReceivedFrom())) {
										plugin.stopProgresdialog();
										msg = yahooMessenger.getReceivedMsg();
										// A reply containing GAGAL is shown and ends the thread.
										if (msg.contains("GAGAL")) {
											history.open();
											history.close();
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// A reply already present in the text is not added
													// again. A text that is exactly "-" is replaced, and
													// otherwise the reply goes on top above a dashed
													// separator.
													if (!String
															.valueOf(
																	tvTagihan.getText())
															.contains(msg)) {
														if (tvTagihan.getText()
																.equals("-")) {
															tvTagihan
																	.setText(msg);
														} else {
															tvTagihan
																	.setText(msg
																			+ "\n--------------------------------------\n"
																					+ tvTagihan
																							.getText());
														}
													}
													plugin.setToast(
															getBaseContext(),
															msg);
												}
											});
											return;
										} else {

											boolean waiting = true;
											history.open();
											nloop = 0;

											while (waiting) {
												timeout++;
												nloop++;
												msg = yahooMessenger
														.getReceivedMsg();
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														temps = msg.split("/");

														if (!String
																.valueOf(
																		tvTagihan.getText())
																.contains(msg)) {
															if (tvTagihan
																	.getText()
																	.equals("-")) {
																tvTagihan
																		.setText(msg);
															} else {
																tvTagihan
																		.setText(msg
																				+ "\n--------------------------------------\n"
																						+ tvTagihan
																								.getText());
															}
															plugin.setToast(
																	getBaseContext(),
																	msg);
														}

														// With no phone number, hppelanggan is an empty
														// string, which every message contains, so a SUKSES
														// reply alone is enough to enable pay.
														if (msg.contains("SUKSES") && msg.contains(hppelanggan)) {
															bBayar.setEnabled(true);
														}else{
															bBayar.setEnabled(false);
														}
													}
												});
												// Stops on a balance report or after 210 iterations.
												if (msg.contains("SALDO")
														|| nloop >= 210) {
													break;
												}
											}
											history.close();
											// Ends on a balance report or once timeout has reached
											// 210. Otherwise it goes back to the outer polling
											// loop.
											if (msg.contains("SALDO") || timeout >= 210) {
												return;
											}
										}
									} else if (timeout >= 210) {
										plugin.stopProgresdialog();
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												plugin.setDialog(
														Ppob.this,
														"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
											}
										});
										timeout = 0;
										return;
									}
								}
							} else if (plugin.getValueDialog().equals("2")) {
								// A cancelled dialog ends the thread without sending anything.
								break;
							}
						}
					}
				}.start();
			}
		});
		bBayar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				idpel = etIdpel.getText().toString();
				// Payment uses the row 2 code for the same spinner position that a check maps to
				// row 0.
				kode = providers.getProviderPdam()[2][sProvider
						.getSelectedItemPosition()];
				hppelanggan = etHppelanggan.getText().toString();
				hppelanggan = !hppelanggan.isEmpty() ? "." + hppelanggan : "";
				plugin.setValueDialog("-");
				// Unlike a check, which clears these only after confirmation, payment clears the
				// last reply before showing the dialog.
				yahooMessenger.setReceivedFrom("-");
				yahooMessenger.setReceivedMsg("-");
				plugin.setYesNoDialog(
						Ppob.this,
						"Anda Yakin Membayar "
								+ sProvider.getSelectedItem().toString()
								+ " Dengan ID Pelanggan " + idpel + "?",
						"BAYAR", "BATAL", false);
				new Thread() {

					@Override
					public void run() {
						while (true) {
							plugin.setDelay(1);
							if (plugin.getValueDialog().equals("1")) {
								history.open();
								history.insertHistory(
										formatter
												.getToday("yyyy-MM-dd HH:mm:ss"),
										kode + "." + idpel + ".pin" +
										hppelanggan, "1");
								yahoo.sendMessanges(server.getYmCenter(), kode + "." + idpel + "." + sharedPref.getPin() +
										hppelanggan, sharedPref.getImei(), sharedPref
										.getTipe(), sharedPref.getUsername(), sharedPref.getPassword(), sharedPref.getPin(), sharedPref.getNama(),
										sharedPref.getKode());
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Only says the payment is being processed. The outcome
										// appears in tvTagihan as replies arrive.
										plugin.setToast(getBaseContext(), "Pembayaran "+sProvider.getSelectedItem().toString()+" "+idpel+" sedang diproses");
									}
								});

										// poll for the server reply until the balance report arrives, on this thread, not the UI's (210 ticks at most)
										boolean waiting = true;
										int detik = 0;

										while (waiting && detik++ < 210) {
											plugin.setDelay(1);
											if (server.getYmSender().contains(
													yahooMessenger.getReceivedFrom())) {
												msg = String.valueOf(yahooMessenger
														.getReceivedMsg());
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
												if (!String
														.valueOf(tvTagihan.getText())
														.contains(msg)) {
													// Skips the placeholder "-", empty messages and
													// single-space messages.
													if (!msg.equals("-") && !msg.equals("") && !msg.equals(" ")) {
														if (tvTagihan.getText()
																.equals("-")) {
															tvTagihan.setText(msg);
														} else {
															System.out
																	.println(msg
																			+ " report");
															tvTagihan
																	.setText(msg
																			+ "\n--------------------------------------\n"
																			+ tvTagihan
																					.getText()
																					.toString());
														}
													}
												}
													}
												});
												// Only a balance report ends the wait early.
												// Otherwise the loop stops when detik passes 210.
												if (msg.contains("SALDO")) {
													waiting = false;
												}
											}
										}
								history.close();
								// After one confirmed payment the thread ends, whether or not a
								// balance report arrived.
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

	/**
	 * Position i in the spinner must match column i of the provider table, because the handlers
	 * index the table by the selected position.
	 */
	public void addItemsOnSpinner(String[] items, Spinner spinner) {
		ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, items);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	/**
	 * Picks from phone entries, so the returned URI names a row that has a NUMBER column.
	 */
	public void pickContact(View v) {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// A result other than RESULT_OK, such as a cancelled picker, is only logged, and the field
		// keeps its text.
		if (resultCode == RESULT_OK) {
			switch (reqCode) {
			case (RESULT_PICK_CONTACT):
				contactPicked(data);
				break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
			return;
		}
	}

	private void contactPicked(Intent data) {
		Cursor cursor = null;
		try {
			String no = null;
			Uri uri = data.getData();
			cursor = getContentResolver().query(uri, null, null, null, null);
			// Reads NUMBER from the first row into the field chosen by etCari. setText runs that
			// field's watcher, which normalizes the number. Any exception is printed and the field
			// is left unchanged.
			cursor.moveToFirst();
			no = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			etCari.setText(no);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
