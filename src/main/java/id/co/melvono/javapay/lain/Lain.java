/*
 * Shows a grid of eight menu entries and opens a screen for the tapped one, matching the tapped
 * position to the label at the same index in menuLain. Mitra, Iklan and Komplain first show a list
 * dialog through p; a background thread then polls p's dialog value, where "-" means no answer
 * yet, and starts the activity that matches the chosen text. On creation the activity stores
 * itself in lA and writes the current time from f as both active time and timeouts in Sharedpref.
 */
package id.co.melvono.javapay.lain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import id.co.melvono.javapay.R;
import id.co.melvono.javapay.lain.agen.Aktifasimember;
import id.co.melvono.javapay.lain.agen.Daftarmember;
import id.co.melvono.javapay.lain.agen.Listmember;
import id.co.melvono.javapay.lain.agen.Transfertarik;
import id.co.melvono.javapay.lain.iklan.Aktifasiiklan;
import id.co.melvono.javapay.lain.iklan.Editiklan;
import id.co.melvono.javapay.lain.komplain.Komplaindeposit;
import id.co.melvono.javapay.lain.komplain.Komplaininfo;
import id.co.melvono.javapay.lain.komplain.Komplaintransaksi;
import id.co.melvono.javapay.lain.status.Tcekmutasi;
import id.co.melvono.javapay.lain.status.Tcekrekap;
import id.co.melvono.javapay.lain.status.Tcektransaksi;

import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterLain;
import library.plugin;
import library.yahooMessenger;

public class Lain extends Activity{

	/**
	 * Holds the most recently created instance; it is assigned in onCreate and never cleared here.
	 */
	public static Activity lA;
	
	private yahooMessenger ym;
	private GridView gridView;
	/**
	 * Labels indexed by grid position; the click listener compares them by text, so renaming a
	 * label also means changing the matching equals check.
	 */
	private String[] menuLain;
	/**
	 * Options of the submenu dialog now showing; replaced each time Mitra, Iklan or Komplain is
	 * tapped.
	 */
	private String[] choise;
	
