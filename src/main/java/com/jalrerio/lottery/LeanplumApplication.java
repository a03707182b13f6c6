/*
 * Initializes Leanplum when the application starts. It sets the SDK context, registers annotated
 * variables, hooks activity lifecycle callbacks, chooses credentials from the build environment,
 * then calls start.
 */
package com.jalrerio.lottery;

import android.app.Application;
import android.util.Log;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.annotations.Parser;

public class LeanplumApplication extends Application {

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		Log.d("LeanplumApplication", "onCreate called");
	    
		Leanplum.setApplicationContext(this);
		// Register Leanplum variables
        Parser.parseVariables(this);
        // Enable automatic activity lifecycle callbacks for Leanplum
        LeanplumActivityHelper.enableLifecycleCallbacks(this);
        
        // ENV must not be null, since equals is called on it. "prod" and "qa3" each get their own
        // keys, while qa5, qa6 and qa7 share one pair.
        String env = BuildConfig.ENV;
        Log.d("LeanplumApplication", "env is " + env);
        // Select the Leanplum app id and access key for the build environment
        if (env.equals("prod")) {
            Leanplum.setAppIdForProductionMode("YOUR_PROD_APP_ID", "YOUR_PROD_ACCESS_KEY");
        } else if (env.equals("qa3")) {
            Leanplum.setAppIdForProductionMode("YOUR_QA3_APP_ID", "YOUR_QA3_ACCESS_KEY");
        } else if (env.equals("qa5") || env.equals("qa6") || env.equals("qa7")) {
        	Leanplum.setAppIdForProductionMode("YOUR_QA_APP_ID", "YOUR_QA_ACCESS_KEY");
        } else {
            // Any other value, such as "dev", lands here. This is the only branch that uses
            // development mode; every QA build runs in production mode.
            Leanplum.setAppIdForDevelopmentMode("YOUR_DEV_APP_ID", "YOUR_DEV_ACCESS_KEY");
        }
        
        // Start Leanplum
        Leanplum.start(this);
		
	}

	
  
	
}
