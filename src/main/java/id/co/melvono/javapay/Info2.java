/*
 * Loads a list of entries from a remote URL on a background thread and shows them, rendered from
 * HTML, in a ListView; a long press copies an entry's text. If the fetch returns "xxx", it shows
 * an error dialog and closes the screen once that dialog reports "1".
 */
package id.co.melvono.javapay;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import database.tbHistory;

import java.util.ArrayList;

import library.format;
import library.plugin;
import library.yahooMessenger;

public class Info2 extends Activity {	
	private format formatter;
	private yahooMessenger messenger;
	private plugin helper;
	private ListView ls_history;
	private tbHistory th;
	
	ArrayList msg = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		messenger=new yahooMessenger();
		messenger.isLogin();
		formatter=new format();
		helper = new plugin();
		// Stores the "jmlPsn" extra, or 0 when absent, through the static format setter before
		// loading starts.
		format.setJmlpsn2(getIntent().getIntExtra("jmlPsn", 0));
		setInfo();
	}	
	private void setInfo(){		
		helper.setProgresdialog(this, "", "mohon tunggu..");
		new Thread() {
		    public void run() {
		        final String hasil = helper.getURL("http://jm.paymenthost.example/pulsa.php?h=info2&k=");
		        if(hasil.equals("xxx")){		        	
		        	helper.stopProgresdialog();
		        	helper.setValueDialog("-");	
		        	runOnUiThread(new Runnable() {
		            	public void run() {        		
		            		helper.setDialog(Info2.this,"PERIKASA KONEKSI JARINGAN ANDA");
		        		}
		        	}); 
		        	// Polls once per setDelay(1) until the dialog value becomes "1"; only this
		        	// worker thread waits, not the UI thread.
		        	while(true){ 
		        		helper.setDelay(1);
		        		if(helper.getValueDialog().equals("1"))break;
		        	}
		        	finish();
		        }else{
		        	helper.setDecode_json(hasil);
		        	// The loop runs i from 1 to jml_data-1, so with "jk" = 4 it reads keys "1",
		        	// "2" and "3" into positions 0, 1 and 2.
		        	int jml_data	= Integer.valueOf(helper.getDecode_json("jk"));
			    	for(int i=1;i<jml_data;i++){
						helper.setDecode_json2(String.valueOf(i));
			    		msg.add(i-1, Html.fromHtml(helper.getDecode_json2("n")));
			    	}
			    	// The ListView and its adapter are touched only on the UI thread.
			    	runOnUiThread(new Runnable() {
						public void run() {
							ls_history = (ListView)findViewById(R.id.lv_history);
		                	ArrayAdapter adapter = new ArrayAdapter(Info2.this, R.layout.tv_history, msg);
							ls_history.setAdapter(adapter); 
							addListenerListView();
						}			
					});	
			    	helper.stopProgresdialog();	
		        }
		    }
		}.start();		
	} 
	
	private void addListenerListView(){
		ls_history.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,int position, long id){
				// Casting the row to TextView depends on the tv_history layout's root being a
				// TextView. Returning false leaves the long click unconsumed.
				helper.setCopy(Info2.this, String.valueOf(((TextView)v).getText()));
				helper.setToast(getBaseContext(), "Copy");
				return false;
			}
		});
	}
}
