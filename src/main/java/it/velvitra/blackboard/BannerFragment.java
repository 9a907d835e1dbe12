package it.velvitra.blackboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Fragment che gestisce la visualizzazione del Banner Pubblicitario.
 * <p>
 * La classe gestisce inoltre la pubblicità con premio: l'Utente può guardare un video in cambio di un periodo di
 * utilizzo di tutte le funzionalità dell'applicazione.
 */
public class BannerFragment extends Fragment {
    /**
     * Contesto
     */
    private Context context;
    /**
     * Livello di Log.
     */
    private short logLevel = 9;
    /**
     * Layout che contiene il Banner Pubblicitario e l'icona Fornita da Google.
     */
    private RelativeLayout bannerLayout;

    /**
     * Banner Pubblicitario
     */
    private com.google.android.gms.ads.AdView adView;

    /**
     * Etichetta contenitore del Banner Pubblicitario
     */
    private TextView adContainerLabel;
    /**
     * Operazione precedentemente eseguita.
     * Le operazioni possibili sono:
     * - Visualizzare il Banner Pubblicitario
     * - Visualizzare la Scritta di Richiesta del Banner
     * - Visualizzare l'Etichetta Contenitore del Banner.
     */

    private int lastOperation = -1;

    /**
     * Drawable a layer del Contenitore del Banner Pubblicitario
     */
    private LayerDrawable layerDrawable = null;
    /**
     * Drawable dell'Immagine di Google
     */
    private BitmapDrawable imageDrawable = null;
    /**
     * Drawable del Bordo del Contenitore del Banner Pubblicitario
     */
    private GradientDrawable borderDrawable = null;

    /**
     * Metodo che restituisce una Stringa che descrive l'errore di visualizzazione del Banner Pubblicitario.
     *
     * @param errorCode Codice di Errore
     * @return Stringa che descrive l'errore.
     */
    private String errorMessage(int errorCode) {
        // Codes not listed below give an empty string, so the log entry shows only "Error: ".
        String retVal = "";
        switch (errorCode) {
            case com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR:
                retVal = "Internal error";
                break;

            case com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST:
                retVal = "Invalid request";
                break;

            case com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR:
                retVal = "Network Error";
                break;

            case com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL:
                retVal = "No fill";
                break;
        }
        return retVal;
    }

    /**
     * Metodo che adatta il Banner alle Dimensioni della Pagina.
     * Il Metodo ridimensiona il Bordo del Contenitore del Banner Pubblicitario.
     * IL Metodo Imposta il Colore dell'immagine con il logo di Google e il colore dell'etichetta del Banner
     * Pubblicitario.
     *
     * @return Esito dell'operazione
     */
    public boolean adjustBanner() {
        // Variabile di Ritorno
        boolean retVal = true;
        // Any exception, including a failed cast of the background or its layers, makes the method
        // return false.
        try {
            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "adjustBanner", ""), logLevel);
            //Recupera l'Immagine di Google
            Drawable immagineAdd;
            //Colore Bordi e Scritta
            int colore;

