/*
 * Loads a receipt page in a WebView behind a progress dialog and refreshes active_time so Services
 * restarts its idle count. A worker thread counts ticks of plugin.setDelay(1). At 120 ticks it
 * closes the screen with a timeout toast. When the page finishes loading, the counter jumps to
 * 121, which ends the loop.
 */
package id.co.melvono.javapay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import library.Sharedpref;
import library.format;
import library.plugin;

public class Struk extends Activity {
	private WebView webView;
	private plugin plugin;
	private Sharedpref sharedPref;
	private format formatter;
	/**
	 * 121 is the "page loaded" value. It is past the trigger value of 120 and makes the loop
	 * condition false.
	 */
	private volatile int timeout = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		plugin = new plugin(); formatter = new format(); sharedPref = new Sharedpref(this);
		sharedPref.setActive_time(formatter.getNown()); sharedPref.setTimeouts(formatter.getNown());
		setTimeout();

		webView = (WebView) findViewById(R.id.webView); webView.getSettings().setJavaScriptEnabled(true);
		plugin.setProgresdialog(this, "", "Mohon tunggu");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("http://")) { view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); return true; } else { return false; }
			}
			@Override public void onPageFinished(WebView view, String url) { if(plugin.getProgresdialogshow()){ plugin.stopProgresdialog(); synchronized (Struk.this) { timeout = 121; } }}
		});
		webView.loadUrl("http://infoserver.example/sfor_mobile");
	}

	private void setTimeout(){
		Thread timeOut = new Thread() {
			@Override
			public void run(){
				// The counter is increased before the check, so the timeout fires exactly when it
				// reaches 120. A value of 121 set by onPageFinished skips that branch and exits
				// the loop.
				do{ synchronized (Struk.this) { timeout++; } plugin.setDelay(1); if (timeout==120 ) {
					runOnUiThread(new Runnable() {
						@Override public void run() {
							plugin.stopProgresdialog(); plugin.setToast(getBaseContext(), "TIMEOUT, Silahkan perikasa jaringan dan ulangi lagi"); finish();
					}}); return; } }while(timeout<=120);
		}};
		timeOut.start();
	}
}
