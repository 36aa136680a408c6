/*
 * Checks in the background whether the store lists a newer version than the installed one and, if
 * so, shows a dialog offering to open the store page. doInBackground fetches the store's version
 * and release notes as JSON, compares it number by number with the installed version name, and
 * returns the result, which onPostExecute uses to decide whether to show the dialog.
 */
package com.talrono.darkrunner2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ContextThemeWrapper;

import java.util.StringTokenizer;

import org.json.JSONObject;

public class UpdateAlertTask extends AsyncTask<Context, Void, Boolean> {
	private Context activity;
	private String whatsNew;
@Override
protected Boolean doInBackground(Context... params) {
	 
	// The first argument is kept for the dialog and for building the store lookup request.
	activity = params[0];
	String url = "https://androidquery.appspot.com/api/market?app=" + activity.getPackageName(); 
    try {
    	JSONParser jsonParser = new JSONParser();
    	
    	// Getting JSON from URL
    	JSONObject jsonObject  = jsonParser.getJSONFromUrl(url);
		String verL = jsonObject.getString("version");
        String verC = activity.getPackageManager().
          getPackageInfo(activity.getPackageName(), 0).versionName;
        
        // Three-character versions get a ".0" added, so "1.2" becomes "1.2.0" and compares part by
        // part with "1.2.1".
        if(verC.length()==3){
        	verC +=".0";
        }
        if(verL.length()==3){
        	verL +=".0";
        }
        
        StringTokenizer tokenizerL = new StringTokenizer(verL, ".");
        StringTokenizer tokenizerC = new StringTokenizer(verC, ".");
        String tC;
        String tL;
        // Parts are compared from the left until one differs. For example, "1.3.0" against "1.2.5"
        // stops at 3 > 2 with no update, while "1.2.0" against "1.2.1" finds 0 < 1 and returns
        // true. If the store version has fewer parts, nextToken throws and the catch returns
        // false.
        while(tokenizerC.hasMoreTokens()){
        	tC =tokenizerC.nextToken();
        	tL =tokenizerL.nextToken();
            if(Integer.parseInt(tC)<Integer.parseInt(tL)){
            	whatsNew = jsonObject.getJSONObject("dialog").getString("wbody");
              return true;
            }
            else if(Integer.parseInt(tC)>Integer.parseInt(tL))
            	break;
        }
      } catch (Exception e) {
        e.printStackTrace(); 
        // Any network, JSON or number-parsing failure means no dialog is shown.
        return false;
      }
	return false;
}
protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);
    // whatsNew is set only on the path that returns true, so it is filled whenever the dialog is
    // built.
    if(result){
    	AlertDialog.Builder builder;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// On API level 11 and above the dialog uses the app's custom alert style.
			builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,R.style.AlertDialogCustom));
		}else{
			builder = new AlertDialog.Builder(activity);
		}
	    builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
	    	@Override
			public void onClick(DialogInterface dialog, int id) {
	        	final Intent i = new Intent(Intent.ACTION_VIEW);
				// Opens the app's details page in the store app through the market URI scheme.
				i.setData(Uri.parse("market://details?id="+activity.getPackageName()));
				activity.startActivity(i);
	        }
	    });

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	@Override
			public void onClick(DialogInterface dialog, int id) {
	        	// User cancelled the dialog
	        }
	    });	    

	    builder.setTitle("Upgrade Notice");
	    // Line-break tags in the store's release notes become newlines for the plain-text dialog
	    // message.
	    builder.setMessage(whatsNew.replace("<br/>", "\n"));
	    AlertDialog dialog = builder.create();
	    
		dialog.show();

    }
}
}
