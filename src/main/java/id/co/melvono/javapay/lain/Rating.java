/*
 * Fetches a ranking for the user's code and shows it as a table under a four-label header row. The
 * network call runs on a background thread behind a progress dialog, and the table is built on the
 * UI thread through runOnUiThread. Each response line that contains "|" becomes one row, one cell
 * per field, and the row whose second field equals the user's code in upper case turns yellow.
 * After the table is built, msg and temp in Sharedpref are reset to "-".
 */
package id.co.melvono.javapay.lain;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Rating extends Activity{

	
		private TableLayout tbStatus;
		private TableRow tbRow;
		
		private String[] col;
		private String[] header;
		/**
		 * Per-cell alignment reused across iterations; a column index above 3 keeps the value set
		 * for the previous cell.
		 */
		private int gravity;
		private Boolean min;
		
		private TextView tvRow;
		
		/**
		 * Position of the current cell within its row; reset to 0 for each data line.
		 */
		private int columnIndex; 
		
		private plugin p;
		private format f;
		private tbHistory th;
		private Sharedpref sp;
		private yahooMessenger ym;
		
		protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_table2);
		    
		    ym = new yahooMessenger();
		    ym.isLogin();
		    
		    this.f=new format();
		    this.p=new plugin();
		    
		    this.th=new tbHistory(this);
		    this.sp=new Sharedpref(this);
		    this.sp.setActive_time(f.getNown());
			this.sp.setTimeouts(f.getNown());
			this.sp.setCommit();
		    

		    setRating();
		}
		
		private void setRating(){
			this.p.setProgresdialog(this, "", "mohon tunggu..");
			
			Thread thread = new Thread() 
		    {
		      public void run() 
		      {
		    	  // Runs off the UI thread; the returned text is split on "\n" below, one ranking
		    	  // line per element.
		    	  final String getUrl=p.getURL("https://report.example/pulsa.php?h=rating&k="+sp.getKode());
		    	  
		    	  // Views may only be changed on the UI thread, so the table building is posted
		    	  // there.
		    	  runOnUiThread(new Runnable()
		    	  {
		    	    @Override
		    	    public void run()
		    	    {
		    	    	addRowColumnTable(getUrl.split("\n"));
		    	    }
		    	   });
		    	  
				  // Called right after posting, so the dialog may close before the posted table
				  // work has run.
				  p.stopProgresdialog();
				  
			  }
		    };
		    
		    thread.start();
		}
		
		private void addRowColumnTable(String[] data){
			header=new String[5];
			header[0]="RANK";
			header[1]="KODE";
			header[2]="NAMA";
			header[3]="JML TRX";

			
			this.tbStatus = (TableLayout) findViewById(R.id.tb_status);
			this.tbStatus.setBackgroundColor(Color.BLACK);
			this.tbRow = new TableRow(this);
			this.tbRow.setBackgroundColor(Color.BLACK);
			
			
			for(String head:header){
				this.tvRow=new TextView(this); 
				this.tvRow.setTextSize(13);
				this.tvRow.setTypeface(null, Typeface.BOLD);
				this.tvRow.setText(head);
				this.tvRow.setTextColor(Color.WHITE);
				this.tvRow.setGravity(Gravity.CENTER);
				this.tvRow.setPadding(23, 0, 20, 0);
				this.tbRow.addView(this.tvRow);	
			}
			this.tbStatus.addView(this.tbRow);
			
			// Lines without "|", such as blank ones, add no row.
			for(String content:data){
				if(content.contains("|")){
					// The bar is wrapped in a character class because split takes a regex; for
					// example "1|AB01|NAME|25" gives four cells.
					col=content.split("[|]");
					this.tbRow = new TableRow(this);
					this.tbRow.setBackgroundColor(Color.WHITE);
					
					 columnIndex = 0;
					 min=false;
					 
					 
					for(String colom:col){
					// Columns 0 and 1 are centred, column 2 is left-aligned and column 3 (JML TRX)
					// is right-aligned.
					if(columnIndex==3){
						gravity=Gravity.RIGHT;
					}else if(columnIndex==0||columnIndex==1){
						gravity=Gravity.CENTER;
					}else if(columnIndex==2){
						gravity=Gravity.LEFT;
					}
					// highlight the row of the logged-in user
					if(columnIndex==1&&colom.equals(this.sp.getKode().toUpperCase())){
						tbRow.setBackgroundColor(Color.YELLOW);
					}
					
					this.tvRow=new TextView(this); 
					this.tvRow.setTextSize(12);
					this.tvRow.setText(colom);
					this.tvRow.setTextColor(Color.BLACK);
					this.tvRow.setGravity(gravity);
					this.tvRow.setPadding(23, 0, 20, 0);
					this.tbRow.addView(this.tvRow);
					
					columnIndex++;
					}
					this.tbStatus.addView(this.tbRow);
				}
			}
			// Runs after every row has been added, on the UI thread.
			this.sp.setMsg("-");
			this.sp.setTemp("-");
			this.sp.setCommit();
		}
}