	private plugin p;
	private format f;
	private Sharedpref sp;
	
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_grid);
	        
	        lA=this;
	        
	        ym = new yahooMessenger();
	        ym.isLogin();
	        
			this.f=new format();
			this.p=new plugin();
			this.sp=new Sharedpref(this);
			// Both values get the same current time, and setCommit then saves them together.
			this.sp.setActive_time(f.getNown());
			this.sp.setTimeouts(f.getNown());
			this.sp.setCommit();
	        
	        // addGridView must run first, because the listener uses gridView and menuLain, which
	        // only it assigns.
	        addGridView();
	        addListenetListView();
	 }
	
	private void addGridView(){
		// Eight labels, so grid position i looks up menuLain[i]; for example, position 6 gives
		// "Deposit" and opens Tiket.
		menuLain=new String[8];
		
		menuLain[0]="Rating";
		menuLain[1]="Cek Status Transaksi";
		menuLain[2]="Rekap Transaksi";
		menuLain[3]="Mutasi";
		menuLain[4]="Mitra";
		menuLain[5]="Iklan";
		menuLain[6]="Deposit";
		menuLain[7]="Komplain";
		
        GridViewCustomAdapterLain adapter	= new GridViewCustomAdapterLain(this);
        this.gridView	= (GridView) findViewById(R.id.gv_payment);
        gridView.setAdapter(adapter);
	}
	
	private void addListenetListView(){
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(menuLain[position].equals("Deposit")){
					Intent intent = new Intent(Lain.this, Tiket.class);
					startActivity(intent);
				}else if(menuLain[position].equals("Cek Status Transaksi")){
					Intent intent = new Intent(Lain.this, Tcektransaksi.class);
					startActivity(intent);
				}else if(menuLain[position].equals("Rating")){
					Intent intent = new Intent(Lain.this, Rating.class);
					startActivity(intent);
				}else if(menuLain[position].equals("Rekap Transaksi")){
					Intent intent = new Intent(Lain.this, Tcekrekap.class);
					startActivity(intent);
				}else if(menuLain[position].equals("Mutasi")){
					Intent intent = new Intent(Lain.this, Tcekmutasi.class);
					startActivity(intent);
				}else if(menuLain[position].equals("Mitra")){
					// Reset to "-" before the dialog opens, since the waiting loop below treats
					// "-" as no answer yet.
					p.setValueDialog("-");
					
					choise=new String[4];
					choise[0]="List Member";
					choise[1]="Registrasi Member Baru";
					choise[2]="Transfer/Tarik Saldo";
					choise[3]="Aktifasi Member";
					
					p.setListDialog(Lain.this, choise);
				    
				    // The wait runs on its own thread so that polling does not block the UI thread
				    // while the dialog is open.
				    Thread thread = new Thread() 
				    {
				      public void run() 
				      {
				    	// Polls with p.setDelay(1) until the dialog stores a choice in place of
				    	// "-".
				    	do{
				  	      p.setDelay(1);
				  	    }while(p.getValueDialog().equals("-"));
					    	    	  
				    	// The answer is compared with the same strings put in choise; a value that
				    	// matches none of them starts nothing.
				    	if(p.getValueDialog().equals("List Member")){
							Intent intent = new Intent(Lain.this, Listmember.class);
							startActivity(intent);
						}else if(p.getValueDialog().equals("Registrasi Member Baru")){
							Intent intent = new Intent(Lain.this, Daftarmember.class);
							startActivity(intent);
						}else if(p.getValueDialog().equals("Transfer/Tarik Saldo")){
							Intent intent = new Intent(Lain.this, Transfertarik.class);
							startActivity(intent);
						}else if(p.getValueDialog().equals("Aktifasi Member")){
							Intent intent = new Intent(Lain.this, Aktifasimember.class);
							startActivity(intent);
						}
				    	
				    	// Reset to "-" so the next submenu starts out unanswered.
				    	p.setValueDialog("-");
				      }
				    };
				    thread.start();
					
				}else if(menuLain[position].equals("Iklan")){
					p.setValueDialog("-");
					
					choise=new String[2];
					choise[0]="Aktifkan/Non Aktifkan";
					choise[1]="Edit Iklan";
					
					p.setListDialog(Lain.this, choise);
				    
				    Thread thread = new Thread() 
				    {
				      public void run() 
				      {
				    	do{
				  	      p.setDelay(1);
				  	    }while(p.getValueDialog().equals("-"));
					    	    	  
				    	if(p.getValueDialog().equals("Aktifkan/Non Aktifkan")){
							Intent intent = new Intent(Lain.this, Aktifasiiklan.class);
							startActivity(intent);
						}else if(p.getValueDialog().equals("Edit Iklan")){
							Intent intent = new Intent(Lain.this, Editiklan.class);
							startActivity(intent);
						}
				    	p.setValueDialog("-");
				      }
				    };
				    thread.start();
					
				}else if(menuLain[position].equals("Komplain")){
					p.setValueDialog("-");
					
					choise=new String[3];
					choise[0]="Info";
					choise[1]="Transaksi";
					// This "Deposit" belongs to the Komplain dialog and leads to Komplaindeposit,
					// not to Tiket.
					choise[2]="Deposit";
					
					p.setListDialog(Lain.this, choise);
				    
				    Thread thread = new Thread() 
				    {
				      public void run() 
				      {
				    	do{
				  	      p.setDelay(1);
				  	    }while(p.getValueDialog().equals("-"));
					    	    	  
				    	if(p.getValueDialog().equals("Info")){
							Intent intent = new Intent(Lain.this, Komplaininfo.class);
							startActivity(intent);
						}else if(p.getValueDialog().equals("Transaksi")){
							Intent intent = new Intent(Lain.this, Komplaintransaksi.class);
							startActivity(intent);
						}else if(p.getValueDialog().equals("Deposit")){
							Intent intent = new Intent(Lain.this, Komplaindeposit.class);
							startActivity(intent);
						}
				    	p.setValueDialog("-");
				      }
				    };
				    thread.start();
					
				}
			}
		});
	}
}
