/*
 * UI and I/O helpers for activities: toasts, dialogs, notifications, a progress dialog, clipboard
 * copy, blocking HTTP GETs, stepwise JSON reading and device identifiers. Dialogs do not block.
 * Each button, list item or cancel handler stores its answer with setValueDialog, and the caller
 * reads it through getValueDialog. JSON is read in steps: setDecode_json parses the root, the
 * other setDecode_json calls go down into nested objects held in fields, and the matching
 * getDecode_json reads a string at that level. Because dialog, progress and JSON state are kept in
 * fields, one instance holds only one of each at a time.
 */
package library;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import id.co.melvono.javapay.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class plugin {
    //Toast
    private Toast msg;

    //Dialog
    private AlertDialog.Builder alertDialog;
    /**
     * Written by dialog handlers on the UI thread and read by whichever thread polls it; volatile
     * makes the write visible across threads. Nothing resets it when a new dialog opens, so it
     * keeps the last answer until a handler fires or the caller sets it.
     */
    private volatile String valueDialog;
    /**
     * Set by setInputDialog; read by that dialog's OK handler and written by setInputtext.
     */
    private EditText input;

    //Decode JSON
    private JSONObject dj = null;
    /**
     * dj2 is a child of dj; dj3, dj3a and dj3b are children of dj2; dj4 is a child of dj3. Each is
     * null until its setter runs.
     */
    private JSONObject dj2 = null;
    private JSONObject dj3 = null;
    private JSONObject dj4 = null;
    private JSONObject dj3a = null;
    private JSONObject dj3b = null;

    //progress dialog
    private ProgressDialog progressDialog;

    //copy
    private ClipboardManager myClipboard;
    private ClipData myClip;

    public void setToast (Context context, String text){
        this.msg = Toast.makeText(context, text, Toast.LENGTH_LONG);
        msg.show();
    }

    //fungsi custom dialog
    public void setDialog(final Context context, final String text){
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(text);
        // The dialog cannot be cancelled, so it closes only through OK, and its answer is always
        // "1".
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    setValueDialog("1");
                }
            }
        );
        alertDialog.show();
    }

    /**
     * Answer codes: "1" for the positive button, "2" for the negative one, and "c" for back or an
     * outside tap, which only happens when cancel is true.
     */
    public void setYesNoDialog(final Context context, final String text,final String y,final String n,Boolean cancel){
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(text);
        alertDialog.setCancelable(cancel);
        alertDialog.setPositiveButton(y,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    setValueDialog("1");
                }
            }
        );
        alertDialog.setNegativeButton(n,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    setValueDialog("2");
                }
            }
        );
        alertDialog.setOnCancelListener(
            new AlertDialog.OnCancelListener(){
                @Override
                public  void  onCancel(DialogInterface dialog){
                    setValueDialog("c");
                }
            }
        );
        alertDialog.show();
    }

    public void setListDialog(Context context, final String[] items){
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stores the chosen item's text itself, so callers compare against the strings
                // they passed in. An item whose text is "c" cannot be told apart from a cancel.
                setValueDialog(items[which]);
            }
        });
        alertDialog.setOnCancelListener(
            new AlertDialog.OnCancelListener(){
                @Override
                public  void  onCancel(DialogInterface dialog){
                    setValueDialog("c");
                }
            }
        );
        alertDialog.show();
    }

    public void setInputDialog(Context context,String text,String submit,Boolean isPasswordMode, Boolean isnumber){
        alertDialog = new AlertDialog.Builder(context);
        //Setting Dialog Message
        alertDialog.setMessage(text);
        alertDialog.setCancelable(false);
        input = new EditText(context);
        //Setting Dialog Input
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // The input starts as plain text with masking added if asked. isnumber then replaces the
        // input type with the number class.
        if (isPasswordMode) {
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (isnumber){
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        alertDialog.setView(input);

        //fungsi submit ketika OK pada form Dialog
        alertDialog.setPositiveButton(submit,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    String valueInput = input.getEditableText().toString();
                    // An empty field is reported as "-0-", so the stored answer is never empty.
                    if(valueInput.equals("")){
                        valueInput = "-0-";
                    }
                    setValueDialog(valueInput);
                }
            }
        );

        // create() comes before show() so the window already exists and can ask for the soft
        // keyboard to be visible as the dialog appears.
        AlertDialog a = alertDialog.create();
        a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        a.show();
    }

    //notif
    private Notification notification = null;
    private NotificationManager notificationManager = null;

    public void setNotification(Context context,Class tujuan,String title,String desk,int i,int requestcode){
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notificationIntent = new Intent(context,tujuan);
        // The target activity receives jmlPsn as 0.
        notificationIntent.putExtra("jmlPsn",0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,notificationIntent,0);
        Notification notification = new Notification.Builder(context)
        .setContentTitle(title).setContentText(desk).setSmallIcon(R.drawable.notif)
        .setContentIntent(pendingIntent)
        .setSound(alarmSound).setNumber(i).setAutoCancel(true)
        .setLights(Color.RED, 300, 100)
        .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // requestcode is the notification id: posting again with the same id replaces the earlier
        // notification. i is shown as its number.
        notificationManager.notify(requestcode,notification);
    }

    //PROGRESSDIALOG
    public void setProgresdialog(Context context,String judul, String pesan){
        // Replaces any earlier progress dialog reference. stopProgresdialog and
        // getProgresdialogshow throw NullPointerException if this was never called.
        progressDialog = ProgressDialog.show(context, judul,pesan);
    }
    public void stopProgresdialog(){progressDialog.dismiss();}
    public void showNotification(Context context,Class tujuan,String title,String pesan){}

    //copy
    public void setCopy(Context context,String text) {
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        myClip = ClipData.newPlainText("text", text);
        myClipboard.setPrimaryClip(myClip);
    }

    //Delay
    public void setDelay(int seconds) {
        try {
            // Blocks the calling thread for seconds × 1000 ms, and an interrupt ends the wait
            // early. Dialog click handlers run on the UI thread, so polling getValueDialog with
            // this delay must happen on another thread.
            Thread.sleep(seconds * 1000);
        } catch(InterruptedException ie) {
            ie.printStackTrace();
        }
    }
    public void setValueDialog(String s){
        this.valueDialog = s;
    }

    public void setInputtext(String s){
        // Needs setInputDialog first, or input is null. Puts the cursor after the new text.
        input.setText(s);
        input.setSelection(s.length());
    }

    public String getValueDialog(){
        return this.valueDialog;
    }

    //dialog sedang loading
    public Boolean getProgresdialogshow(){
        return progressDialog.isShowing();
    }

    public String getURL(String urlstring ){
        // Reads the whole body, adding "\n" after each line. Any IOException, including HTTP error
        // statuses raised by getInputStream, turns the result into "xxx". The call blocks and must
        // run off the main thread, since NetworkOnMainThreadException is not caught here.
        String stringdata="";
        try {
            URL url = new URL(urlstring);
            HttpURLConnection c = (HttpURLConnection)
                    url.openConnection();
            c.connect();

            InputStream inputStream = c.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringdata += line + "\n";
            }
            System.out.println(stringdata);
        } catch (IOException e) {
            stringdata = "xxx";
        }
        //respon yang berisi css dianggap gagal
        if (stringdata.contains("css")) stringdata = "xxx";
        return stringdata;
    }

    public String getURLs(String urlstring ,Context context){
        String stringdata="";
        // Checks connectivity first and returns a fixed Indonesian message when offline. On
        // IOException it returns whatever was read so far, possibly "", rather than "xxx", and it
        // does no css check.
        if (isNetworkAvailable(context)){
            try {
                URL url = new URL(urlstring);
                HttpURLConnection c = (HttpURLConnection)
                        url.openConnection();
                c.connect();

                InputStream inputStream = c.getInputStream();

                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(inputStream, "UTF-8"));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    stringdata += line + "\n";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            stringdata = "TIDAK ADA KONEKSI INTERNET";
        }
        return stringdata;
    }


    public void setDecode_json(String s){
        try {
            // Every later setDecode_json call builds on this root, so it must be called first.
            dj = new JSONObject(s);
        } catch (JSONException e)
        {
            e.printStackTrace();
            dj = new JSONObject();    //no stale data from an earlier response
        }
    }
    public void setDecode_json2(String s){
        try {
            // Throws NullPointerException, which is not caught, if setDecode_json has not run yet.
            // setDecode_json3, 3a and 3b likewise need this call, and setDecode_json4 needs
            // setDecode_json3.
            dj2 = dj.getJSONObject(s);
        } catch (JSONException e)
        {
            e.printStackTrace();
            dj2 = new JSONObject();    //no stale data from an earlier response
        }
    }

    public void setDecode_json3(String s){
        try {
            dj3 = dj2.getJSONObject(s);
        } catch (JSONException e)
        {
            e.printStackTrace();
            dj3 = new JSONObject();    //no stale data from an earlier response
        }
    }

    public void setDecode_json4(String s){
        try {
            dj4 = dj3.getJSONObject(s);
        } catch (JSONException e)
        {
            e.printStackTrace();
            dj4 = new JSONObject();    //no stale data from an earlier response
        }
    }

    public void setDecode_json3a(String s){
        try {
            dj3a = dj2.getJSONObject(s);
        } catch (JSONException e)
        {
            e.printStackTrace();
            dj3a = new JSONObject();    //no stale data from an earlier response
        }
    }
    public void setDecode_json3b(String s){
        try {
            dj3b = dj2.getJSONObject(s);
        } catch (JSONException e)
        {
            e.printStackTrace();
            dj3b = new JSONObject();    //no stale data from an earlier response
        }
    }

    //GET DECODE JSON
    public String getDecode_json(String s){
        String string="";
        try {
            // A missing key or one that cannot be read as a string gives "". The getters below
            // work the same way on their own levels.
            string = dj.getString(s);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return string;
    }

    public String getDecode_json2(String s){
        String string="";
        try {
            string = dj2.getString(s);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return string;
    }

    public String getDecode_json3(String s){
        String string="";
        try {
            string = dj3.getString(s);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return string;
    }

    public String getDecode_json4(String s){
        String string="";
        try {
            string = dj4.getString(s);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return string;
    }

    public String getDecode_json3a(String s){
        String string="";
        try {
            string = dj3a.getString(s);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return string;
    }

    public String getDecode_json3b(String s){
        String string="";
        try {
            string = dj3b.getString(s);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return string;
    }

    //get IMEI
    public String getImei(Context context){
        String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // If the device id is null, the ANDROID_ID setting is used instead. Either value is
        // upper-cased.
        if (id == null) id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);    //no telephony
        return id.toUpperCase();
    }

    //Get Model Telephone
    public String getPhonemodel(){
        // Spaces become hyphens, so manufacturer "A B" and model "C D" give "A-B-C-D".
        return Build.MANUFACTURER.replace(" ","-") + "-" + Build.MODEL.replace(" ","-");
    }

    //Get Operator
    public String getOperator(Context context){
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toUpperCase();
    }

    //GET SimSerialNumber
    public String getNumber(Context context){
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
    }

    //cek koneksi
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
