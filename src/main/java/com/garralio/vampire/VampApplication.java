/*
 * Counts app starts: each time the process is created it reads runcount from private preferences,
 * defaulting to 0, and stores it plus one.
 */
package com.garralio.vampire;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class VampApplication extends Application {

	@Override
	public void onCreate() {
	    super.onCreate();
	    // sharedprefs
	    SharedPreferences sharedPref = getSharedPreferences("vampireme", Context.MODE_PRIVATE);
	    	    
	    // increment run count
	    int runCount = sharedPref.getInt("runcount", 0);
    	SharedPreferences.Editor ed = sharedPref.edit();
    	ed.putInt("runcount", runCount + 1);		
    	// commit writes synchronously, so the new count is stored before onCreate returns.
    	ed.commit();
	}
}
