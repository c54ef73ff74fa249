/*
 * Supplies a five-cell grid of payment categories, each a label and icon placed in a grid_row cell
 * chosen by position. The grid asks getCount for the size, then calls getView for each visible
 * position, passing a recycled view when it has one.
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

public class GridViewCustomAdapterPay extends ArrayAdapter {
    /**
     * Held for the Activity cast in getView; any other Context type would throw ClassCastException
     * there.
     */
    Context context;

    public GridViewCustomAdapterPay(Context context)
    {
        super(context, 0);
        this.context = context;
    }
    
    public int getCount()
    {
        // Five, matching positions 0 to 4.
        return 5;
    }
    
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            view = inflater.inflate(R.layout.grid_row, parent, false);
        }
            
            TextView textView = (TextView)view.findViewById(R.id.tv_isi);
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
            
            // These labels are upper case, unlike those in the other grids, and the PRABAYAR cell
            // uses the pln drawable.
            if(position==0){
                textView.setText("PRABAYAR");
                imageView.setImageResource(R.drawable.pln);
            }else if(position==1){
                textView.setText("PPOB");
                imageView.setImageResource(R.drawable.ppob);
            }else if(position==2){
                textView.setText("PDAM");
                imageView.setImageResource(R.drawable.pdam);
            }else if(position==3){
                textView.setText("KERETA API");
                imageView.setImageResource(R.drawable.kai);
            }else if(position==4){
                textView.setText("ADMIN & FEE");
                imageView.setImageResource(R.drawable.price);
            }
        return view;
    }
}
