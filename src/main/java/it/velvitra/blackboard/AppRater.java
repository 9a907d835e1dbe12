/*
 * Shows a three-step rating dialog as a sized, immersive window, and the "Step" intent extra picks
 * its texts and behaviour. At step 1 the user rates. Any rating starts a new AppRater at step 3 (4
 * stars or more) or step 2 (below 4), passing the rating as a string, and closes the current one.
 * Steps 2 and 3 show that rating read-only. Each button finishes the dialog after either setting
 * "dontshowagain" (btn1) or resetting the launch and click counts (btn2), and exceptions in the
 * handlers and onCreate are caught and logged at level 0.
 */
package it.velvitra.blackboard;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

public class AppRater extends AppCompatActivity {

    /**
     * Set to the newest instance in onCreate and cleared in onDestroy; being static, it is shared
     * by every AppRater.
     */
    private static AppRater                 instance;
    /**
     * Stays 9 until onCreate replaces it with the level from Logger.checkLogClass; lifecycle
     * entries log at Math.min(logLevel, 2), so they use at most 2.
     */
    private static short                    logLevel = 9;
    /**
     * Built in onCreate and used by the button handlers, the rating listener and onStart.
     */
    private        BlackboardUtility              helper;

    /**
     * Hides the status and navigation bars, lets the layout extend under them, and with
     * IMMERSIVE_STICKY lets a swipe show them only briefly.
     */
    final int immersiveFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * On KitKat and later, applies the immersive flags and re-applies them whenever the bars
     * reappear; older versions only get a fullscreen window.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(immersiveFlags);
            // Re-apply immersive mode whenever the system bars come back
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // A cleared FULLSCREEN bit means the bars are visible again, so the
                            // flags are set once more; while the bit stays set, nothing is done.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(immersiveFlags);
                            }
                        }
                    });
        } else {
            // Fallback for versions below KitKat, where only the status bar can be hidden this
            // way.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Reads the "Step" extra again on each click; a null step does nothing, and an unknown step
     * returns without closing the dialog.
     */
    public void btn1Click(View sender){
        try{
            if(getIntent().getStringExtra("Step")!=null) {
                Logger.logDebug(this, Logger.formatLogEntry("AppRater","btn1Click",
                        "Step: "+getIntent().getStringExtra("Step")),logLevel);
                switch(getIntent().getStringExtra("Step")){
                    case "1":{
                        // In all three steps btn1 stops further prompts; steps 2 and 3 also open
                        // another screen before closing.
                        Preferences.setSetting("dontshowagain",true);
                        break;
                    }
                    case "2":{
                        Preferences.setSetting("dontshowagain",true);
                        // Low ratings (step 2) lead to ValutazioniActivity.
                        helper.startActivity(false,ValutazioniActivity.class);
                        break;
                    }
                    case "3":{
                        Preferences.setSetting("dontshowagain",true);
                        // High ratings (step 3) lead to the review started by helper.
                        helper.startReview();
                        break;
                    }
                    default:
                        return;
                }
                // Only reached for steps "1", "2" and "3", since default returns first.
                finish();
            }
        }catch (Exception e) {
            Logger.logDebug(this, Logger.formatLogEntry("AppRater", "btn1Click", "Errore: " + e.getMessage()), (short)0);
        }
    }

    /**
     * Every known step does the same thing: both counters go back to 0 and the dialog closes
     * without touching "dontshowagain".
     */
    public void btn2Click(View sender){
        try{
            if(getIntent().getStringExtra("Step")!=null) {
                Logger.logDebug(this, Logger.formatLogEntry("AppRater","btn2Click",
                        "Step: "+getIntent().getStringExtra("Step")),logLevel);
                switch(getIntent().getStringExtra("Step")){
                    case "1":{
                        Preferences.setSetting("launch_count", 0);
                        Preferences.setSetting("click_count", 0);
                        break;
                    }
                    case "2":{
                        Preferences.setSetting("launch_count", 0);
                        Preferences.setSetting("click_count", 0);
                        break;
                    }
                    case "3":{
                        Preferences.setSetting("launch_count", 0);
                        Preferences.setSetting("click_count", 0);
                        break;
                    }
                    default:
                        return;
                }
                finish();
            }
        }catch (Exception e) {
            Logger.logDebug(this, Logger.formatLogEntry("AppRater", "btn2Click", "Errore: " + e.getMessage()), (short)0);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.logDebug(this, Logger.formatLogEntry("AppRater","onBackPressed",""),logLevel);
        // Marks the dialog as cancelled for a caller that started it for a result, then closes it.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before super.onCreate and setContentView.
            supportRequestWindowFeature(1);
            super.onCreate(savedInstanceState);
            hideSystemUi();
            setContentView(R.layout.rating_bar_dialog);
            instance = this;
            helper = new BlackboardUtility(this);
            logLevel = Logger.checkLogClass(this, "AppRater");
            Logger.logDebug(this, Logger.formatLogEntry("AppRater", "onCreate", ""),
                    (short) Math.min(logLevel, 2));
            // Width depends on device size and orientation. A small device in portrait that is
            // 1080 px wide gives (int)(1080 * 0.95) = 1026 px; a large one in landscape that is
            // 2560 px wide gives (int)(2560 * 0.4) = 1024 px.
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            int dialogWindowWidth;
            if(helper.isLargeDevice()){
                // Element 0 of getScreenOrientation is compared with the Configuration orientation
                // constants.
                if(helper.getScreenOrientation()[0]== Configuration.ORIENTATION_PORTRAIT) {
                    dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.6);
                }else{
                    dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.4);
                }
            }else{
                if(helper.getScreenOrientation()[0]== Configuration.ORIENTATION_PORTRAIT) {
                    dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.95);
                }else{
                    dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.6);
                }
            }
            // Only the width is fixed; the height follows the content of rating_bar_dialog.
            getWindow().setLayout(dialogWindowWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawableResource(R.drawable.sfondo_smussato);
            final TextView rank_dialog_text= (TextView) findViewById(R.id.rank_dialog_text);
            final Button btn1 = (Button)findViewById(R.id.btn1);
            final Button btn2 = (Button)findViewById(R.id.btn2);
            final RatingBar ratingbar = (RatingBar) findViewById(R.id.dialog_ratingbar);
            // A null or unknown step leaves the layout's default texts and an enabled rating bar
            // with no listener.
            if(getIntent().getStringExtra("Step")!=null) {
                switch (getIntent().getStringExtra("Step")){
                    case "1":{
                        // If any of the four views is missing, the step is left unconfigured
                        // instead of throwing.
                        if(btn1!=null && btn2!=null && rank_dialog_text!=null && ratingbar!=null) {
                            btn1.setText(getString(R.string.dontAskAgain));
                            btn2.setText(getString(R.string.remind));
                            rank_dialog_text.setText(getString(R.string.ratetext1));

                            ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                @Override
                                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                    // The threshold is inclusive: a rating of 4.0 goes to step 3,
                                    // and 3.5 goes to step 2, with the float sent as text, for
                                    // example "3.5".
                                    if(rating >= 4.0){
                                        helper.startActivityWithExtras(false,AppRater.class,"Step","3","Rating",String.valueOf(rating));
                                    }else {
                                        helper.startActivityWithExtras(false,AppRater.class,"Step","2","Rating",String.valueOf(rating));
                                    }
                                    // Closes this dialog so the step 2 or step 3 instance just
                                    // started replaces it.
                                    finish();
                                }
                            });
                        }
                        break;
                    }
                    case "2":{
                        if(btn1!=null && btn2!=null && rank_dialog_text!=null && ratingbar!=null){
                            btn1.setText(getString(R.string.feedbackSend));
                            btn2.setText(getString(R.string.quit));
                            rank_dialog_text.setText(getString(R.string.ratetext2));
                            // Disabled so the user can only look at the rating from step 1, not
                            // change it.
                            ratingbar.setEnabled(false);
                            if(getIntent().getStringExtra("Rating")!=null){
                                Logger.logDebug(this,Logger.formatLogEntry("AppRater","onCreate",
                                        "Rating Ricevuto - Valore: "+getIntent().getStringExtra("Rating")),logLevel);
                                // A "Rating" text that is not a number makes parseFloat throw, and
                                // the outer catch logs it; the texts set above stay in place.
                                ratingbar.setRating(Float.parseFloat(getIntent().getStringExtra("Rating")));
                            }
                        }
                        break;
                    }
                    case "3":{
                        if(btn1!=null && btn2!=null && rank_dialog_text!=null&& ratingbar!=null){
                            btn1.setText(getString(R.string.rate_ok));
                            btn2.setText(getString(R.string.quit));
                            rank_dialog_text.setText(getString(R.string.ratetext3));
                            ratingbar.setEnabled(false);
                            if(getIntent().getStringExtra("Rating")!=null){
                                Logger.logDebug(this,Logger.formatLogEntry("AppRater","onCreate",
                                        "Rating Ricevuto - Valore: "+getIntent().getStringExtra("Rating")),logLevel);
                                ratingbar.setRating(Float.parseFloat(getIntent().getStringExtra("Rating")));
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logDebug(this, Logger.formatLogEntry("AppRater", "onCreate", "Errore: " + e.getMessage()), (short)0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logDebug(this,Logger.formatLogEntry("AppRater","onStart",""),(short)Math.min(logLevel,2));
        // Runs on every start, including returns from the background, with false as its argument.
        helper.checkBackgroundState(false);
    }

    @Override
    public void onDestroy() {
        // Drops the static reference so it does not keep the destroyed activity.
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Logger.logDebug(this,Logger.formatLogEntry("AppRater","onStop",""),(short)Math.min(logLevel,2));
        super.onStop();
    }
}
