/*
 * Lets the user order a ticket amount and shows the transfer instructions sent back. Typed amounts
 * are reformatted with f.getMoneyformat, and ordering is allowed from six characters on. After the
 * user confirms in a yes/no dialog, a background thread saves a history row, sends
 * "TIKET.<amount>.<pin>" through ym to server.getYmCenter(), then polls for a reply from a server
 * sender for up to 210 rounds. A normal reply fills tvJumlah and enables the internet-banking
 * button; a fault reply or a timeout shows a dialog. The selected bank decides which reply line is
 * kept and which site bIb opens.
 */
package id.co.melvono.javapay.lain;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Tiket extends Activity{
	
	private Button bPesan;
	private Button bIb;
	private EditText etTiket;
	private TextView tvJumlah;
	private Spinner sBank;
	
	private tbHistory th;
	private plugin p;
	private format f;
	private Sharedpref sp;
	private yahooMessenger ym;
	
	/**
	 * Amount digits with the dots removed; written both by the text watcher and by the order
	 * click.
	 */
	private String tiket;
	private String msg;
	/**
	 * Counts polling rounds while waiting for the server reply.
	 */
	private int timeout=0;
	
protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiket);
		
		ym = new yahooMessenger();
        ym.isLogin();
        
		this.f=new format();
		this.p=new plugin();
		
		this.th=new tbHistory(this);
		this.sp=new Sharedpref(this);
		this.sp.setActive_time(f.getNown());
		this.sp.setTimeouts(f.getNown());
		this.sp.setCommit();
		
		tvJumlah=(TextView)findViewById(R.id.tv_jumlah);
		etTiket=(EditText)findViewById(R.id.et_tiket);
		
		// These names are also searched for in the reply lines, so each must appear exactly as the
		// server writes it.
		addItemsOnSpinnerBank(new String[] {"BCA", "BNI", "BRI", "MANDIRI"});
		addListenerEdittext();
		addListenerButton();
	}

	private void addListenerButton(){
		bPesan=(Button)findViewById(R.id.b_pesan);
		bIb=(Button)findViewById(R.id.b_ib);
		
		// bPesan is enabled once the amount is long enough; bIb only after a normal server reply.
		bPesan.setEnabled(false);
		bIb.setEnabled(false);
		
		bPesan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				p.setValueDialog("-");
				// Dots are stripped, e.g. "1.500.000" becomes "1500000".
				tiket=etTiket.getText().toString().replace(".","");
				p.setYesNoDialog(Tiket.this, "Anda Memesan Tiket Sejumlah "+f.getMoneyformat(tiket)+"?", "PESAN", "BATAL", false);
			    	    
			    Thread thread = new Thread() 
			    {
			      public void run() 
			      {
			    	// wait for the user's answer: "1" = order, "2" = cancel
			    	do{
			  	      p.setDelay(1);
			  	    
			  	      // "1" is the order answer; the loop keeps polling until the answer is "1"
			  	      // (send) or "2" (cancel).
			  	      if(p.getValueDialog().equals("1")){
			  	      
			  	    	  // Cleared before sending so an earlier message is not taken for this
			  	    	  // reply.
			  	    	  ym.setReceivedFrom("-");
			  	    	  ym.setReceivedMsg("-");
			  	    	  th.open();
			  	    	  // The history row stores the literal text "pin", while the message sent
			  	    	  // below carries sp.getPin().
			  	    	  th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), "TIKET."+tiket+".pin", "1");
			  	    	  ym.sendMessanges(server.getYmCenter(), "TIKET."+tiket+"."+sp.getPin(), sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
			  	    	  
			  	    	  runOnUiThread(new Runnable()
				    	  {
				    	    @Override
				    	    public void run()
				    	    {
				    	    	p.setProgresdialog(Tiket.this, "", "Mohon tunggu");
				    	    }
				    	   });
			  	    	  
			  	    		timeout=0;
			  	    		// At most 210 rounds of p.setDelay(1) before the timeout dialog.
			  	    		do{
			  	    			timeout++;
			  	    			p.setDelay(1);
			  	    			
			  	    			// A reply is accepted when server.getYmSender() contains the
			  	    			// sender that ym recorded.
			  	    			if(server.getYmSender().contains(ym.getReceivedFrom())){
			  	    				
			  	    				p.stopProgresdialog();
			  	    				msg=ym.getReceivedMsg();
			  	    				if(msg.contains("(NOMINAL HRS SAMA)")){
			  	    					String[] arrayMsg=msg.split("\n");
			  	    					msg=arrayMsg[0].replace("SLHKN TRANSFER ","")+"\n";
			  	    					for(int x= 1;x<=4;x++){
			  	    						if(arrayMsg[x].contains(sBank.getSelectedItem().toString())){
			  	    							msg=msg+arrayMsg[x];
			  	    							break;
			  	    						}
			  	    					}
			  	    				}
			  	    				
			  	    				// Replies that mention "GGN" or "GANGGUAN" only show a dialog
			  	    				// and leave bIb disabled.
			  	    				if(msg.contains("GGN")||msg.contains("GANGGUAN")){
			  	    					runOnUiThread(new Runnable()
			  			    	    	{
			  			    	    	    @Override
			  			    	    	    public void run()
			  			    	    	    {
			  			    	    	    	p.setDialog(Tiket.this, msg);
			  			    	    	    }
			  			    	    	});
			  	    				}else{
			  	    					runOnUiThread(new Runnable()
				    	    	    	{
				    	    	    	    @Override
				    	    	    	    public void run()
				    	    	    	    {
				    	    	    	    	tvJumlah.setText(msg);
				    	    	    	    	bIb.setEnabled(true);
				    	    	    	    }
				    	    	    	});
			  	    				}
			  	    				// Ends the thread, leaving both the reply loop and the outer
			  	    				// answer loop.
			  	    				return;
			  	    			}
			  	    		}while(timeout<210);
			  	    		
			  	    		p.stopProgresdialog();
			  	    		runOnUiThread(new Runnable()
			  	  		    	{
			  	  		    	    @Override
			  	  		    	    public void run()
			  	  		    	    {
			  	  		    	    	p.setDialog(Tiket.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
			  	  		    	    }
			  	  		    	});
			  	    		timeout=0;
			  	    		return;
			  	      }
			  	    }while(!p.getValueDialog().equals("2"));
			    }
		    };
		    thread.start();
			}
		});
		
		bIb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String link;
				String namaBank=sBank.getSelectedItem().toString();
				
				// Any name not matched by the first three checks opens the last site.
				if(namaBank.equals("MANDIRI")){
					link="https://ib.bankmandiri.co.id/retail/Login.do?action=form&lang=in_ID";
				}else if(namaBank.equals("BNI")){
					link="https://ibank.bni.co.id/";
				}else if(namaBank.equals("BCA")){
					link="https://ibank.klikbca.com/";
				}else{
					link="https://ib.bri.co.id/ib-bri/";
				}
				
				setLink(link);
			}
		});		
		
	}
	
	private void addListenerEdittext(){
		etTiket.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        	// Removed while setText runs so the watcher's own edit does not call
	        	// afterTextChanged again; added back at the end.
	        	etTiket.removeTextChangedListener(this);
				
	        	// Only lengths from 1 to 11 are reformatted, and the length counts the dots, e.g.
	        	// "1.000.000" has 9 characters.
	        	if(s.length()<12&&s.length()>0){
			    	tiket = String.valueOf(s);
			        tiket=tiket.replace(".","");
			        etTiket.setText(f.getMoneyformat(tiket));
			        etTiket.setSelection(etTiket.getText().length());
			    }else if(s.length()<=0){
			    	etTiket.setText("");
			    }
	        	
				// Fewer than 6 characters, e.g. "1.000", disables both buttons; "10.000" enables
				// ordering.
				if(s.length()<6){
					bPesan.setEnabled(false);
					bIb.setEnabled(false);
				}else{
					bPesan.setEnabled(true);
				}
				
				etTiket.addTextChangedListener(this);
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        }
	    });
	}
	
	private void setLink(final String link){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity(browserIntent);
	}
	
	private void addItemsOnSpinnerBank(String[] item) {
		 
		sBank = (Spinner) findViewById(R.id.s_bank);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, item);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sBank.setAdapter(dataAdapter);
		
	}
}
