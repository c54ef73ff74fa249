/*
 * Shows the entries of one kolektif group in a table and lets the user add to it, check or pay
 * every entry, or delete one entry. On start a worker thread fetches the group's rows over HTTP,
 * and addRowColumnTable builds the table on the UI thread while filling the parallel arrays
 * idpels, formats and tvRows by row position. Check and pay walk formats in order, send one
 * message per entry through the messenger and poll for its reply before sending the next, writing
 * each reply into that row's KET cell. Each confirmation dialog is watched by its own polling
 * thread; the volatile konfirmasi counter makes any older watcher quit once a newer dialog opens,
 * and all the threads share the msg and timeout fields.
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

public class Daftar_kolektif_detail extends Activity{
	
	private plugin pluginUtil;
	private yahooMessenger messenger;
	private Sharedpref prefs;
	/**
	 * Kolektif id from the launching intent; sent in the fetch query and passed on when adding an
	 * entry.
	 */
	private int id;
	/**
	 * Kolektif name from the "nama" extra; shown in the dialogs and placed in each delete message.
	 */
	private String namaKol;
	private TableLayout tbStatus;
	private TableRow tbRow;
	private TextView tvRow;
	private Button bRow;
	/**
	 * KET cell of each data row, indexed like idpels and formats so the reply handlers can update
	 * row ctr.
	 */
	private TextView[] tvRows;
	private String[] header;
	private String[] col;
	/**
	 * Field 1 of each data row; a check or pay reply is shown in a row only if it contains this
	 * value.
	 */
	private String[] idpels;
	/**
	 * Field 3 of each data row, appended to the check and pay message prefixes.
	 */
	private String[] formats;
	/**
	 * Polling tick count shared by the wait loops; reset to 0 after each reply or timeout so the
	 * next entry starts counting from zero.
	 */
	private int timeout = 0;
	private volatile int konfirmasi = 0;	// the confirmation now asked; an older one stops waiting
	/**
	 * Last reply text; written by the worker threads and reformatted in place by the UI-thread
	 * runnables.
	 */
	private String msg;
	private Button bTambah, bCek, bBayar;
	/**
	 * Used first to count data rows and then as the fill position, so it ends equal to the row
	 * count.
	 */
	private int rowIndex;
	/**
	 * Static handle set to the most recently created instance.
	 */
	public static Activity kdA;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table6);
        
        kdA 			= this;
        pluginUtil		= new plugin();
        messenger		= new yahooMessenger();
        prefs			= new Sharedpref(this);
		// getExtras() must be non-null here; the caller has to supply the "id" int and the "nama"
		// string.
		id 				= getIntent().getExtras().getInt("id");
		namaKol			= getIntent().getExtras().getString("nama");
		// Starts the asynchronous load; formats, idpels and tvRows are filled only once its result
		// reaches the UI thread.
		setHarga();
		addListenerButton();
    }
	
    private void addListenerButton() {
    	bTambah		= (Button) findViewById(R.id.b_tambah);
		bCek		= (Button) findViewById(R.id.b_cek);
		bBayar		= (Button) findViewById(R.id.b_bayar);
		
		bTambah.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent(Daftar_kolektif_detail.this, Kolektif.class);
				// The next screen gets its "nama" from this screen's "namas" extra, plus the
				// kolektif name and id, with act passed as false.
				intent.putExtra("nama", getIntent().getExtras().getString("namas"));
				intent.putExtra("namaKol", namaKol);
				intent.putExtra("act", false);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		
		bCek.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				cek_tagihan();
			}
		});
		
		bBayar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				bayar_tagihan();
			}
		});
	}

    private void setHarga() {
		pluginUtil.setProgresdialog(this, "", "mohon tunggu..");
        // The HTTP call runs off the UI thread; only parsing and view building are posted back
        // with runOnUiThread.
        new Thread() {
        	public void run() {
    			final String getUrl = pluginUtil.getURL("https://api.paygate.example/pulsa.php?h=kolektif_detail&k="+prefs.getKode()+"&id="+id);
    			runOnUiThread(new Runnable(){
    				public void run() {
    					// The response is split on "<br/>"; addRowColumnTable keeps only the
    					// pieces that contain "|".
    					String[] lines = getUrl.split("<br/>");
    	    	        addRowColumnTable(lines);
    				}
    			});
    			// Called from the worker right after posting the parse, so it does not wait for
    			// the table to be built.
    			pluginUtil.stopProgresdialog();
        	}
        }.start();
    }
    
    /**
     * Rebuilds the table from the fetched lines: a bold header row, then one row per line
     * containing "|", split on that character into PRODUK, IDPEL and KET cells, with a HAPUS
     * button in place of field 3.
     */
    private void addRowColumnTable(String[] lines) {
        header = new String[4];
        
        header[0] = "PRODUK";
        header[1] = "IDPEL";
        header[2] = "KET";
        header[3] = "HAPUS";

        tbStatus = (TableLayout) findViewById(R.id.tb_status);
        
        // format stylenya tabel
        tbStatus.setBackgroundColor(Color.BLACK);
        tbRow = new TableRow(this);
        tbRow.setBackgroundColor(Color.BLACK);
        
        // primary header 
        for(String tvHeader : header) {
            tvRow= new TextView(this);
            tvRow.setPadding(53,2,3,2);
            tvRow.setTextSize(15);
            tvRow.setTypeface(null,Typeface.BOLD);
            tvRow.setText(tvHeader);
            tvRow.setTextColor(Color.WHITE);
            tvRow.setGravity(Gravity.CENTER);
            tbRow.addView(tvRow);
         }
         // add table row
        tbStatus.addView(tbRow);
        
        // Two passes: this one counts data rows so the three arrays are sized exactly, e.g. lines
        // {"a|b|c|d", "total", "e|f|g|h"} give 2.
        rowIndex = 0;
        for(String line : lines) if(line.contains("|")) rowIndex++;
        tvRows = new TextView[rowIndex];
        idpels = new String[rowIndex];
        formats = new String[rowIndex];
        rowIndex = 0;
        for(String line : lines) {
        	if(line.contains("|")) {
                // Fields 1 and 3 are read below, so each data line needs at least four fields; any
                // field beyond the fourth becomes an extra plain text cell.
                col = line.split("[|]");
                
                tbRow = new TableRow(this);
                tbRow.setBackgroundColor(Color.WHITE);
                
                final String produk = col[0];
                final String idpel = col[1];
                // Delete command for this row: the prefix, the kolektif name, a dot, field 3, then
                // the PIN with no separator.
                final String pesan = "KOLEKTIF.DEL."+namaKol+"."+col[3] + prefs.getPin();
                idpels[rowIndex] = col[1];
                formats[rowIndex] = col[3];
                int ct = 0;
            	for(String c : col) {
                	// Field 3 is not shown as text; its cell holds the delete button, whose
                	// listener captures this row's produk, idpel and pesan.
                	if(ct == 3) {
        	    		bRow = new Button(this);
        	    		bRow.setText("HAPUS");
        	    		bRow.setBackgroundResource(R.drawable.flat_selector);
        	    		bRow.setTextColor(Color.parseColor("white"));
        	    		
        	    		bRow.setOnClickListener(new View.OnClickListener(){
        	    			public void onClick(View arg0) {
        	    				hapus(produk, idpel, namaKol, pesan);
        	    			}
        	    		});
        	    		
        	    		bRow.setGravity(Gravity.CENTER);
        	    		tbRow.addView(bRow);
                	} else if(ct == 2) {
                		// Field 2 goes into tvRows so check and pay replies can later overwrite it
                		// by row index.
                		tvRows[rowIndex] = new TextView(this);
                		tvRows[rowIndex].setTextSize(14);
                		tvRows[rowIndex].setPadding(23, 10, 10, 10);
                		tvRows[rowIndex].setText(c);
                		tvRows[rowIndex].setTextColor(Color.BLACK);
                		tvRows[rowIndex].setGravity(Gravity.LEFT);
                		tbRow.addView(tvRows[rowIndex]);
                	} else {
	            		tvRow = new TextView(this);
	            		tvRow.setTextSize(14);
	            		tvRow.setPadding(23, 10, 10, 10);
	            		tvRow.setText(c);
	            		tvRow.setTextColor(Color.BLACK);
	            		tvRow.setGravity(Gravity.LEFT);
	            		tbRow.addView(tvRow);
                	}
                	ct++;
            	}
            	tbStatus.addView(tbRow);
            	rowIndex++;
        	}
        }
    	// Resets the stored msg and temp values to "-" once the table is built.
    	prefs.setMsg("-");
    	prefs.setTemp("-");
        prefs.setCommit();
	}
	
	/**
	 * Asks for confirmation, then a worker thread polls the dialog value: "1" pays every entry in
	 * turn, while "2", "c" or a newer dialog end the wait.
	 */
	private void bayar_tagihan() {
		pluginUtil.setValueDialog("-");
		pluginUtil.setYesNoDialog(this, "Anda Yakin Bayar Kolektif "+namaKol+"?", "BAYAR", "BATAL", true);
		// Claims a new confirmation number; a thread still waiting on an earlier dialog sees the
		// mismatch on its next tick and exits.
		final int ke = ++konfirmasi;
		new Thread() {
            public void run() {
                while(true) {
                	pluginUtil.setDelay(1);
                	if(ke != konfirmasi) break;
                	if(pluginUtil.getValueDialog().equals("1")) {
                		// With no data rows there is nothing to send, so the watcher stops without
                		// showing progress.
                		if(formats.length == 0) break;
                		// The kolektif flag stays true for the whole batch and is set false once
                		// the last entry has a reply or times out.
                		prefs.setKolektif(true);
                		prefs.setCommit();
                		runOnUiThread(new Runnable(){
            				public void run() {
            					pluginUtil.setProgresdialog(Daftar_kolektif_detail.this, "", "Mohon tunggu");
            				}
            			});
                		for(int ct = 0; ct < formats.length; ct++) {
	            			// Clears the last sender and message so the wait below looks at what
	            			// arrives after this send.
	            			messenger.setReceivedFrom("-");
	            			messenger.setReceivedMsg("-");
	            			// The pay command is "PASCA.BYR" followed by the entry's format and
	            			// the PIN; entries go one at a time, each waiting for its reply or
	            			// timeout.
	            			messenger.sendMessanges(server.getYmCenter(),
	                				"PASCA.BYR"+formats[ct]+prefs.getPin(), 
	                				prefs.getImei(), 
	                				prefs.getTipe(), 
	                				prefs.getUsername(), 
	                				prefs.getPassword(), 
	                				prefs.getPin(), 
	                				prefs.getNama(), 
	                				prefs.getKode());
	            			
	                		while(true) {
	                			timeout++;
	                			pluginUtil.setDelay(1);
	                			// A reply counts once the stored sender appears in the server's
	                			// sender string.
	                			if(server.getYmSender().contains(messenger.getReceivedFrom())) {
	                				// Only the last entry closes the progress dialog, so it stays
	                				// up across the whole batch.
	                				if(ct == formats.length-1) {
			                			pluginUtil.stopProgresdialog();
			                			prefs.setKolektif(false);
			                			prefs.setCommit();
	                				}
	                				msg = messenger.getReceivedMsg();
	                				timeout = 0;
	            					final int ctr = ct;
	            					runOnUiThread(new Runnable(){
	                					public void run() {
	                						// The reply is shown only if it mentions this row's
	                						// IDPEL; otherwise the row keeps its old text.
	                						if(msg.contains(idpels[ctr])) {
	                							int end;
			                					// Text is cut before " FORMAT BAYAR" when that
			                					// appears past position 0, else before the first
			                					// ">", and is kept whole if neither is found.
			                					if(msg.indexOf(" FORMAT BAYAR") > 0) {
	                				    			end = msg.indexOf(" FORMAT BAYAR");
	                				    		} else {
	                				    			end = msg.indexOf(">");
	                				    		}
			                					String[] words = msg.substring(0,end<0?msg.length():end).split(" ");
	                				    		msg = "";
	                				    		// Words are rejoined with a line break after words
	                				    		// 4, 8, 12 and so on, e.g. six words w0..w5 give "w0
	                				    		// w1 w2 w3 w4\nw5 ".
	                				    		for(int ct = 0; ct < words.length;ct++) {
	                				    			if(ct % 4 == 0 && ct != 0) {
	                				    				msg += words[ct]+"\n";
	                				    			} else {
	                				    				msg += words[ct]+" ";
	                				    			}
	                				    		}
			                					tvRows[ctr].setText(msg+"\n");
	                						}
	        							}
	                				});
	                				break;
	                			} else {
	                				// After 480 ticks without a reply the row shows a
	                				// still-processing notice and the loop moves on to the next
	                				// entry.
	                				if(timeout >= 480) {
	                					if(ct == formats.length-1) {
	                						pluginUtil.stopProgresdialog();
		                					prefs.setKolektif(false);
		                					prefs.setCommit();
	                					}
	                					final int ctr = ct;
	                					runOnUiThread(new Runnable(){
	                						public void run() {
	                							tvRows[ctr].setText("SEDANG PROSES, HUB CS");
	                                    	}
	                					});
	                    				timeout = 0;
	                    				break;
	                				}
	                			}
	                		}
                		}
                		// After the batch the watcher exits, so a later dialog value is not acted
                		// on by this thread.
                		break;
                	} else if(pluginUtil.getValueDialog().equals("2") || pluginUtil.getValueDialog().equals("c")) {
                		break;
                	}
                }
            }
		}.start();
	}

	/**
	 * Same flow as bayar_tagihan, but it sends "PASCA." plus each format and the PIN, leaves the
	 * kolektif flag untouched, and on timeout writes the current msg field into the row.
	 */
	private void cek_tagihan() {
		pluginUtil.setValueDialog("-");
		pluginUtil.setYesNoDialog(this, "Anda Yakin Cek Kolektif "+namaKol+"?", "CEK", "BATAL", true);
		final int ke = ++konfirmasi;
		new Thread() {
            public void run() {
                while(true) {
                	pluginUtil.setDelay(1);
                	if(ke != konfirmasi) break;
                	if(pluginUtil.getValueDialog().equals("1")) {
                		// As in payment, an empty table ends the watcher before any progress
                		// dialog or message.
                		if(formats.length == 0) break;
                		runOnUiThread(new Runnable(){
            				public void run() {
            					pluginUtil.setProgresdialog(Daftar_kolektif_detail.this, "", "Mohon tunggu");
            				}
            			});
                		for(int ct = 0; ct < formats.length; ct++) {
	            			messenger.setReceivedFrom("-");
	            			messenger.setReceivedMsg("-");
	            			messenger.sendMessanges(server.getYmCenter(),
	                				"PASCA."+formats[ct]+prefs.getPin(), 
	                				prefs.getImei(), 
	                				prefs.getTipe(), 
	                				prefs.getUsername(), 
	                				prefs.getPassword(), 
	                				prefs.getPin(), 
	                				prefs.getNama(), 
	                				prefs.getKode());
	                		while(true) {
	                			timeout++;
	                			pluginUtil.setDelay(1);
	                			if(server.getYmSender().contains(messenger.getReceivedFrom())) {
	                				if(ct == formats.length-1) {
			                			pluginUtil.stopProgresdialog();
	                				}
	                				msg = messenger.getReceivedMsg();
	                				timeout = 0;
	            					final int ctr = ct;
	            					runOnUiThread(new Runnable(){
	                					public void run() {
	                						// Reply handling matches the pay path: filter on
	                						// IDPEL, cut the text, wrap it, then write it into row
	                						// ctr.
	                						if(msg.contains(idpels[ctr])) {
	                							int end;
			                					if(msg.indexOf(" FORMAT BAYAR") > 0) {
	                				    			end = msg.indexOf(" FORMAT BAYAR");
	                				    		} else {
	                				    			end = msg.indexOf(">");
	                				    		}
			                					String[] words = msg.substring(0,end<0?msg.length():end).split(" ");
	                				    		msg = "";
	                				    		for(int ct = 0; ct < words.length;ct++) {
	                				    			if(ct % 4 == 0 && ct != 0) {
	                				    				msg += words[ct]+"\n";
	                				    			} else {
	                				    				msg += words[ct]+" ";
	                				    			}
	                				    		}
			                					tvRows[ctr].setText(msg+"\n");
	                						}
	        							}
	                				});
	                				break;
	                			} else {
	                				// 480 ticks per entry, as in payment; the row then gets
	                				// whatever msg last held.
	                				if(timeout >= 480) {
	                					if(ct == formats.length-1) {
	                						pluginUtil.stopProgresdialog();
	                					}
	                					final int ctr = ct;
	                					runOnUiThread(new Runnable(){
	                						public void run() {
	                							tvRows[ctr].setText(msg);
	                                    	}
	                					});
	                    				timeout = 0;
	                    				break;
	                				}
	                			}
	                		}
                		}
                		break;
                	} else if(pluginUtil.getValueDialog().equals("2") || pluginUtil.getValueDialog().equals("c")) {
                		break;
                	}
                }
            }
		}.start();
	}

	/**
	 * Confirms removal of one entry, sends the prebuilt pesan command, and on a reply either shows
	 * a failure dialog or reloads the table.
	 */
	private void hapus(final String produk, final String idpel, final String namaKolektif, final String pesan) {
		pluginUtil.setValueDialog("-");
		pluginUtil.setYesNoDialog(this, "Anda Yakin Hapus Produk "+produk+" ID Pelanggan "+idpel+" Dari KOLEKTIF "+namaKolektif+" ?", "HAPUS", "BATAL", true);
		final int ke = ++konfirmasi;
		new Thread() {
            public void run() {
                while(true) {
                	pluginUtil.setDelay(1);
                	if(ke != konfirmasi) break;
                	if(pluginUtil.getValueDialog().equals("1")) {
            			// Clears the previous reply before sending; unlike check and pay, the
            			// progress dialog is posted after the send.
            			messenger.setReceivedFrom("-");
            			messenger.setReceivedMsg("-");
            			messenger.sendMessanges(server.getYmCenter(),
                				pesan, 
                				prefs.getImei(), 
                				prefs.getTipe(), 
                				prefs.getUsername(), 
                				prefs.getPassword(), 
                				prefs.getPin(), 
                				prefs.getNama(), 
                				prefs.getKode());
                		runOnUiThread(new Runnable(){
            				public void run() {
            					pluginUtil.setProgresdialog(Daftar_kolektif_detail.this, "", "Mohon tunggu");
            				}
            			});
                		while(true) {
                			timeout++;
                			pluginUtil.setDelay(1);
                			if(server.getYmSender().contains(messenger.getReceivedFrom())) {
                				pluginUtil.stopProgresdialog();
                				msg = messenger.getReceivedMsg();
                				timeout = 0;
                				// A reply containing "GAGAL" is shown in a dialog and the table is
                				// left as it is.
                				if(msg.contains("GAGAL")) {
                					runOnUiThread(new Runnable(){
            							public void run() {
            								pluginUtil.setDialog(Daftar_kolektif_detail.this, msg);
            							}
            						});
                					break;
                				} else {
                    				runOnUiThread(new Runnable(){
		    							public void run() {
		    								pluginUtil.setToast(getBaseContext(), msg);
		    								// On success the table views are cleared and setHarga
		    								// refetches, rebuilding the rows and the three arrays.
		    								tbStatus.removeAllViewsInLayout();
		    								setHarga();
		    							}
    								});
                				}
                				break;
                			} else {
                				// Deletion gives up after 210 ticks, fewer than the 480 used per
                				// entry in check and pay.
                				if(timeout >= 210) {
                					pluginUtil.stopProgresdialog();
    		                		runOnUiThread(new Runnable(){
    									public void run() {
    										pluginUtil.setDialog(Daftar_kolektif_detail.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
    									}
    								});
                    				timeout = 0;
                    				break;
                				}
                			}
                		}
                		// One attempt only; the watcher exits after a reply or a timeout.
                		break;
                	} else if(pluginUtil.getValueDialog().equals("2") || pluginUtil.getValueDialog().equals("c")) {
                		break;
                	}
                }
            }
		}.start();
	}
}
