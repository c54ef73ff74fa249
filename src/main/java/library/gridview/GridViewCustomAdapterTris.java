/*
 * Supplies a two-cell grid in which each cell is a grid_row view given a fixed label and icon by
 * its position.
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

public class GridViewCustomAdapterTris extends ArrayAdapter {
    /**
     * Must be an Activity for the inflater cast in getView.
     */
    Context context;

    public GridViewCustomAdapterTris(Context context)
    {
        super(context, 0);
        this.context = context;
    }
    
    public int getCount()
    {
        // Two cells: position 0 is TRI KPK and position 1 is TRIms.
        return 2;
    }
    
    public View getView(int position, View view, ViewGroup parent) {
        // A view passed back by the grid is reused as it is, and both branches below overwrite its
        // text and image, so no earlier label shows through.
        if (view == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            view = inflater.inflate(R.layout.grid_row, parent, false);
        }
            
            TextView textView = (TextView)view.findViewById(R.id.tv_isi);
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
            
        if(position==0){
            textView.setText("TRI KPK");
            imageView.setImageResource(R.drawable.tri2);
        }else if(position==1){
            textView.setText("TRIms");
            imageView.setImageResource(R.drawable.trims);
        }
        return view;
    }
}
