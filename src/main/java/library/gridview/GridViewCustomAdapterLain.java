/*
 * Fills an eight-cell menu grid from fixed labels and icons, using grid_row for each cell and
 * reusing any cell view the grid hands back. getCount fixes the size and getView picks the text
 * and image by position, so the two must stay in step.
 */
package library.gridview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.melvono.javapay.R;

public class GridViewCustomAdapterLain extends ArrayAdapter {
    /**
     * Must be an Activity, because getView casts it to reach the layout inflater.
     */
    Context context;
    
    public GridViewCustomAdapterLain(Context context)
    {
        super(context, 0);
        this.context = context;
    }
    
    public int getCount()
    {
        // Matches positions 0 to 7 handled in getView.
        return 8;
    }
    
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view keeps its earlier label and icon until a branch below overwrites them;
        // positions 0 to 7 each set both.
        if (view == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            view = inflater.inflate(R.layout.grid_row, parent, false);
        }
            
            TextView textView = (TextView)view.findViewById(R.id.tv_isi);
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
            
            // Each index gets one fixed label and drawable; to add an item, add a branch here and
            // raise getCount.
            if(position==0){
                textView.setText("Rating");
                imageView.setImageResource(R.drawable.rating);
            }else if(position==1){
                textView.setText("Cek TRX");
                imageView.setImageResource(R.drawable.cekt);
            }else if(position==2){
                textView.setText("Rekap TRX");
                imageView.setImageResource(R.drawable.rekap);
            }else if(position==3){
                textView.setText("Mutasi");
                imageView.setImageResource(R.drawable.mutasi);
            }else if(position==4){
                textView.setText("Mitra");
                imageView.setImageResource(R.drawable.agen);
            }else if(position==5){
                textView.setText("Iklan");
                imageView.setImageResource(R.drawable.iklan);
            }else if(position==6){
                textView.setText("Deposit");
                imageView.setImageResource(R.drawable.depo);
            }else if(position==7){
                textView.setText("Komplain");
                imageView.setImageResource(R.drawable.cs);
            }
        return view;
    }
}
