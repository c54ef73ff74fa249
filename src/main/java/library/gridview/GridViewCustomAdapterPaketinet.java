/*
 * Supplies a six-cell grid of carriers for internet packages, inflating grid_row for each cell or
 * reusing one the grid passes back, then setting its label and icon by position. getCount and the
 * branches in getView must cover the same positions.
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

public class GridViewCustomAdapterPaketinet extends ArrayAdapter {
    /**
     * Needs to be an Activity, because getView casts it to get the layout inflater.
     */
    Context context;

    public GridViewCustomAdapterPaketinet(Context context)
    {
        super(context, 0);
        this.context = context;
    }
    
    public int getCount()
    {
        // Six cells, from position 0 (Bolt) through position 5 (Tri).
        return 6;
    }
    
    public View getView(int position, View view, ViewGroup parent) {
        // Inflated with the parent but not attached (false), because the grid adds the returned
        // view itself.
        if (view == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            view = inflater.inflate(R.layout.grid_row, parent, false);
        }
            
            TextView textView = (TextView)view.findViewById(R.id.tv_isi);
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
            
            // XL, Axis and Indosat use the same drawables as the BlackBerry package grid.
            if(position==0){
                textView.setText("Bolt");
                imageView.setImageResource(R.drawable.bolt);
            }else if(position==1){
                textView.setText("Telkomsel");
                imageView.setImageResource(R.drawable.telkomsel);
            }else if(position==2){
                textView.setText("XL");
                imageView.setImageResource(R.drawable.xl);
            }else if(position==3){
                textView.setText("Axis");
                imageView.setImageResource(R.drawable.axis);
            }else if(position==4){
                textView.setText("Indosat");
                imageView.setImageResource(R.drawable.isat2);
            }else if(position==5){
                textView.setText("Tri");
                imageView.setImageResource(R.drawable.tri);
            }
        return view;
    }
}
