/*
 * Reacts to any broadcast it receives by printing a message and starting the Services service.
 */
package id.co.melvono.javapay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcast extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("Start services");
        // Each call requests a start; an already running service receives the request instead.
        context.startService(new Intent(context, Services.class));
    }
    
    
}
