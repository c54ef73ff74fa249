/*
 * Supplies the thirteen cells of a fixed menu grid, each a label and icon in a grid_row view, with
 * no backing list. The grid calls getCount to learn the cell count, then calls getView for each
 * visible position, passing back an old cell view to reuse when it has one.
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

public class GridViewCustomAdapterHome extends ArrayAdapter {
    /**
     * Kept so getView can reach the Activity's layout inflater; it must be an Activity, or the
     * cast in getView throws ClassCastException.
     */
    Context context;
    
    public GridViewCustomAdapterHome(Context context)
    {
        // Resource id 0 and no item list are passed, because getView inflates its own layout and
        // getCount overrides the empty list's size.
        super(context, 0);
        this.context = context;
    }
    
    public int getCount()
    {
        // Fixed to match the thirteen branches in getView, positions 0 to 12; changing one without
        // the other leaves cells unfilled or unreachable.
        return 13;
    }
    
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates only when the grid offers no recycled cell; a reused view is relabelled below,
        // so each branch must set both the text and the image.
        if (view == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            view = inflater.inflate(R.layout.grid_row, parent, false);
        }
            
            TextView textView = (TextView)view.findViewById(R.id.tv_isi);
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
            if(position==0){
                textView.setText("Profil");
                imageView.setImageResource(R.drawable.profil);
            }else if(position==1){ 
                textView.setText("Isi Pulsa");
                imageView.setImageResource(R.drawable.pulsa);
            }else if(position==2){ 
                textView.setText("Paket Internet");
                imageView.setImageResource(R.drawable.inet);
            }else if(position==3){ 
                textView.setText("Paket BlackBerry");
                imageView.setImageResource(R.drawable.bb);
            }else if(position==4){
                textView.setText("Payment");
                imageView.setImageResource(R.drawable.pay);
            }else if(position==5){
                textView.setText("Voucher");
                imageView.setImageResource(R.drawable.voucher);
            }else if(position==6){
                textView.setText("Spesial TRI");
                imageView.setImageResource(R.drawable.tris2);
            }else if(position==7){
                textView.setText("Admin");
                imageView.setImageResource(R.drawable.lain);
            }else if(position==8){
                textView.setText("Poin");
                imageView.setImageResource(R.drawable.poin);
            }else if(position==9){
                textView.setText("Struk");
                imageView.setImageResource(R.drawable.print);
            }else if(position==10){
                textView.setText("History");
                imageView.setImageResource(R.drawable.his);
            }else if(position==11){
                textView.setText("Info");
                imageView.setImageResource(R.drawable.info);
            }else if(position==12){
                textView.setText("Keluar");
                imageView.setImageResource(R.drawable.exit);
            }
        return view;
    }
}
