/*
 * Lets the user rate the app and write a comment, then sends both through a mailto intent shown in
 * a chooser and closes the screen. onCreate binds the rating bar and text field that btnInvia
 * reads, and stores the log level used for later entries. Each method catches any exception and
 * logs it at level 0.
 */
package it.velvitra.blackboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

/**
 * Schermata dei commenti: la valutazione e il commento partono con l'applicazione di posta del dispositivo.
 */
public class ValutazioniActivity extends AppCompatActivity {
    private short logLevel = 9;
    private RatingBar ratingBar;
    private EditText commentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Requested before super.onCreate and setContentView, since a window feature cannot be
            // requested once content is set.
            supportRequestWindowFeature(1);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_valutazioni);
            logLevel = Logger.checkLogClass(this, "ValutazioniActivity");
            Logger.logDebug(this, Logger.formatLogEntry("ValutazioniActivity", "onCreate", ""), (short) Math.min(logLevel, 2));
            getWindow().setBackgroundDrawableResource(R.drawable.sfondo_smussato);
            ratingBar = (RatingBar) findViewById(R.id.ratingValutazione);
            commentText = (EditText) findViewById(R.id.txtCommento);
        } catch (Exception e) {
            Logger.logDebug(this, Logger.formatLogEntry("ValutazioniActivity", "onCreate", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    /**
     * Invia valutazione e commento con la posta.
     */
    public void btnInvia(View v) {
        try {
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_mail)));
            mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
            // The rating is truncated to a whole number, so 3.5 stars gives "3/5", followed by the
            // comment on the next line.
            mail.putExtra(Intent.EXTRA_TEXT, (int) ratingBar.getRating() + "/5\n" + commentText.getText());
            startActivity(Intent.createChooser(mail, getString(R.string.send)));
            // Logs the rating before truncation, such as 3.5.
            Logger.logDebug(this, Logger.formatLogEntry("ValutazioniActivity", "btnInvia", "voto: " + ratingBar.getRating()), logLevel);
            // Reached only if the chooser started without an exception, so on failure the screen
            // stays open.
            finish();
        } catch (Exception e) {
            Logger.logDebug(this, Logger.formatLogEntry("ValutazioniActivity", "btnInvia", "Errore: " + e.getMessage()), (short) 0);
        }
    }
}
