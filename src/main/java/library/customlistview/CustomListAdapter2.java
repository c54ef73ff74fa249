/*
 * Adapts a list of Item objects for an Android list widget, filling one row per entry with the
 * text of getNama, getKelas, getJadwal and getHarga. The list is kept by reference, so changes to
 * it appear once the widget redraws. getView reuses recycled rows and caches their four TextViews
 * in a ViewHolder tag, so lookups happen only when a row is first inflated.
 */
package library.customlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.melvono.javapay.R;

import java.util.ArrayList;

public class CustomListAdapter2 extends BaseAdapter{
    private ArrayList<Item> listData;
    private LayoutInflater layoutInflater;
    
    public CustomListAdapter2 (Context context, ArrayList<Item> listData){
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
        // The row id is just the position, so ids shift when entries are inserted or removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        if(convertView==null){
            convertView = layoutInflater.inflate(R.layout.list_row_layout2, null);
            holder = new ViewHolder();
            holder.namaView = (TextView) convertView.findViewById(R.id.tv_nama);
            holder.kelasView = (TextView) convertView.findViewById(R.id.tv_kelas);
            holder.jadwalView = (TextView) convertView.findViewById(R.id.tv_jadwal);
            holder.hargaView = (TextView) convertView.findViewById(R.id.tv_harga);
            // The tag is what lets the else branch recover the holder when this view is recycled.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.namaView.setText(listData.get(position).getNama());
        holder.kelasView.setText(listData.get(position).getKelas());
        holder.jadwalView.setText(listData.get(position).getJadwal());
        holder.hargaView.setText(listData.get(position).getHarga());
                
        return convertView;
    }
    
    static class ViewHolder{
     TextView namaView;
     TextView kelasView;
     TextView jadwalView;
     TextView hargaView;
    }
}
