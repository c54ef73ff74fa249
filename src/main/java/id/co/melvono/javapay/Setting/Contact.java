/*
 * Shows a contact page fetched from the server. setContact opens a progress dialog, requests the
 * contact text for the stored code on a worker thread, hands the result to the UI thread for HTML
 * rendering, and then closes the dialog.
 */
package id.co.melvono.javapay.Setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.plugin;

public class Contact extends Activity {
	private Sharedpref sp;
	private plugin p;
	private TextView tvIsi;
	String getUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);
		sp = new Sharedpref(Contact.this);
		p = new plugin();
		tvIsi = (TextView)findViewById(R.id.tv_isi);
	
		setContact();
	}
	
	
	private void setContact() {
		p.setProgresdialog(Contact.this, "", "mohon tunggu..");
				
		new Thread() {
			public void run() {	
				// The h parameter selects the contact page, and k carries the code from
				// Sharedpref. The result is kept in getUrl for the UI-thread runnable below.
				getUrl =  p.getURL("https://jm.server.example/pulsa.php?h=contact&k="+sp.getKode());
		       
		        runOnUiThread(new Runnable() {
					public void run() {
						// Rendering is posted with runOnUiThread because only that thread may
						// touch tvIsi.
						tvIsi.setText(Html.fromHtml(Contact.this.getUrl));
					};
				});
		        
		        p.stopProgresdialog();
			};
		}.start();
	}

}
