/*
 * Shows an about page fetched from the server. onCreate binds the single TextView and calls
 * setAbout, which opens a progress dialog and fetches the page for the stored code on a background
 * thread. It then renders the result as HTML on the UI thread and stops the dialog.
 */
package id.co.melvono.javapay.Setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.plugin;

public class About extends Activity {
	private Sharedpref sp;
	private plugin p;
	private TextView tvIsi;
	String getUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);
		sp = new Sharedpref(About.this);
		p = new plugin();
		tvIsi = (TextView)findViewById(R.id.tv_isi);
	
		setAbout();
	}
	
	private void setAbout() {
		p.setProgresdialog(About.this, "", "mohon tunggu..");
				
		new Thread() {
			public void run() {	
				// The stored code from Sharedpref is appended as the k parameter, so the server's
				// text depends on that code.
				getUrl =  p.getURL("https://jm.server.example/pulsa.php?h=about&k="+sp.getKode());
		       
		        runOnUiThread(new Runnable() {
					public void run() {
						// Views may only be changed on the UI thread, so the fetched text is
						// posted there. Html.fromHtml turns its markup into styled text.
						tvIsi.setText(Html.fromHtml(About.this.getUrl));
					};
				});
		        
		        p.stopProgresdialog();
			};
		}.start();
	}

}
