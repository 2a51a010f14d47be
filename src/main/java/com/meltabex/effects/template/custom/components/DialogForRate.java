/*
 * Asks the user to rate the app in a store and keeps the answer in the APP_RATER_SHARED_PREFS
 * preferences. Callers check shouldShowRateDialog before showing it. That check refuses when
 * rating is disabled, when the dialog was already answered in this process, or when
 * FIRST_TIME_IN_APP is true or absent. Each button sets the session flag, so the dialog stays
 * hidden until the process restarts. No disables rating for good, later keeps it enabled, and yes
 * disables it only when a store page could be opened.
 */
package com.meltabex.effects.template.custom.components;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.effects.template.R;

public class DialogForRate extends Dialog implements View.OnClickListener {

    Context context;
    Button dialogLater, dialogNo, dialogYes;
    TextView dialogTitle;
    private static final String RATER_DISABLED = "APP_RATER_DISABLED";
    public static final String PREF_NAME = "APP_RATER_SHARED_PREFS";
    public static final String FIRST_TIME_IN_APP = "FIRST_TIME_IN_APP";
    /**
     * The editor is created once and reused, and each click commits its change at once.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String ratingError;
    /**
     * Static, so it lasts as long as the process and resets to false when a new process starts.
     */
    public static boolean RATER_SHOWN_IN_THIS_SESSION = false;

    public DialogForRate(Context context) {
        super(context);
        this.context = context;
        ratingError = context.getString(R.string.ratingError);
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_for_rate);
        dialogTitle = (TextView) findViewById(R.id.dialog_title);
        dialogTitle.setText(context.getString(R.string.rate_dialog_title));
        dialogNo = (Button) findViewById(R.id.rate_no);
        dialogNo.setOnClickListener(this);
        dialogLater = (Button) findViewById(R.id.rate_later);
        dialogLater.setOnClickListener(this);
        dialogYes = (Button) findViewById(R.id.rate_yes);
        dialogYes.setOnClickListener(this);
    }

    /**
     * With disabled false, shown false and first-time false the method returns true; any one of
     * the three being true makes it false, and first-time counts as true when the key was never
     * written.
     */
    public boolean shouldShowRateDialog() {
        //check if dialog disabled . or if rater dialog shown in this session . or this is the 1st time in app .. don't show the dialog.
        if (sharedPreferences.getBoolean(RATER_DISABLED, false) || RATER_SHOWN_IN_THIS_SESSION || sharedPreferences.getBoolean(FIRST_TIME_IN_APP, true)) {
            Log.v("APP_RATER", "don't dialog!");
            Log.v("APP_RATER", "RATER_DISABLED = " + sharedPreferences.getBoolean(RATER_DISABLED, false));
            Log.v("APP_RATER", "RATER_SHOWN_IN_THIS_SESSION = " + RATER_SHOWN_IN_THIS_SESSION);
            Log.v("APP_RATER", "FIRST_TIME_IN_APP = " + sharedPreferences.getBoolean(FIRST_TIME_IN_APP, true));
            return false;
        } else {
            Log.v("APP_RATER", "show dialog!");
            Log.v("APP_RATER", "RATER_DISABLED = " + sharedPreferences.getBoolean(RATER_DISABLED, false));
            Log.v("APP_RATER", "RATER_SHOWN_IN_THIS_SESSION = " + RATER_SHOWN_IN_THIS_SESSION);
            Log.v("APP_RATER", "FIRST_TIME_IN_APP = " + sharedPreferences.getBoolean(FIRST_TIME_IN_APP, true));
            return true;
        }
    }

    private int handleRating(Context context) {

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + context.getPackageName())));
            return 1;
        } catch (ActivityNotFoundException anfe) {
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                        + context.getPackageName()));
                context.startActivity(intent);
                return 1;

            } catch (Exception e) {

                Toast.makeText(context, ratingError, Toast.LENGTH_SHORT)
                        .show();
                return -1;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_no:
                editor.putBoolean(RATER_DISABLED, true);
                editor.commit();
                RATER_SHOWN_IN_THIS_SESSION = true;
                dismiss();
                break;

            case R.id.rate_later:
                // Writing false explicitly keeps the dialog eligible again in a later session.
                editor.putBoolean(RATER_DISABLED, false);
                editor.commit();
                RATER_SHOWN_IN_THIS_SESSION = true;
                dismiss();
                break;

            case R.id.rate_yes:
                // If the store opened, rating is disabled; if both attempts failed, the dialog
                // stays eligible for the next session.
                if (handleRating(context) > 0)
                    editor.putBoolean(RATER_DISABLED, true);
                else
                    editor.putBoolean(RATER_DISABLED, false);
                editor.commit();
                RATER_SHOWN_IN_THIS_SESSION = true;
                dismiss();
                break;

            default:
                break;
        }
    }
}
