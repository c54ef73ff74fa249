/*
 * Shows a list of Item objects, inflating list_row_layout for each row, with the headline rendered
 * as HTML and the date as plain text. Rows are recycled through a ViewHolder kept in the view's
 * tag, so findViewById runs only when a new row is inflated.
 */
package library.customlistview;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.melvono.javapay.R;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter{
    private ArrayList<Item> listData;
    private LayoutInflater layoutInflater;
    
    /**
     * Keeps a reference to the caller's list, not a copy, so counts and rows follow its current
     * contents.
     */
    public CustomListAdapter (Context context, ArrayList<Item> listData){
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount(){
        return listData.size();
    }
    
    @Override
    public Object getItem(int position){
        return listData.get(position);
    }
    
    @Override
    public long getItemId(int position){
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        if(convertView==null){
            // Inflated with a null parent, so the root's layout parameters from list_row_layout
            // are not applied.
            convertView = layoutInflater.inflate(R.layout.list_row_layout, null);
            holder = new ViewHolder();
            holder.headlineView = (TextView) convertView.findViewById(R.id.tv_headline);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Html.fromHtml turns markup in the headline into styled text.
        holder.headlineView.setText(Html.fromHtml(listData.get(position).getHeadline()));
        holder.dateView.setText(listData.get(position).getDate());
                
        return convertView;
    }
    
    static class ViewHolder{
     TextView headlineView;
     TextView dateView;
    }
}
