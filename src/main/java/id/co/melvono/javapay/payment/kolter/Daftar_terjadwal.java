/*
 * Shows the user's scheduled entries, fetched from the server, as a table and lets each row be
 * changed through a chain of dialogs. onCreate loads the list through setHarga, which fetches on a
 * background thread and hands the split reply to addRowColumnTable on the UI thread. Each row's
 * UBAH button opens a list dialog, and a polling thread waits for the choice and calls hapus or
 * statuskan. Those show a yes/no dialog, poll for the answer, send a message through the messenger
 * and poll for the reply. The konfirmasi counter and the timeout and msg fields are shared by
 * these threads, and a successful reply clears the table and reloads it.
 */
package id.co.melvono.javapay.payment.kolter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import data.server;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.plugin;
import library.yahooMessenger;

public class Daftar_terjadwal extends Activity{
	private plugin helper;
	private TextView tvRow;
	private TableRow tbRow;
	private TableLayout tbStatus;
	/**
	 * Holds the most recently created instance; it is set in onCreate.
	 */
	public static Activity tA;
	private Sharedpref prefs;
	private String msg;
	private yahooMessenger messenger;
	/**
	 * Counts polling passes while waiting for a server reply; it is shared by hapus and statuskan
	 * and reset to 0 whenever a wait ends.
	 */
	private int timeout=0;
	private volatile int konfirmasi=0;	// the confirmation now asked; an older one stops waiting
	private Button bRow,bTambah;
	/**
	 * col holds the fields of the row being built; header holds the five column titles.
	 */
	private String col[],header[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table5);
		  tA = this;
		  helper = new plugin();		  
		  messenger = new yahooMessenger();
		  prefs= new Sharedpref(this);
		  // Starts the background load of the table; the add button wired next opens the Terjadwal
		  // screen.
		  setHarga();
		  addListenerButton();
	}
	private void addListenerButton()
	{
		bTambah = (Button) findViewById(R.id.b_tambah);
		bTambah.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Daftar_terjadwal.this,Terjadwal.class);
                startActivity(i);				
			}
		});
	}
	//run thread
	private void setHarga()
	{
		helper.setProgresdialog(this, "", "mohon tunggu..");
		// The fetch runs off the UI thread, while splitting the reply on "<br/>" and building the
		// table happen on the UI thread, because views may only be touched there.
		new Thread(){
			public void run(){ 
				final String str = helper.getURL("https://api.example/pulsa.php?h=terjadwal&k="+prefs.getKode());
				runOnUiThread(new Runnable(){
					public void run() 
					{		
						System.out.println(prefs.getKode()+ " -> " + str+" ini hasil");
						String[] separated = str.split("<br/>");
						addRowColumnTable(separated);					
					}
				});
				helper.stopProgresdialog();
			}
		}.start();
	}
	
	//populate 
	private void addRowColumnTable(String[] separated)
    {
		header = new String[5];
		header[0] = "PRODUK";
		header[1] = "IDPEL"; 	
		header[2] = "WAKTU";
		header[3] = "STATUS";
		header[4] = "UBAH";
		
		 tbStatus = (TableLayout) findViewById(R.id.tb_status);
		 tbStatus.setBackgroundColor(Color.BLACK);
		 tbRow = new TableRow(this);
		 tbRow.setBackgroundColor(Color.BLACK);
		 
		for (String head : header) {
		        tvRow = new TextView(this);
		        tvRow.setPadding(53,2,3,2);
		        tvRow.setTextSize(15);
		        tvRow.setTypeface(null, Typeface.BOLD);
		        tvRow.setText(head);
		        tvRow.setTextColor(Color.WHITE);
		        tvRow.setGravity(Gravity.CENTER);
		        tbRow.addView(tvRow);
		  }
		// The header row is added first, so data rows follow it in the order the server sent them.
		tbStatus.addView(tbRow);
		for (String sHasil : separated) {
			// Only segments containing a pipe become rows; every other segment is skipped.
			if (sHasil.contains("|"))
			{
				// Each row needs at least five fields, because col[4] is read below; for example
				// "P1|123|08:00|ON|2---D---S" gives col = [P1, 123, 08:00, ON, 2---D---S].
				col = sHasil.split("[|]"); 
				tbRow = new TableRow(this);
				tbRow.setBackgroundColor(Color.WHITE);
				int colIndex = 0;
				final String produk = col[0];
				final String idpel = col[1];
				// With the example above, status = ["2", "D", "S"]; status[0] picks the toggle
				// direction, status[1] is used for HAPUS and status[2] for STATUS.
				final String status[] = col[4].split("---");
				for(String hasil:col)
				{
					// The fifth field is not shown as text; its cell gets the UBAH button instead,
					// and any fields past the fifth are shown as plain text.
					if (colIndex==4)
					{
		        		bRow = new Button(this);
		        		bRow.setText("UBAH");
		        		bRow.setBackgroundResource(R.drawable.flat_selector);      		
		        		bRow.setTextColor(Color.parseColor("white"));
		        		bRow.setOnClickListener(new View.OnClickListener() {										
							@Override
							public void onClick(View v) {
								// Resetting to "-" first means the waiting thread only reacts to a
								// choice made in this new dialog.
								helper.setValueDialog("-");
								String str[] = {"STATUS","HAPUS"};
								helper.setListDialog(Daftar_terjadwal.this,str);
								// wait for the choice from the list dialog
								final int ke = ++konfirmasi;
								new Thread(){
									public void run(){ 
										while(true)
										{
											// A newer confirmation has taken a higher number, so
											// this waiter stops.
											if (ke != konfirmasi) break;
											// "-" means nothing has been chosen yet, so the loop
											// keeps polling.
											if (helper.getValueDialog().equals("-"))
											{ }
											else if (helper.getValueDialog().equals("HAPUS"))
											{
												runOnUiThread(new Runnable(){
													public void run() 
													{
														// With status ["2","D","S"] and PIN 1234, the
														// message sent on confirm is "D1234".
														hapus(produk,idpel,status[1]+prefs.getPin());
													}
												});
												helper.setValueDialog("-");
												break;
											}
											else if (helper.getValueDialog().equals("STATUS"))
											{
												runOnUiThread(new Runnable(){
													public void run() 
													{
														// With status[0] "2" the action is AKTIFKAN and the
														// message is "S1.1234"; any other status[0] gives
														// NONAKTIFKAN and "S2.1234".
														statuskan(produk,idpel,status[0].equals("2")?"AKTIFKAN":"NONAKTIFKAN",
																status[2]+(status[0].equals("2")?"1":"2")+"."+prefs.getPin());
													}
												});
												helper.setValueDialog("-");
												break;
											}
											else if (helper.getValueDialog().equals("c"))
											{
												// "c" ends the wait without any action.
												break;
											}
										}
									}
								}.start();
							}
						});
						bRow.setGravity(Gravity.CENTER);
		        		tbRow.addView(bRow);
					}
					else
					{
						tvRow = new TextView(this);
						tvRow.setTextSize(14);
						tvRow.setPadding(23,10,10,10);
						tvRow.setText(hasil);
						tvRow.setTextColor(Color.BLACK);
						tvRow.setGravity(Gravity.LEFT);
				    	tbRow.addView(tvRow);
					}		
					colIndex++;
				}
				tbStatus.addView(tbRow);
			}		
		}
		// Once the table is built, the stored msg and temp preferences are reset to "-" and saved.
		prefs.setMsg("-");
		prefs.setTemp("-");
		prefs.setCommit();
    }
	private void hapus(String produk,String idpel,String sendMsg)
	{
		helper.setValueDialog("-");
		// The poller below treats "1" as confirm and "2" or "c" as stop.
		helper.setYesNoDialog(this,"Anda Yakin Hapus Produk "+produk+" ID Pelanggan "+idpel+"?", "HAPUS", "BATAL",true);
		//transaksi dengan server
		final int ke = ++konfirmasi;
		new Thread(){
			public void run(){ 
				while(true)
				{
					helper.setDelay(1);
					if (ke != konfirmasi) break;
					if (helper.getValueDialog().equals("-"))
					{ }
					else if (helper.getValueDialog().equals("1"))
					{
						// Clearing the last reply before sending keeps a reply left from an
						// earlier exchange from being read as this one's.
						messenger.setReceivedFrom("-");
						messenger.setReceivedMsg("-");
						
						// The command goes to the center address together with the stored device
						// and account details.
						messenger.sendMessanges(server.getYmCenter(),sendMsg,
								prefs.getImei(),prefs.getTipe(),prefs.getUsername(),
								prefs.getPassword(),prefs.getPin(),prefs.getNama(),prefs.getKode());
						System.out.println(server.getYmCenter()+"=>"+prefs.getImei()+"=>"+prefs.getTipe()+"=>"+prefs.getUsername()+"=>"+
								prefs.getNama()+"=>"+prefs.getKode());
						runOnUiThread(new Runnable(){
							public void run() 
							{
								helper.setProgresdialog(Daftar_terjadwal.this,"","Mohon tunggu");
							}
						});
						while(true)
						{
							timeout++;
							helper.setDelay(1);
							// A reply counts once the last sender is contained in the expected
							// sender string; its text is then copied into msg for the UI-thread
							// runnables.
							if (server.getYmSender().contains(messenger.getReceivedFrom() ))
							{
								helper.stopProgresdialog();
								msg = messenger.getReceivedMsg(); 
								timeout=0;
								// A reply containing "GAGAL" is shown in a dialog; any other reply
								// is shown as a toast and triggers a full reload.
								if (msg.contains("GAGAL"))
								{
									runOnUiThread(new Runnable(){
										public void run() 
										{
											helper.setDialog(Daftar_terjadwal.this,msg);	
										}
									});
								}
								else
								{
									runOnUiThread(new Runnable(){
										public void run() 
										{
											helper.setToast(getBaseContext(),msg);
											// Rows are cleared before setHarga rebuilds the whole
											// table, so the header and rows are not added twice.
											tbStatus.removeAllViewsInLayout();
											setHarga();
										}
									});
								}
								break;
							}
							// After 210 passes of setDelay(1) without a matching sender, the wait
							// ends with a timeout dialog.
							if (timeout>=210)
							{
								helper.stopProgresdialog();
								runOnUiThread(new Runnable(){
									public void run() 
									{
										helper.setDialog(Daftar_terjadwal.this,"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
									}
								});
								timeout=0;
								break;
							}
						}
						// Whatever the outcome, the confirmation poller stops after one send.
						break;
					}
					else if (helper.getValueDialog().equals("2") || helper.getValueDialog().equals("c"))
					{
						break;
					}
				}	
			}
		}.start();		
	}
	
	private void statuskan(String produk,String idpel,String action,String sendMsg)
	{				
		// Follows the same flow as hapus, with the action label also used as the confirm button
		// text and in the question.
		helper.setValueDialog("-");
		helper.setYesNoDialog(this,"Anda Yakin "+action+" Status Produk "+produk+" ID Pelanggan "+idpel+"?",
				action, "BATAL",true);
			//transaksi dengan server
			final int ke = ++konfirmasi;
			new Thread(){
				public void run(){ 
					while(true){
					helper.setDelay(1);
					if (ke != konfirmasi) break;
									
					if (helper.getValueDialog().equals("-"))
					{ }
					else if (helper.getValueDialog().equals("1"))
					{
						messenger.setReceivedFrom("-");
						messenger.setReceivedMsg("-");
						messenger.sendMessanges(server.getYmCenter(),sendMsg,
								prefs.getImei(),prefs.getTipe(),prefs.getUsername(),
								prefs.getPassword(),prefs.getPin(),prefs.getNama(),prefs.getKode());
						
						runOnUiThread(new Runnable(){
							public void run() 
							{
								helper.setProgresdialog(Daftar_terjadwal.this,"","Mohon tunggu");
							}
						});
						while(true)
						{
							timeout++;
							helper.setDelay(1);
							// The check and outcomes match hapus: "GAGAL" opens a dialog, and
							// anything else toasts and reloads the table.
							if (server.getYmSender().contains(messenger.getReceivedFrom() ))
							{
								helper.stopProgresdialog();
								msg = messenger.getReceivedMsg();
								timeout=0;
								if (msg.contains("GAGAL"))
								{
									runOnUiThread(new Runnable(){
										public void run() 
										{
											helper.setDialog(Daftar_terjadwal.this,msg);	
										}
									});
								}
								else
								{
									runOnUiThread(new Runnable(){
										public void run() 
										{
											helper.setToast(getBaseContext(),msg);
											tbStatus.removeAllViewsInLayout();
											setHarga();
										}
									});
								}
								break;
							}
							if (timeout>=210)
							{
								helper.stopProgresdialog();
								runOnUiThread(new Runnable(){
									public void run() 
									{
										helper.setDialog(Daftar_terjadwal.this,"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
									}
								});
								timeout=0;
								break;
							}							
						}
						break;
					}
					else if (helper.getValueDialog().equals("2") || helper.getValueDialog().equals("c"))
					{
						break;
					}
					}
				}
			}.start();
	}
	
}
