/*
 * Sends volume commands to a sound console app by starting its service with an intent extra, kept
 * as one instance per process. setVolume turns a direction code into one contrlSound call. valid
 * starts false and only setValid turns it on, for callers to check through isValid.
 */
package com.sellator.third;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class YmKtvController {

	private static YmKtvController sharedInstance = null;
	private Context context;
	private boolean valid;
	
	private YmKtvController(Context context) {
		this.context = context;
		this.valid = false;
	}

	public static YmKtvController getInstance(Context context) {
        synchronized (YmKtvController.class) {
            if (sharedInstance == null) {
                sharedInstance = new YmKtvController(context);
            }
        }
        return sharedInstance;
    }
	/**
	 * Returns true once the service start is issued without an exception; that does not confirm
	 * the console handled it. "volume_value" carries vol as an int extra under that key, and any
	 * other key is sent as the string extra "volume".
	 */
	public boolean contrlSound(Context context, String key, int vol) {
		 try {
			 Intent intent = new Intent();
	     
	         String pkg = "com.ym.soundconsole";
	         String cls = "com.ym.soundconsole.MainService";
	          
	         intent.setClassName(pkg, cls);
	         if(key.equals("volume_value")) {
	         	intent.putExtra(key, vol);
	         }
	         else {
	         	intent.putExtra("volume", key);
	         }
	         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	         // From Android 8.0, a background app must start services with startForegroundService.
	         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	             context.startForegroundService(intent);
	         }
	         else {
	             context.startService(intent);
	         }
	         return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isValid() {
		return this.valid;
	}
	
	public void setValid() {
		this.valid = true;
	}
	
	public void setVolume(int streamType, int direction, int vol) throws Exception {
		// Codes 1 to 4 send mute, unmute, up and down, and 5 and 6 set 16 and 1; codes outside 1
		// to 7 send nothing.
		switch (direction) {
		case 1:
			contrlSound(this.context, "mute", 0);
			break;
		case 2:
			contrlSound(this.context, "unmute", 0);
			break;
		case 3:
			contrlSound(this.context, "up", 0);
			break;
		case 4:
			contrlSound(this.context, "down", 0);
			break;
		case 5:
			contrlSound(this.context, "volume_value", 16);
			break;
		case 6:
			contrlSound(this.context, "volume_value", 1);
			break;
		// e.g. 50 gives 50*16/100 = 8, 100 gives 16, and 150 gives 24, clamped to 16. Integer
		// division drops the remainder, so 5 gives 0.
		case 7:
			// percentage mapped onto the console's 0..16 scale
			vol = Math.min(vol * 16 / 100, 16);
			contrlSound(this.context, "volume_value", vol);
			break;
		}
		
	}
	
}
