/*
 * Turns the message text stored in Sharedpref into a recap table, then sets both the stored
 * message and its label back to "-". onCreate puts the label into the date view first, because
 * building the table overwrites it. Each stored line that contains "|" becomes one white row under
 * a bold black header row. The first cell is left-aligned, the second centered, and the rest
 * right-aligned; a minus sign is stripped and shown as a separate "(-)" cell. The update button
 * opens Cekrekap and closes this screen.
 */
package id.co.melvono.javapay.lain.status;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import database.tbMessage;

import id.co.melvono.javapay.R;

import library.Sharedpref;

public class Tcekrekap extends Activity{
	
	private tbMessage tm;
	
	private TableLayout tbStatus;
	private TableRow tbRow;
	private TextView tvRow, tvTanggal;
	
	private Sharedpref sp;
	
	private String[] header;
	private String[] col;
	private int gravity,columnIndex;
	private Button bUpdate;
	
	private Boolean min;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);
		
		sp = new Sharedpref(this);
		
		// This must run before addRowColumnTable, which resets the stored label to "-" once the
		// rows are drawn.
		addListenerButton();
		
		addRowColumnTable(String.valueOf(sp.getMsg()).split("\n"));
		
	}
	
	public void addListenerButton(){
		tvTanggal = (TextView)findViewById(R.id.tv_tanggal);
		tvTanggal.setText(sp.getTemp());
		
		bUpdate = (Button) findViewById(R.id.b_update);
		bUpdate.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Tcekrekap.this,Cekrekap.class);
				startActivity(intent);
				finish();
			}});
	}

	private void addRowColumnTable(String[] strs){
		
		header = new String[5];
		header[0] = "KETERANGAN";
		header[1] = "TRX";
		header[2] = "MUTASI";
		header[3] = " ";
		
		tbStatus = (TableLayout)findViewById(R.id.tb_status);
		tbStatus.setBackgroundColor(Color.BLACK);
		tbRow = new TableRow(this);
		tbRow.setBackgroundColor(Color.BLACK);
		
		for(String s : header){
			tvRow = new TextView(this);
			tvRow.setPadding(3, 2, 3, 2);
			tvRow.setTextSize(13);
			// The setPadding call further down replaces this one, so header cells end up with
			// padding 11,0,3,0.
			tvRow.setTypeface(null, Typeface.BOLD);
			tvRow.setText(s);
			tvRow.setTextColor(Color.WHITE);
			tvRow.setGravity(Gravity.CENTER);
			tvRow.setPadding(11,0,3,0); //padding column (left, top, right, bottom)
			tbRow.addView(tvRow);
		}
		tbStatus.addView(tbRow);
		
		// A line with no "|" (a blank line or a title) is skipped and makes no row.
		for(String s : strs){
			if(s.contains("|")){
				// The pipe sits in a character class because a bare | means alternation in a
				// regex. split also drops trailing empty fields, so a row can have fewer cells
				// than the header.
				col = s.split("[|]");
				
				tbRow = new TableRow(this);
				tbRow.setBackgroundColor(Color.WHITE);
				
				columnIndex = 0;
				min = false;
				for(String t : col){
					
					// For example, "Setoran|3|-150.000" gives "Setoran" on the left, "3" centered,
					// then "150.000" on the right followed by a "(-)" cell.
					if(columnIndex==0){
						gravity = Gravity.LEFT;
					} else if(columnIndex == 1) {
						gravity = Gravity.CENTER;
					} else {
						if(t.contains("-")){
							t = t.replace("-", "");
							min = true;
						}
						gravity = Gravity.RIGHT; 
					}
					
					tvRow = new TextView(this);
					tvRow.setTextSize(12);
					tvRow.setText(t);
					tvRow.setTextColor(Color.BLACK);
					tvRow.setGravity(gravity);
					tvRow.setPadding(11,0,3,0); //padding column (left, top, right, bottom)
					tbRow.addView(tvRow);
					columnIndex += 1;
					
					if(min){
						tvRow = new TextView(this);
						tvRow.setTextSize(12);
						tvRow.setText("(-)");
						tvRow.setTextColor(Color.BLACK);
						tvRow.setGravity(Gravity.LEFT);
						tbRow.addView(tvRow);
					}
				}
				tbStatus.addView(tbRow);
			}
		}
		// Because the stored text is cleared and committed, reopening the screen without fresh
		// data shows only the header and "-".
		sp.setMsg("-");
		sp.setTemp("-");
		sp.setCommit();
	}
	
	
}