            //Recupera L'immagine, il colore di scrittura e lo sfondo adatto al tema.
            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                // The logo and the colour are chosen as a pair from the toolbar theme. The same
                // colour is used for the dashed border and for the label text.
                immagineAdd = getResources().getDrawable(R.drawable.logo_ad_black);
                colore = getResources().getColor(R.color.background_chiaro);
            } else {
                immagineAdd = getResources().getDrawable(R.drawable.logo_ad_white);
                colore = getResources().getColor(R.color.background_scuro);
            }

            //Recupera il Layer Drawable del Contenitore del Banner
            //Se è diverso da null cambio l'immagine di Google e imposto lo sfondo della Scritta
            if (adContainerLabel != null) {

                //Layout che contiene la scritta in cima alla lista
                if (adContainerLabel.getBackground() != null) {
                    //Layer contenitore del Banner Pubblicitario
                    layerDrawable = (LayerDrawable) adContainerLabel.getBackground().getCurrent();
                    // The border is sized to the AdView's ad size in pixels, with a 1 px stroke
                    // drawn as 4 px dashes and 4 px gaps. For example, a 320x50 dp size at density
                    // 2.0 gives a 640x100 px border. adView must already be set, otherwise the
                    // call throws and the catch returns false.
                    if (layerDrawable != null) {
                        //Forma che serve per creare il bordo del contenitore del banner
                        borderDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.forma);
                        //Immagine Pubblicitaria di Google
                        imageDrawable = (BitmapDrawable) layerDrawable.findDrawableByLayerId(R.id.immagine);
                        //Se è valorizzata la forma dei bordi
                        //Recupera la dimensione del banner e la applica allo sfondo con i bordi
                        if (borderDrawable != null) {
                            //Dimensioni del Banner in Pixel
                            int[] dim = {adView.getAdSize().getWidthInPixels(this.context),
                                    adView.getAdSize().getHeightInPixels(this.context)};
                            //Imposta lo spessore del bordo del contenitore del Banner Pubblicitario.
                            borderDrawable.setStroke(1, colore, 4, 4);
                            //Imposta la dimensione del bordo del Contenitore del Banner
                            borderDrawable.setSize(dim[0], dim[1]);

                        } else {
                            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "adjustBanner",
                                    "immagine = null"), logLevel);
                            retVal = false;
                        }

                        //Se è valorizzata l'immagine pubblicitaria di Google la inizializza.
                        if (imageDrawable != null) {
                            //Imposta la nuova Immagine di Google
                            layerDrawable.setDrawableByLayerId(R.id.immagine, immagineAdd);
                            // Only the layer is replaced; imageDrawable still refers to the
                            // drawable that was in the layer before.
                            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "adjustBanner",
                                    "Modifica Immagine. Esito: " + retVal), logLevel);
                        } else {
                            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "adjustBanner",
                                    "immagine = null"), logLevel);
                            retVal = false;
                        }
                    } else {
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "adjustBanner",
                                "layerDrawable = null"), logLevel);
                        retVal = false;
                    }
                } else {
                    Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "adjustBanner",
                            "adContainerView background null"), logLevel);
                    retVal = false;
                }

                // The text colour is set whenever the label exists, even when a layer is missing
                // and the method returns false.
                adContainerLabel.setTextColor(colore);


            } else {
                Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "adjustBanner",
                        "adContainerView = null"), logLevel);
                retVal = false;
            }


        } catch (Exception e) {
            retVal = false;
            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "adjustBanner",
                    "Errore: " + e.getMessage()), (short) 0);
        }
        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "adjustBanner",
                "esito: " + retVal), logLevel);
        return retVal;

    }


    /**
     * Metodo che carica il Video Premio
     */

    public void loadRewardedVideo() {
        try {
            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "loadRewardedVideo",
                    ""), logLevel);
            //Recupero Le Preferenze
            SharedPreferences preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            //Recupero il Livello dell'Utente
            int userLevel = MainActivity.getInstance().toolbarController.getUserLevel();
            //Se il livello dell'Utente è compreso tra 0 e 1
            if (userLevel < 2 && userLevel > -1) {
                //Se la Rete è disponibile.
                if (MainActivity.getInstance().toolbarController.isNetworkAvailable()) {
                    //Recupero l'oggetto che gestisce la pubblicità Premio
                    com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd = Preferences.getRewardedVideoAd();
                    //Se il video premio è disponibile
                    if (rewardedVideoAd != null) {
                        //Se non è già caricato o l'orientamento è cambiato
                        if (!rewardedVideoAd.isLoaded() || preferences.getBoolean("isOrientationChanged", false)) {
                            // The orientation flag forces a reload even when a video is already
                            // loaded. It is only read here, never reset.
                            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "loadRewardedVideo",
                                    "Carico Il Video"), logLevel);
                            //Preparo i parametri della Pubblicità
                            Bundle extras = new Bundle();
                            extras.putString("max_ad_content_rating", "G");
                            //Richiedo una Pubblicità adatta ai Minorenni
                            com.google.android.gms.ads.AdRequest adRequest1 = new AdRequest.Builder().
                                    //Limita la classificazione dei contenuti
                                            addNetworkExtrasBundle(AdMobAdapter.class, extras).
                                    //Informa che l'Utente è minorenne
                                            tagForChildDirectedTreatment(true).
                                            build();
                            //Carico la Pubblicità
                            rewardedVideoAd.loadAd(getString(R.string.banner_ad_premio_id), adRequest1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "loadRewardedVideo",
                    "Errore: " + e.getMessage()), (short) 0);
        }
    }

    /**
     * Metodo eseguito alla creazione della vista.
     *
     * @param inflater           Builder della vista
     * @param container          Contenitore della vista
     * @param savedInstanceState Metadati salvati
     * @return La Vista completa
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A failed inflate returns null.
        View retVal = null;
        try {
            // Inflate the layout for this fragment
            retVal = inflater.inflate(R.layout.fragment_banner, container, false);
            if (savedInstanceState != null) {
                savedInstanceState.isEmpty();
            }
        } catch (Exception e) {
            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "onCreateView",
                    "Errore: " + e.getMessage()), (short) 0);
        }
        return retVal;

    }

    /**
     * Metodo che si occupa di Caricare la Pubblicità
     */
    public void loadAdvise() {
        try {
            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "loadAdvise",
                    ""), logLevel);
            //Se il livello dell'Utente è inferiore a 4
            //mostra il banner
            if (MainActivity.getInstance().toolbarController.getUserLevel() < 4) {
                //Se la Rete è attiva
                if (MainActivity.getInstance().toolbarController.isNetworkAvailable()) {
                    //Se adView esiste
                    if (adView != null) {
                        //Se il banner non è in caricamento
                        if (!adView.isLoading()) {
                            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "loadAdvise",
                                    "Banner: Misura Banner in dpi: (" + adView.getAdSize().getWidth() + "," +
                                            adView.getAdSize().getHeight() + ")"), logLevel);
                            // A visible AdView with a non-zero size is treated as already showing
                            // a banner. It is switched to state 2 and no new request is sent.
                            if (adView.getAdSize().getWidth() > 0 && adView.getAdSize().getHeight() > 0 && adView.getVisibility() == RelativeLayout.VISIBLE) {
                                Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "loadAdvise",
                                        "Banner: Bannser già Caricato? Non Carico la Pubblicità"), logLevel);
                                manageBanner(2);
                                return;
                            } else {
                                Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "loadAdvise",
                                        "Banner: Carico la Pubblicità"), logLevel);
                                // The placeholder border stays until the AdListener reports the
                                // result: onAdLoaded moves to state 2 and onAdFailedToLoad moves
                                // to state 3.
                                manageBanner(1);
                            }
                            // Both ad requests in this class use the "G" content rating and
                            // child-directed tagging; keep this one matched with
                            // loadRewardedVideo.
                            Bundle extras = new Bundle();
                            extras.putString("max_ad_content_rating", "G");
                            //Richiedo una Pubblicità adatta ai Minorenni
                            com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().
                                    //Limita la classificazione dei contenuti
                                            addNetworkExtrasBundle(AdMobAdapter.class, extras).
                                    //Informa che l'Utente è minorenne
                                            tagForChildDirectedTreatment(true).
                                            build();
                            //caricamento della Pubblicità
                            adView.loadAd(adRequest);
                            return;
                        } else {
                            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "loadAdvise",
                                    "Il Banner è in caricamento"), logLevel);
                            // A request is already in flight, so only the placeholder is shown and
                            // no second request is made.
                            manageBanner(1);
                            return;
                        }
                    } else {
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "loadAdvise",
                                "mAdView == null"), logLevel);
                    }
                } else {
                    Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "loadAdvise",
                            "Intenet non disponibile"), logLevel);
                }
                // Reached when there is no network or no AdView; the Google image placeholder is
                // shown instead of a banner.
                manageBanner(3);
            } else {
                Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "loadAdvise",
                        "Utente con Licenza: Nessun Banner"), logLevel);
                manageBanner(0);
            }
        } catch (Exception e) {
            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "loadAdvise",
                    "Errore: " + e.getMessage()), (short) 0);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every use of context in this class depends on onAttach having run first.
        this.context = context;
    }

    /**
     * Metodo che definisce le operazioni da eseguire sul Banner Pubblicitario.
     *
     * @param operazione Operazione da eseguire sul Banner
     */
    public void manageBanner(int operazione) {
        try {
            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                    "operazione: " + operazione), logLevel);

            if (bannerLayout == null) {
                bannerLayout = getView().findViewById(R.id.layoutBanner);
            }
            if (bannerLayout != null) {
                //Indica se mostrare il Layout del Banner
                boolean mostra = true;
                if (adContainerLabel == null) {
                    adContainerLabel = getView().findViewById(R.id.adContainerView);
                }
                if (adView == null) {
                    adView = getView().findViewById(R.id.ad_view);
                }
                if (adContainerLabel != null && adView != null) {
                    //Recupera Il background a Layer del Contenitore del Banner Pubblicitario
                    layerDrawable = (LayerDrawable) adContainerLabel.getBackground().getCurrent();
                    if (layerDrawable != null) {
                        //Forma con i bordi
                        if (borderDrawable == null) {
                            borderDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.forma);
                        }
                        //Immagine Google
                        if (imageDrawable == null) {
                            imageDrawable = (BitmapDrawable) layerDrawable.findDrawableByLayerId(R.id.immagine);
                        }
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                                "oldOperazion: " + lastOperation), logLevel);
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                                "operazione: " + operazione), logLevel);
                        //Se l'Ultima operazione è uguale
                        if (lastOperation == operazione) {
                            return;
                        }
                        lastOperation = operazione;
                        //Nasconde il Banner Pubblicitario
                        adView.setVisibility(RelativeLayout.GONE);
                        //Nasconde il Contenitore del Banner Pubblicitario
                        adContainerLabel.setVisibility(RelativeLayout.GONE);

                        // Operation codes: 0 or any unknown value hides the whole layout. 1 shows
                        // the dashed border and the label text while a banner loads. 2 shows the
                        // AdView. 3 shows the Google image with no border and no text when no
                        // banner can be shown.
                        switch (operazione) {
                            case 1://Visualizza  solo il bordo (Si sta Caricando il Banner)
                                if (imageDrawable != null) {
                                    // nasconde l'immagine Pubblicitaria di Google
                                    Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                                            "Nascondo immagine"), logLevel);
                                    imageDrawable.setAlpha(0);
                                    imageDrawable.invalidateSelf();
                                } else {
                                    // If either layer is missing, mostra becomes false and the
                                    // whole layout is hidden, even though the label is made
                                    // visible below.
                                    mostra = false;
                                }
                                if (borderDrawable != null) {
                                    // mostra il bordo del Contenitore del Banner Pubblicitario
                                    Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                                            "Mostro il Bordo"), logLevel);
                                    borderDrawable.setAlpha(255);
                                    borderDrawable.invalidateSelf();
                                } else {
                                    mostra = false;
                                }
                                //Mostra la scritta nel contenitore del Bordo
                                Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                                        "Mostro la scritta"), logLevel);
                                adContainerLabel.setText(context.getString(R.string.lblAdView));
                                adContainerLabel.setVisibility(RelativeLayout.VISIBLE);

                                Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                                        "Nascondo ADView"), logLevel);
                                adView.setVisibility(RelativeLayout.GONE);

                                break;


                            case 2://Mostra Il Banner Pubblicitario
                                //Nasconde Il Contenitore del Banner
                                adContainerLabel.setVisibility(RelativeLayout.GONE);
                                //Mostra il Banner
                                Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                                        "Mostro ADView"), logLevel);
                                adView.setVisibility(RelativeLayout.VISIBLE);
                                break;

                            case 3://Mostra l'immagine di Google e nasconde il Bordo
                                if (borderDrawable != null) {
                                    Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                                            "Nascondo il Bordo"), logLevel);
                                    borderDrawable.setAlpha(0);
                                    borderDrawable.invalidateSelf();
                                } else {
                                    mostra = false;
                                }
                                if (imageDrawable != null) {
                                    Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                                            "Mostro immagine"), logLevel);
                                    imageDrawable.setAlpha(255);
                                    imageDrawable.invalidateSelf();
                                } else {
                                    mostra = false;
                                }

                                // Nasconde la scritta Pubblicità
                                Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                                        "Nascondo la scritta"), logLevel);
                                // State 3 keeps the label visible with empty text so its layered
                                // background, now showing only the Google image, still fills the
                                // banner's place.
                                adContainerLabel.setText("");
                                adContainerLabel.setVisibility(RelativeLayout.VISIBLE);
                                //Nasconde il Banner Pubblicitario di Google
                                Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                                        "Nascondo ADView"), logLevel);
                                adView.setVisibility(RelativeLayout.GONE);
                                break;

                            default://Nessuna visualizzazione
                                mostra = false;
                                break;
                        }
                    } else {
                        mostra = false;
                    }
                } else {
                    mostra = false;
                }
                //Mostra o nasconde il Layout del Banner
                bannerLayout.setVisibility(mostra ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
                Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                        "layoutBanner: " + (mostra ? "VISIBLE" : "GONE")), logLevel);
            }
        } catch (
                Exception e) {
            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "manageBanner",
                    "Errore: " + e.getMessage()), (short) 0);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Metodo eseguito alla Creazione dell'Activity
     *
     * @param savedInstanceState Dati salvati
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Until this line the field default of 9 applies. Lifecycle entries log at
            // min(logLevel, 2), and errors always log at 0.
            logLevel = Logger.checkLogClass(context, "BannerFragment");
            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "onCreate",
                    ""), (short) Math.min(logLevel, 2));
            // Views are looked up once the fragment view exists. manageBanner repeats the lookup
            // for any that are still null.
            bannerLayout = getView().findViewById(R.id.layoutBanner);
            adView = getView().findViewById(R.id.ad_view);
            adContainerLabel = getView().findViewById(R.id.adContainerView);
            //Inizializza la pubblicità Premio

            if (Preferences.getRewardedVideoAd() == null) {
                Preferences.initRewardedVideoAd();
            }
            if (Preferences.getRewardedVideoAd() != null) {
                Preferences.getRewardedVideoAd().setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdOpened() {
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "RewardedVideoAdListener(onRewardedVideoAdOpened)", ""), logLevel);

                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "RewardedVideoAdListener(onRewardedVideoStarted)", ""), logLevel);
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "RewardedVideoAdListener(onRewardedVideoAdClosed)", ""), logLevel);
                        //Carica un altro video premio
                        loadRewardedVideo();
                    }

                    @Override
                    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "RewardedVideoAdListener(onRewarded)", "currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount()), logLevel);
                        // Reward the user.
                        MainActivity.getInstance().toolbarController.setTrialDays(3);
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "RewardedVideoAdListener(onRewardedVideoAdLeftApplication)", ""), logLevel);
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "RewardedVideoAdListener(onRewardedVideoAdFailedToLoad)", "Error: " + errorMessage(errorCode)), logLevel);
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "RewardedVideoAdListener(onRewardedVideoAdLoaded)", ""), logLevel);
                    }

                });

            }

            if (adView != null) {
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "AdListener(onAdLoaded)", ""), logLevel);
                        manageBanner(2);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "AdListener(Banner:onAdFailedToLoad)", "Error: " + errorMessage(errorCode)), logLevel);
                        // A failed load falls back to state 3, the same state shown when there is
                        // no network.
                        manageBanner(3);
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "AdListener(onAdOpened)", ""), logLevel);

                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when an ad leaves the application.
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "AdListener(onAdLeftApplication)", ""), logLevel);
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the application after clicking on an ad.
                        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "AdListener(onAdClosed)", ""), logLevel);
                    }

                });


            }
            // Theme colours and border size are applied before any load, so the placeholder
            // already matches when manageBanner shows it. Loading starts here only when the
            // activity's intent carries onStart=true; otherwise this method loads nothing.
            adjustBanner();

            //Intent chiamante
            Intent callerTmp = getActivity().getIntent();
            //Se ha il parametro impostato a True
            if (callerTmp.getBooleanExtra("onStart", false)) {
                //Se visualizzare il banner
                loadAdvise();
                //Caricamento del Video Pubblicitario Premio
                loadRewardedVideo();
            }
        } catch (Exception e) {
            Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "onActivityCreated",
                    "Errore: " + e.getMessage()), (short) 0);
        }
    }

    /**
     * Metodo eseguito alla Distruzione della vista del Fragment
     */
    @Override
    public void onDestroyView() {
        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "onDestroyView",
                ""), (short) Math.min(logLevel, 2));
        // The banner and the rewarded ad are destroyed along with the view. The holder is then
        // cleared, so the next onActivityCreated obtains a new instance.
        if (adView != null) {
            adView.destroy();
        }
        if (Preferences.getRewardedVideoAd() != null) {
            Preferences.getRewardedVideoAd().destroy();
            Preferences.clearRewardedVideoAd();
        }
        super.onDestroyView();
    }


    /**
     * Metodo eseguito quando il fragment torna in primo piano
     */
    @Override
    public void onResume() {
        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "onResume", ""),
                (short) Math.min(logLevel, 2));
        // Ads are resumed only for levels below 4 with a network, matching loadAdvise. onPause
        // pauses them in every case.
        if (MainActivity.getInstance().toolbarController.getUserLevel() < 4) {

            if (MainActivity.getInstance().toolbarController.isNetworkAvailable()) {
                //Riattiva Il Banner Pubblicitario
                if (adView != null) {
                    adView.resume();
                }
                //Riattiva il Video Premio
                if (Preferences.getRewardedVideoAd() != null) {
                    Preferences.getRewardedVideoAd().resume();
                }
            }
        }
        super.onResume();
    }

    /**
     * Metodo eseguito quando il fragment non è in primo piano
     */
    @Override
    public void onPause() {
        Logger.logDebug(context, Logger.formatLogEntry("BannerFragment", "onPause", ""),
                (short) Math.min(logLevel, 2));
        if (adView != null) {
            adView.pause();
        }
        if (Preferences.getRewardedVideoAd() != null) {
            Preferences.getRewardedVideoAd().pause();
        }
        super.onPause();
    }

}
