/*
 * Receives a broadcast and starts UpdateImageBrokenWidthService with an Intent carrying one string
 * extra, so the broken-width image update runs in that service and not in the receiver.
 */
package com.selnorio.android.puma.sync.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateImageBrokenWidthAlarmReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.selnorio.puma.sync.services.updateimagebrokenwidthservice";
	public static final int REQUEST_CODE = 12399;
		
    @Override    
    public void onReceive(Context context, Intent intent) {   
        
    	Intent serviceIntent = new Intent(context, UpdateImageBrokenWidthService.class);
        serviceIntent.putExtra("foo", "bar");
        // startService returns right away, so onReceive ends quickly and the service does the
        // update work on its own worker thread.
        context.startService(serviceIntent);
        
    }   
   
}
