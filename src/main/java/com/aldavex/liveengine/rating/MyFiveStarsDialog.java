/*
 * Builds a rating prompt from chained setters and shows it from showAfter once enough calls have
 * been counted. The call count and a disabled flag live in their own preferences file, so they
 * persist across launches and are shared by every instance. Choosing "never", or giving any
 * rating, sets the disabled flag, and after that showAfter returns at once. rate sends high
 * ratings to the store page and lower ones to a mail draft addressed to supportEmail.
 */
package com.aldavex.liveengine.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.aldavex.liveengine.R;
import com.aldavex.liveengine.utils.IntentUtil;

/**
 * Asks the user to rate the app, every N-th time showAfter(N) is called, until the user rated or
 * chose "never". Up to upperBound stars the user is offered to write to the contact mail, above it
 * the app's store page opens. In force mode a tap on the stars acts at once.
 */
public class MyFiveStarsDialog {

    /**
     * This file is separate from the app's other preferences and holds only the call count and the
     * disabled flag.
     */
    private static final String PREFS = "five_stars_dialog";
    private static final String KEY_COUNT = "count";
    private static final String KEY_DISABLED = "disabled";

    private final Context context;
    private final String supportEmail;
    private String title;
    private String rateText;
    private String positiveButtonText;
    private String negativeButtonText;
    private String neverButtonText;
    private boolean forceMode;
    /**
     * A rating is compared with a strict greater-than. With 3, a rating of 4 or 5 opens the store,
     * while 0 to 3 opens mail. Left at 0, any rating of 1 or more opens the store.
     */
    private int upperBound;
    /**
     * A colour int that tints the stars through a ColorStateList. Set it before show runs.
     */
    private int starColor;

    public MyFiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
    }

    public MyFiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MyFiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public MyFiveStarsDialog setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
        return this;
    }

    public MyFiveStarsDialog setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
        return this;
    }

    public MyFiveStarsDialog setNeverButtonText(String neverButtonText) {
        this.neverButtonText = neverButtonText;
        return this;
    }

    public MyFiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public MyFiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public MyFiveStarsDialog setStarColor(int starColor) {
        this.starColor = starColor;
        return this;
    }

    /**
     * Counts this call and shows the dialog on the numberOfAccess-th one; the count then starts
     * again.
     */
    public void showAfter(int numberOfAccess) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Once rate or the "never" button has stored true, no later call counts or shows anything.
        if (prefs.getBoolean(KEY_DISABLED, false)) {
            return;
        }
        // With numberOfAccess 3, calls one and two store 1 and 2, and call three computes 3,
        // stores 0 and shows. A value of 1 or less shows on every call.
        int count = prefs.getInt(KEY_COUNT, 0) + 1;
        // The reset is saved before the dialog appears, so dismissing it still starts a new cycle
        // of N calls.
        prefs.edit().putInt(KEY_COUNT, count >= numberOfAccess ? 0 : count).apply();
        if (count >= numberOfAccess) {
            show();
        }
    }

    private void show() {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // A step of 1 keeps ratings whole, so the upperBound comparison acts on whole stars.
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(starColor));
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The positive button reads the rating at click time, which can be 0 if no star was
        // tapped. The negative button only dismisses, so the prompt comes back after the next N
        // calls. The neutral button disables it for good.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(rateText)
                .setView(layout)
                .setPositiveButton(positiveButtonText, (d, which) -> rate(ratingBar.getRating()))
                .setNegativeButton(negativeButtonText, (d, which) -> d.dismiss())
                .setNeutralButton(neverButtonText, (d, which) -> disable())
                .show();
        // The listener is attached after show() returns, because it needs the dialog reference to
        // dismiss it.
        if (forceMode) {
            ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
                // Only a tap by the user counts, so a change made by code does not rate.
                if (fromUser) {
                    dialog.dismiss();
                    rate(rating);
                }
            });
        }
    }

    private void rate(float stars) {
        // The flag is set first, so any rating stops further prompts even if no mail app or store
        // page opens.
        disable();
        if (stars > upperBound) {
            IntentUtil.openAppPlayStore(context, context.getPackageName());
            return;
        }
        try {
            // ACTION_SENDTO with a mailto: URI offers only mail apps. The subject is the app name.
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail))
                    .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name)));
        } catch (ActivityNotFoundException e) {
            // no mail app: nothing to open
        }
    }

    private void disable() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_DISABLED, true).apply();
    }
}
