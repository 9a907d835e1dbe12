package it.velvitra.blackboard;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class Logger {
    public enum ToastType {
        ERROR, WARNING, INFO, ACCEPT;
    }

    /**
     * Inizializza la data installazione per l'uso del sistema di licenza.
     *
     * @param context
     *            (Context) contesto (activity)
     * @param pathFolder
     *            (String) percorso della cartella
     * @param fileName
     *            (String) nome del file
     * @return (int) 0 se il file è stato copiato, il risultato del salvataggio della data
     *            di installazione se il file esiste già, altrimenti -1.
     */
    public static int initInstallDate(Context context, String pathFolder, String fileName) {
        int res = -1;

        try {
            int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                // recupero percorso
                File extDir = Logger.getStorageDir(context, 2);

                // verifico esistenza
                File dirUserses = new File(extDir, pathFolder);
                if (!dirUserses.exists()) {
                    dirUserses.mkdirs();
                }
                // recupero percorso interno
                File internalDir = Logger.getStorageDir(context, 0);
                File fileLic = new File(internalDir.getPath() + "/" + fileName);
                File destinationFile = new File(dirUserses, "." + fileName);
                if (!destinationFile.exists()) {
                    FileChannel src = new FileInputStream(fileLic).getChannel();
                    FileChannel dst = new FileOutputStream(destinationFile).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    res = 0;
                } else {
                    // recupero data installazione
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    String curDate = readTextFile(context, "/" + ".B&B" + "/.files/", "schiamizzo.lic", 2);
                    Long new_data = curDate.equalsIgnoreCase("") ? 0 : formatter.parse(curDate).getTime();
                    if (new_data != 0) {
                        res = Preferences.setSetting("install_date", new_data);
                    }
                }
            }
        } catch (Exception ex) {
            res = -1;
        }
        return res;
    }

    public static File getStorageDir(Context context, int idStorage) {
        File res = null;
        try {
            if (context != null) {
                switch (idStorage) {
                    case 0:
                        res = context.getFilesDir().getCanonicalFile();
                        break;
                    case 1:
                        res = context.getExternalFilesDir(null);
                        break;
                    default:
                        res = Environment.getExternalStorageDirectory();
                        break;
                }
            }
        } catch (Exception ex) {

        }
        return res;
    }

    public static File getLogDir(Context context, boolean isImageFolder) {
        File res = null;
        try {
            if (context != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (isImageFolder) {
                    res = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                } else {
                    int idStorage = Integer.parseInt(prefs.getString("memory_log", "0"));
                    switch (idStorage) {
                        case 0:
                            res = context.getFilesDir().getCanonicalFile();
                            break;
                        case 1:
                            res = context.getExternalFilesDir(null);
                            break;
                        default:
                            res = Environment.getExternalStorageDirectory();
                            break;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return res;
    }

    public static String readTextFile(Context context, String path, String fileName, int idStorage) {
        String res = "";
        if (context != null) {
            try {
                int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission == PackageManager.PERMISSION_GRANTED || idStorage != 2) {
                    String fPath = getStorageDir(context, idStorage).getPath();
                    if (fPath != null && !fPath.equalsIgnoreCase("")) {
                        File fConfig = new File(fPath + path + (idStorage == 2 ? "." : "") + fileName);

                        if (fConfig.exists()) {
                            try {
                                FileInputStream fin = null;
                                try {
                                    fin = new FileInputStream(fConfig);
                                    InputStreamReader inputStreamReader = new InputStreamReader(fin);
                                    BufferedReader br = new BufferedReader(inputStreamReader);
                                    res = br.readLine();
                                    try {
                                        br.close();
                                        inputStreamReader.close();
                                        fin.close();
                                    } catch (Exception ex) {
                                    }

                                } catch (IOException fileEx) {
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        return res;
    }

    public static String formatLogEntry(String from, String action, String message) {
        String _f = from == null || from.isEmpty() ? " ***** " : from;
        String _a = action == null || action.isEmpty() ? " ***** " : action;
        String _m = !message.equalsIgnoreCase("") ? " - " + message : message;
        String s = _f + " - " + _a + _m;
        return s;
    }

    // Funzione generica x il controllo dell'abilitazione al log per canale
    public static short checkLogClass(Context context, String className) {
        short lg = 9;
        if (context != null) {
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int level_log = Integer.parseInt(prefs.getString("level_log", "0"));

                String[] logclasstitles = context.getResources().getStringArray(R.array.pref_logclasses_titles);

                CharSequence[] logclasses = splitClassList(prefs.getString("logclasses", ""));
                if (logclasses != null && level_log != 3) {
                    lg = 9;
                    for (int i = 0; i < logclasses.length; i++) {
                        String logcl = logclasstitles[Integer.parseInt(logclasses[i].toString())];
                        if (logcl.equalsIgnoreCase(className)) {
                            lg = 1;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        return lg;
    }

    public static void showCustomToast(final Context context, final String message, final ToastType toastType) {
        if (context == null) {
            return;
        }
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View customToastroot = inflater.inflate(R.layout.custom_toast, null);
                    TextView customToastText = (TextView) customToastroot.findViewById(R.id.textToShow);
                    ImageView img = (ImageView) customToastroot.findViewById(R.id.android_image);
                    LinearLayout ll = (LinearLayout) customToastroot.findViewById(R.id.toast_layout);
                    customToastText.setText(message);
                    int color = 0;
                    switch (toastType) {
                        case ERROR:
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.error_toast));
                            ll.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_toast_bg));
                            color = context.getResources().getColor(R.color.errorbordoCustomToast);
                            customToastText.setTextColor(color);
                            break;
                        case WARNING:
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.warning_toast));
                            ll.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.warning_toast_bg));
                            color = context.getResources().getColor(R.color.warningbordoCustomToast);
                            customToastText.setTextColor(color);
                            break;
                        case INFO:
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.info_toast));
                            ll.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.info_toast_bg));
                            color = context.getResources().getColor(R.color.infobordoCustomToast);
                            customToastText.setTextColor(color);
                            break;
                        case ACCEPT:
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.accept_toast));
                            ll.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.accept_toast_bg));
                            color = context.getResources().getColor(R.color.acceptbordoCustomToast);
                            customToastText.setTextColor(color);
                            break;
                    }

                    Toast toast = new Toast(context);
                    toast.setGravity(Gravity.CENTER, 0, 50);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(customToastroot);
                    toast.show();
                } catch (Exception ex) {
                }
            }
        });
    }

    public static void writeTextFile(Context context, String text, String path, String fileName, int idStorage) {
        try {
            if (context != null) {
                int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission == PackageManager.PERMISSION_GRANTED || idStorage != 2) {
                    String fPath = getStorageDir(context, idStorage).getPath();
                    if (fPath != null && !fPath.equalsIgnoreCase("")) {
                        // check path director
                        File folder = new File(fPath + path);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        if (folder.exists()) {
                            File fileError = new File(fPath + path + (idStorage == 2 ? "." : "") + fileName);
                            if (!fileError.exists()) {
                                try {
                                    fileError.createNewFile();
                                } catch (IOException e) {
                                }
                            }
                            if (fileError.exists()) {
                                try {
                                    FileOutputStream fos = new FileOutputStream(
                                            fileError, true);
                                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                                    BufferedWriter bw = new BufferedWriter(osw);

                                    bw.write(text);
                                    bw.newLine();
                                    try {
                                        bw.close();
                                        osw.close();
                                        fos.close();
                                    } catch (Exception ex) {
                                    }
                                } catch (IOException fileEx) {
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void logDebug(Context context, String s, short lg) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int level_log = Integer.parseInt(prefs.getString("level_log", "0"));
            Boolean bln_chk_Debug = prefs.getBoolean("chk_Debug", false);
            if (bln_chk_Debug && level_log >= lg) {
                int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    appendDailyLog(context, s);
                }
            }

        } catch (Exception ex) {
        }
    }

    private static CharSequence[] splitClassList(CharSequence sequence) {
        final String NEW_LINE = "\u0001\u0007\u001D\u0007\u0001";
        if (sequence == null || "".equals(sequence)) {
            return new CharSequence[0];
        }

        return ((String) sequence).split(NEW_LINE);
    }

    private static void appendDailyLog(Context context, String s) {
        if (context == null) {
            return;
        }
        try {

            File extDir = getLogDir(context, false);
            if (extDir != null) {
                SimpleDateFormat dt = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat dto = new SimpleDateFormat("HH:mm:ss");
                String date = dt.format(new Date());
                String dateo = dto.format(new Date());
                File fileError = new File(extDir, "log_" + date + ".txt");
                if (!fileError.exists()) {
                    try {
                        fileError.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileError.exists()) {
                    try {
                        FileOutputStream fos = new FileOutputStream(fileError, true);
                        OutputStreamWriter osw = new OutputStreamWriter(fos);
                        BufferedWriter bw = new BufferedWriter(osw);

                        bw.write(dateo + " " + s);
                        bw.newLine();
                        try {
                            bw.close();
                            osw.close();
                            fos.close();
                        } catch (Exception ex) {
                        }

                    } catch (IOException fileEx) {
                    }
                }
            }
        } catch (Exception ex) {
        }

    }

    /******* Processi di gestione delle immagini temporanee **********/
    public static void deleteLogFiles(Context context, final boolean deleteTempImage) {
        try {
            if (context != null) {
                int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    File dir = Logger.getLogDir(context, deleteTempImage);
                    File[] logFiles = dir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            String pref = deleteTempImage ? "tempImage" : "log_";
                            return filename.startsWith(pref);
                        }
                    });
                    for (File file : logFiles) {
                        file.delete();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
}
