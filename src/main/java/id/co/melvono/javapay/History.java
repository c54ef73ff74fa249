/*
 * Shows stored message history as a list of headline-and-date items and copies an item's text on a
 * long press. On create it stores the incoming message count through format, loads every history
 * row into Item objects and hands them to a CustomListAdapter. The long-click listener strips
 * known font markup from the headline before passing it to p.setCopy and showing a "Copy" toast.
 * The history table is opened and closed only inside getListData.
 */
package id.co.melvono.javapay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import database.tbHistory;

import java.util.ArrayList;

import library.customlistview.CustomListAdapter;
import library.customlistview.Item;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class History extends Activity {

    private ListView ls_history;
    private String[] listHistory;
    private plugin p;
    private tbHistory th;
    private format f;
    private ArrayList alMessage, alDate, alStatus;
    private yahooMessenger ym;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        //auto login
        ym = new yahooMessenger();
        ym.isLogin();
        f = new format();
        //clas plugin
        p = new plugin();
        //clas tbHistory
        th = new tbHistory(this);

        //ambil jumlah pesan di clas format biar bisa juga di akses di tempat lain
        f.setJmlpsn(getIntent().getIntExtra("jmlPsn", 0));

        /*Get List Data*/
        ArrayList list = getListData();
        final ListView lv1 = (ListView) findViewById(R.id.lv_history);
        lv1.setAdapter(new CustomListAdapter(this, list));

        lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
                // The item is read back from the ListView, so it is the same Item object that
                // getListData built for that position.
                Item obj = (Item) lv1.getItemAtPosition(i);
                String message = obj.getHeadline();
                // Only these three exact substrings are removed, so a headline with any other
                // markup keeps its tags in the copied text.
                message = message.replace("<font color='blue'>", "");
                message = message.replace("<font color='green'>", "");
                message = message.replace("</font><br/><br/>", "");

                p.setCopy(History.this, message);
                p.setToast(getBaseContext(), "Copy");

                return false;
            }
        });
    }

    /*Method to get data for list*/
    private ArrayList getListData() {
        // The table must be opened before selectHistoryall and is closed again once both lists
        // have been read into Items.
        th.open();
        th.selectHistoryall();
        ArrayList list = new ArrayList();

        ArrayList alMessage = th.getAlMessage();
        ArrayList alDate = th.getAlDate();

        // Messages and dates are paired by index, so the date list must be at least as long as the
        // message list. For example, two rows give two Items: message 0 with date 0, then message
        // 1 with date 1. An empty table yields an empty list.
        for (int i = 0; i < alMessage.size(); i++) {

            Item item = new Item();
            item.setHeadline(alMessage.get(i).toString());
            item.setDate(alDate.get(i).toString());
            list.add(item);
            // Prints each message to standard output as it is added.
            System.out.println(alMessage.get(i).toString() + " ini history");
        }
        th.close();
        return list;
    }
}
