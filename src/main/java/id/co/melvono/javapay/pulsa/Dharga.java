/*
 * Shows a price table for top-up products, grouped by provider. setHarga fetches the price list on
 * a background thread behind a progress dialog, decodes the JSON through the plugin helper into
 * provider names and codes plus one newline-separated "code|name|price" string per provider,
 * stores both in providerData, and then fills the spinner on the UI thread. Choosing a provider
 * clears the table and rebuilds it from that provider's string in addRowColumnTable. When the
 * reply is the failure marker, it shows a dialog, waits until the dialog is confirmed and closes
 * the activity.
 */
package id.co.melvono.javapay.pulsa;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import data.provider;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Dharga extends Activity {

	private Spinner				sProvider;
	private TableRow			tbRow;
	private TextView			tvRow;
	private TableLayout			tbStatus;

	private String				kode;
	private String				produk;
	private String				harga;
	private String				nominal;
	private String[]			header;

	private String[]			col;
	private int					i;

	private yahooMessenger 		messenger;
	private Sharedpref			prefs;
	private plugin				pluginHelper;
	private provider			providerData;
	private format				formatter;
	private int					timeout = 0;

	private Button				bCek;
	private String				msg;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table3);

		messenger		= new yahooMessenger();
		providerData	= new provider	();
		pluginHelper	= new plugin	();
		formatter		= new format	();

		prefs = new Sharedpref(this);
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();

		sProvider    = (Spinner		) this.findViewById(R.id.s_provider);
		tbStatus	 = (TableLayout	) this.findViewById(R.id.tb_status);

		setHarga			();
		addListenerSpiner	();

	}

	private void setHarga() {

		// The dialog is opened before the worker starts and stopped on both the failure and the
		// success path.
		pluginHelper.setProgresdialog(Dharga.this, "", "mohon tunggu..");

		Thread addHarga = new Thread() {

			public void run () {	

				// The request runs on the worker thread because Android forbids network calls on
				// the main thread; the stored code from prefs is sent as the k parameter.
				String hasil	=	pluginHelper.getURL	("https://api.topup-service.example/pulsa.php"
						+"?h=hargapulsa"
						+"&k="+prefs.getKode());

				if(hasil.equals("xxx")){

					pluginHelper.stopProgresdialog();
					// Resetting the flag to "-" before showing the dialog means the wait loop
					// below cannot exit on a value left over from an earlier dialog.
					pluginHelper.setValueDialog("-");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Dialogs must be created on the UI thread, hence runOnUiThread.
							pluginHelper.setDialog	(Dharga.this, "PERIKASA KONEKSI JARINGAN ANDA");
						}
					});

					// wait until the dialog is confirmed
					do {
						// Polls with setDelay(1) between checks; only this worker thread blocks,
						// so the UI stays responsive to the confirmation.
						pluginHelper.setDelay(1);
					} while (!pluginHelper.getValueDialog().equals("1"));
					finish();


				} else {

					pluginHelper.setDecode_json	(hasil);
					// "jk" gives the provider count that sizes both arrays; row 0 of provItemPulsa
					// holds names and row 1 holds codes.
					int	jp		 = Integer.valueOf	(pluginHelper.getDecode_json("jk"));

					String   provItemPulsa[][]	=	new String[2][jp];
					String	 nomItemPulsa[]		=	new String[jp];


					// The JSON keys count from 1 while the arrays count from 0, hence the i1-1
					// indexes.
					for (int i1 = 1; i1 <=  jp; i1++) {

						pluginHelper.setDecode_json2(String.valueOf(i1));


						provItemPulsa[0][i1-1] = pluginHelper.getDecode_json2("n");
						provItemPulsa[1][i1-1] = pluginHelper.getDecode_json2("k");

						int	nh		 		   = Integer.valueOf(pluginHelper.getDecode_json2("jnh"));

						pluginHelper.setDecode_json3("kp");
						pluginHelper.setDecode_json3a("np");
						pluginHelper.setDecode_json3b("hr");

						nomItemPulsa[i1-1] 	   = "";

						for (int i2 = 1; i2 <=  nh; i2++) {

							nomItemPulsa[i1-1]  += pluginHelper.getDecode_json3(String.valueOf(i2)) + "|"
									+ pluginHelper.getDecode_json3a(String.valueOf(i2)) + "|"
									+ pluginHelper.getDecode_json3b(String.valueOf(i2)) + "\n";

						}

						// Drops the trailing newline; Math.max keeps the end index at 0 when the
						// provider had no entries and the string is empty.
						nomItemPulsa[i1-1]	= nomItemPulsa[i1-1].substring		(0, Math.max(0, nomItemPulsa[i1-1].length()-1));
					}

					providerData.setProviderPulsa(provItemPulsa);
					providerData.setNominalPulsa(nomItemPulsa);
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The spinner lists row 0 (names), so a spinner position is also the
							// index into the nominal array.
							addItemsOnSpinner(providerData.getProviderPulsa()[0], sProvider);
							
							sProvider.setSelection(0);
						}
					});

					pluginHelper.stopProgresdialog();

				}
			}};

			addHarga.start();
	}


	private void addListenerSpiner() {

		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {

				// A blank provider name leaves the current table unchanged.
				if(!parent.getSelectedItem().toString().equals("")){
					
					// Clears every row, including the header, which addRowColumnTable adds again
					// first.
					tbStatus.removeAllViewsInLayout();

					addRowColumnTable(providerData.getNominalPulsa()[position].split ("\n"));
					
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

	}

	private void addRowColumnTable (String[] value) {

		header		= new String[] {"KODE PRODUK", "NAMA", "HARGA"};

		tbStatus.setBackgroundColor(Color.BLACK);

		tbRow = new TableRow(this);
		tbRow.setBackgroundColor(Color.BLACK);

		for(String judul : header){

			tvRow = new TextView(this);
			tvRow.setPadding(13, 2, 13, 2);
			tvRow.setTextSize(12);
			tvRow.setTypeface(null, Typeface.BOLD);
			tvRow.setText(judul);
			tvRow.setTextColor(Color.WHITE);
			tvRow.setGravity(Gravity.CENTER);
			tbRow.addView(tvRow);

		}

		tbStatus.addView(tbRow);

		
		for (int i = 0; i < value.length; i++){
				
			// Lines without a "|" are skipped, such as the single empty string that splitting an
			// empty provider string yields.
			if(value[i].contains("|")) {
				
				col = value[i].split("[|]");
				
				// "-xxx-" marks a section heading row
				if(col[0].equals("-xxx-")) {

					// The first cell shows "x" in the row's own background colour, so it stays
					// invisible while pushing the heading text into the second column.
					tbRow = new TableRow(this);
					tbRow.setBackgroundColor(Color.parseColor("#3e4042"));

					tvRow = new TextView(this);
					tvRow.setTextSize(11);
					tvRow.setText("x");
					tvRow.setPadding(13, 2, 13, 2);
					tvRow.setTextColor(Color.parseColor("#3e4042"));
					tvRow.setGravity(Gravity.LEFT);
					tbRow.addView(tvRow);

					tvRow = new TextView(this);
					tvRow.setTextSize(11);
					tvRow.setText(col[1]);
					tvRow.setPadding(13, 2, 13, 2);
					tvRow.setTypeface(null, Typeface.BOLD);
					tvRow.setTextColor(Color.WHITE);
					tvRow.setGravity(Gravity.LEFT);
					tbRow.addView(tvRow);
					
				} else {
						
					// Product rows fill the three header columns in order, with the price aligned
					// right.
					tbRow = new TableRow(this);
					tbRow.setBackgroundColor(Color.WHITE);

					produk		 = col[0];

					tvRow = new TextView(this);
					tvRow.setTextSize(11);
					tvRow.setText(produk);
					tvRow.setPadding(13, 2, 13, 2);
					tvRow.setTextColor(Color.BLACK);
					tvRow.setGravity(Gravity.LEFT);
					tbRow.addView(tvRow);

					nominal	= col[1];

					tvRow = new TextView(this);
					tvRow.setTextSize(11);
					tvRow.setText(nominal);
					tvRow.setPadding(13, 2, 13, 2);
					tvRow.setTextColor(Color.BLACK);
					tvRow.setGravity(Gravity.LEFT);
					tbRow.addView(tvRow);

					harga	= col[2];

					tvRow = new TextView(this);
					tvRow.setTextSize(11);
					tvRow.setText(harga);
					tvRow.setPadding(13, 2, 13, 2);
					tvRow.setTextColor(Color.BLACK);
					tvRow.setGravity(Gravity.RIGHT);
					tbRow.addView(tvRow);						
					
				}

				// Heading and product rows are both added here, in the order of the lines.
				tbStatus.addView(tbRow);

			}

		}

	}


	/**
	 * Binds the given strings to the spinner through a standard ArrayAdapter, replacing any
	 * earlier adapter.
	 */
	public void addItemsOnSpinner(String[] value, Spinner sp) {

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, value);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(spinnerArrayAdapter);

	}

}
