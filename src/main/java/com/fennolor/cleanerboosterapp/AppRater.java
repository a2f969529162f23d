/*
 * Decides on each call to maybeShowPrompt whether to show a rating dialog, keeping its state in
 * the private "apprater" preferences: a launch counter, a threshold, a first-launch time and a
 * flag that stops the prompt for good. maybeShowPrompt stages the counter increment and the
 * first-launch time on one editor, opens the dialog through showRatePrompt once the counter
 * reaches the threshold, then commits. The dialog's buttons later write through that same editor.
 * Rating or declining sets the flag, while the reminder choice zeroes the counter and raises the
 * threshold to 6.
 */
package com.fennolor.cleanerboosterapp;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.utils.CleanerUtils;

/**
 * 'Rate application' prompt <br>
 * <br>
 * This class launches a dialog which encourages the user to give the app a rating
 * once it has been launched often enough. <br>
 * <br>
 */
public class AppRater
{

    private static final String packageName = AppRater.class.getPackage().getName();

    /**
     * Only a cache of the stored threshold: maybeShowPrompt reloads it from preferences before
     * each comparison, so the initial 2 is never compared against the counter.
     */
    private static int launchUntilPromote = 2;

    public static void maybeShowPrompt(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the rate or decline button has stored this flag, later calls return here without
        // counting or prompting.
        if (prefs.getBoolean("dontshowagain", false)) { return; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // With the default 3, a fresh install counts 1, 2, 3 and the third call prompts. After the
        // reminder button stores 6 and resets the counter, the sixth following call prompts again.
        launchUntilPromote = prefs.getInt("launch_until_promote", 3);

        // Get date of first launch (should be set as current date if there is not one, when AppRater
        // is being used for the first time)
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // 0 marks a missing entry; the first call stores the current time and later calls keep it.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait for the promote counter before calling to promote app:
        if (launch_count >= launchUntilPromote)
        {
            // This holds whenever the clock has not gone back before the first launch; in effect
            // only the launch count gates the prompt.
            if (System.currentTimeMillis() >= date_firstLaunch)
            {
                // The editor is passed uncommitted. The dialog does not block, so the commit below
                // runs right after it opens, and the buttons commit their own writes later. If the
                // dialog is closed without a button, nothing lowers the counter, so each later
                // call prompts again.
                showRatePrompt(context, editor);
            }
        }

        editor.commit();
    }

    /**
     * Builds the dialog in code: a padded message above three stacked buttons. A null editor is
     * accepted; the buttons then only dismiss, and the rate button still opens the store first.
     */
    public static void showRatePrompt(final Context context, final SharedPreferences.Editor editor)
    {
        final Dialog dialog = new Dialog(context, R.style.dialog_apprater);
        dialog.setTitle("Rate Master Cleaner");

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tv = new TextView(context);
        tv.setText("If you enjoy using Master Cleaner, please take a moment to rate it. Thanks for your support!");

        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        final int padding = (int) CleanerUtils.dpToPx(context, 10);

        LinearLayout ll1 = new LinearLayout(context);
        ll1.setOrientation(LinearLayout.VERTICAL);
        ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ll1.setPadding(padding, padding, padding, padding);
        ll1.addView(tv);

        ll.addView(ll1);

        Button b1 = new Button(context);
        b1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        b1.setText("Rate Master Cleaner");
        b1.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                CleanerUtils.openAppStore(context, true);
                if (editor != null)
                {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(context);
        b2.setText("No, thanks");
        b2.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (editor != null)
                {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(context);
        b3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        b3.setText("Remind me later");
        b3.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (editor != null)
                {
                    // Restarts the count with a threshold of 6. The static field is updated as
                    // well, but maybeShowPrompt reloads the stored value anyway.
                    editor.putLong("launch_count", 0);
                    editor.putInt("launch_until_promote", 6);
                    launchUntilPromote = 6;
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
