/*
 * Keeps the app's SQLite file blackboard.db, which is never built from SQL statements but copied
 * byte for byte from the assets folder into the platform database path, both when SQLiteOpenHelper
 * first creates it and whenever a reset is requested. Readers and writers work on the operazioni
 * and strumenti tables, joined through strumenti.padre, and on a settings table of key, text value
 * and type code, which getSettings turns into typed Java values and updateSetting writes back as
 * text. Upgrades run asset scripts named from_N_to_N+1.sql one step at a time. When creating,
 * opening or upgrading fails, askReset copies the asset again, clears both preference stores and
 * reapplies the settings, guarded by an ask_reset flag in the MyPref preferences.
 */
package it.velvitra.blackboard;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Classe per gestire le operazioni del database
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "blackboard.db";
    /**
     * Starts at 9 and is replaced in the constructor by the level Logger.checkLogClass gives for
     * this class; normal debug entries pass it, while error entries are logged with level 0.
     */
    private short logLevel = 9;
    private Context context;
    /**
     * appPrefs is the MyPref file that holds the ask_reset flag, and defaultPrefs is the app's
     * default preference file; resetDatabase clears both of them.
     */
    SharedPreferences appPrefs, defaultPrefs;
    /**
     * Each editor is created once in the constructor and reused by every later write, so every put
     * here is followed by its own commit.
     */
    SharedPreferences.Editor appPrefsEditor, defaultPrefsEditor;
    /**
     * The constructor sets this to "/data/<package>/databases/"; the file methods find the
     * database through context.getDatabasePath, and this string only goes into local DB_PATH
     * values and one exportDB log line.
     */
    public String databasePath = "";

    /**
     * Costruttore
     */
    public DatabaseHandler(Context context) {
        // Passes no cursor factory and version 1; SQLiteOpenHelper compares this with the file's
        // stored version on the first getReadableDatabase or getWritableDatabase call and then
        // runs onCreate, onUpgrade or onDowngrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.databasePath = "/data/" + context.getPackageName() + "/databases/";
        this.logLevel = Logger.checkLogClass(context, "DatabaseHandler");
        // The constructor only loads preferences and opens no database connection, so it cannot
        // trigger onCreate or a reset.
        appPrefs = context.getSharedPreferences("MyPref", 0);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        appPrefsEditor = appPrefs.edit();
        defaultPrefsEditor = defaultPrefs.edit();

    }//end DatabaseHandler

    /**
     * Metodo per eseguire uno script SQL presente negli assets
     */
    private void executeSqlScript(SQLiteDatabase database, Context ctx, String scriptFileName) {
        // Opens the named asset and hands a line reader to executeStatements. An empty name is
        // logged and skipped. A missing asset throws IOException from am.open, which is logged and
        // sent to askReset, so a missing upgrade step falls back to the shipped copy. An SQL error
        // from execSQL is not an IOException and goes up to onUpgrade's own catch.
        String Metodo = "readAndExecuteSQLScript";
        if (TextUtils.isEmpty(scriptFileName)) {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Il nome del FIle .SQL è vuoto"), logLevel);
            return;
        }
        Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Script SQL in Esecuzione: " + scriptFileName), logLevel);
        AssetManager am = ctx.getAssets();
        BufferedReader reader = null;
        try {
            // The InputStreamReader uses the platform default charset, which on Android is UTF-8.
            InputStream is = am.open(scriptFileName);
            InputStreamReader isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            executeStatements(database, reader);
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Script SQL eseguito con Successo: " + scriptFileName), logLevel);
        } catch (IOException ex) {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "IOException - Errore: " + ex.getMessage()), (short) 0);
            askReset();
        } finally {
            // Closing the BufferedReader also closes the InputStreamReader and the asset stream
            // beneath it, so this one close releases all three.
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "IOException - Errore: " + ex.getMessage()), (short) 0);
                }
            }
        }
    }//end executeSqlScript

    /**
     * Metodo per eseguire le istruzioni SQL lette dal reader, una per ogni riga terminata da ';'
     */
    private void executeStatements(SQLiteDatabase db, BufferedReader reader) throws IOException {
        // Joins lines until one ends with ';', then runs the joined text as one statement. For
        // example, "CREATE TABLE t (" followed by "a INTEGER);" runs as "CREATE TABLE t (\na
        // INTEGER);\n". Text after the last ';' at end of file is never run.
        String line;
        StringBuilder statement = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            statement.append(line).append("\n");
            // The test is on the raw line, so a ';' followed by spaces or a trailing comment does
            // not end the statement, and a ';' in the middle of a line does not split it.
            if (line.endsWith(";")) {
                db.execSQL(statement.toString());
                statement = new StringBuilder();
            }
        }
    }//end executeStatements

    /**
     * Metodo per impostare la richiesta di reset
     */
    private void askReset() {
        // Does nothing while ask_reset is already true. A nested call reached during
        // resetDatabase, for example when getSettings opens the database and onOpen fails, finds
        // the flag set and returns at once. On success the flag goes back to false; on failure it
        // stays true, so later calls return without retrying after the error toast.
        String Metodo = "ask_reset";
        try {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, ""), logLevel);
            Boolean toast = this.appPrefs.getBoolean("ask_reset", false);
            if (!toast) {
                appPrefsEditor.putBoolean("ask_reset", true);
                // commit writes synchronously, so the flag is stored before resetDatabase starts
                // and any nested askReset already sees it.
                appPrefsEditor.commit();
                if (this.resetDatabase()) {
                    // resetDatabase has already cleared MyPref, which removed the flag along with
                    // everything else; this writes it back explicitly as false.
                    appPrefsEditor.putBoolean("ask_reset", false).commit();
                    Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "reset", "Completato con Succcesso"), logLevel);
                } else {
                    Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "reset", "In Errore"), logLevel);
                    Logger.showCustomToast(context, context.getString(R.string.errore), Logger.ToastType.ERROR);
                }
            }
        } catch (Exception ex) {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Metodo per aggiornare un'operazione e impostarla come selezionata
     */
    public int updateOperation(Operation operation) {
        // Colour and size of 0 mean "not given" and leave those columns as they are, while
        // selected is always set to 1. For example, a colour of 0, a size of 12 and the key
        // "drawing" give UPDATE operazioni SET dimensione=12, selected=1 WHERE nome='drawing'.
        // Other rows keep their selected value. Returns the number of rows changed, or 0 if
        // anything throws.
        String Metodo = "setOperazione";
        int rc = 0;
        try {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, ""), logLevel);
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (operation.getColor() != 0)
                values.put("colore", operation.getColor());
            if (operation.getSize() != 0)
                values.put("dimensione", operation.getSize());
            values.put("selected", 1);
            String key, val;
            // A non-null name key takes priority; only when it is null is the row matched by the
            // numeric id.
            if (operation.getStringKey() != null) {
                key = "nome = ?";
                val = operation.getStringKey();
            } else {
                key = "id = ?";
                val = String.valueOf(operation.getOperationId());
            }
            rc = db.update("operazioni", values, key, new String[]{val});
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "rc:  " + rc), logLevel);
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Errore: " + ex.getMessage()), (short) 0);
        }
        return rc;
    }//end updateOperation

    /**
     * Metodo per ottenere la versione del DB dal file
     */
    public int readDbVersion(File f) {
        // The SQLite file header stores the user_version, which SQLiteOpenHelper uses as the
        // schema version, as 4 big-endian bytes at offset 60, and ByteBuffer reads big-endian by
        // default. Returns -1 if the file cannot be opened. A file shorter than 64 bytes leaves
        // the buffer partly or fully zero, so a zero-length file reads as 0.
        String Metodo = "getDbVersionFromFile";
        byte[] buf = new byte[4];
        int dbver = -1;
        try {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, ""), logLevel);
            final RandomAccessFile raf = new RandomAccessFile(f, "r");
            long offset = 60; // Offset di 60 Byte
            raf.seek(offset);
            raf.read(buf, 0, 4);
            raf.close();
            dbver = ByteBuffer.wrap(buf).getInt();
        } catch (Exception ex) {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Errore: " + ex.getMessage()), (short) 0);
        }
        return dbver;
    }//end getDbVersionFromFile

    /**
     * Metodo per aggiornare impostazione su Database
     */
    public int updateSetting(String key, Object o) {
        // Stores every value as text in the shape getSettings parses back: a String as is, a
        // Boolean as "1" or "0", an Integer in decimal, a Long as a date in dd/MM/yyyy HH:mm:ss.
        // For any other type, or null, no value is put, and the platform rejects an update with
        // empty values, so the catch returns 0.
        String Metodo = "setSettings";
        int rc = 0;
        try {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, ""), logLevel);
            // The pattern stops at seconds, so milliseconds are lost on the round trip: in UTC,
            // 90061500 is written as 02/01/1970 01:01:01 and read back as 90061000. Formatting
            // uses the default time zone.
            SimpleDateFormat potentialMatch = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (o instanceof String)
                values.put("valore", String.valueOf(o));
            if (o instanceof Boolean)
                values.put("valore", ((boolean) o == true ? "1" : "0"));
            if (o instanceof Integer)
                values.put("valore", String.valueOf(o));
            if (o instanceof Long)
                values.put("valore", potentialMatch.format(new Date((long) o)));
            rc = db.update("settings", values, "chiave = ?", new String[]{key});
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "rc:  " + rc), logLevel);
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Errore: " + ex.getMessage()), (short) 0);
        }
        return rc;
    }//end updateSetting

    /**
     * Metodo per aggiornare lo stato di selezione strumenti
     */
    public int updateInstruments(List<Operation> op) {
        // Updates the strumenti rows in list order, taking selected from isHighlighted, and
        // applies the same rule that a 0 colour or size is left unchanged. rc keeps only the count
        // from the last update, and an empty list returns 0. An exception stops the loop, and rows
        // already updated keep their changes because no transaction wraps them.
        String Metodo = "setStrumentoOperazione";
        int rc = 0;
        try {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, ""), logLevel);
            SQLiteDatabase db = this.getWritableDatabase();
            for (int c = 0; c < op.size(); c++) {
                ContentValues values = new ContentValues();
                if (op.get(c).getColor() != 0)
                    values.put("colore", op.get(c).getColor());
                if (op.get(c).getSize() != 0)
                    values.put("dimensione", op.get(c).getSize());
                // ContentValues stores the Boolean, and SQLite on Android writes it as the integer
                // 1 or 0, which the readers compare with 1.
                values.put("selected", op.get(c).isHighlighted());
                String key, val;
                if (op.get(c).getStringKey() != null) {
                    key = "nome = ?";
                    val = op.get(c).getStringKey();
                } else {
                    key = "id = ?";
                    val = String.valueOf(op.get(c).getOperationId());
                }
                rc = db.update("strumenti", values, key, new String[]{val});
            }
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "rc:  " + rc), logLevel);
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Errore: " + ex.getMessage()), (short) 0);
        }
        return rc;
    }//end updateInstruments

    /**
     * Metodo per leggere un'operazione
     */
    public Operation getOperation(String stringkey) {
        // A null key throws NullPointerException here, outside the try, so it reaches the caller
        // instead of returning null.
        String Metodo = "getOperazione";
        Operation operation = null;
        String query = "";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        query = "SELECT  * FROM operazioni where ";
        // An empty key selects the row flagged selected = 1; any other key matches nome through a
        // bound argument.
        query += (stringkey.equalsIgnoreCase("")) ? "selected = 1 " : "nome = ?";
        String[] args = (stringkey.equalsIgnoreCase("")) ? null : new String[]{stringkey};
        try {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, ""), logLevel);
            db = this.getReadableDatabase();
            cursor = db.rawQuery(query, args);
            // The fallback to the 'drawing' row applies only to the empty-key lookup; a name that
            // matches nothing returns null.
            if (!cursor.moveToFirst() && stringkey.equalsIgnoreCase("")) {
                cursor.close();
                cursor = db.rawQuery("SELECT  * FROM operazioni where " + " nome ='drawing'", null);
            }
            if (cursor.moveToFirst()) {
                // Columns are read by position 0 to 6 from SELECT *, so this depends on the column
                // order of operazioni in the shipped file.
                operation = new Operation(cursor.getInt(0), //Id
                        cursor.getString(1), //NOME
                        cursor.getInt(2), //Dimensione
                        cursor.getInt(3), //Colore
                        cursor.getInt(4), //min
                        cursor.getInt(5), //max
                        cursor.getInt(6) == 1);  //selected
            }
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Errore: " + ex.getMessage()), (short) 0);
        } finally {
            // Closing db also closes SQLiteOpenHelper's cached connection, so the next
            // get*Database call reopens it and runs onOpen again.
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return operation;
    }//end getOperation

    public ArrayList<String> listTables(SQLiteDatabase db) {
        // Counts every table recorded in sqlite_master, not only the app's own tables, and
        // checkDataBase compares this count with 4. The caller owns db; only the cursor is closed
        // here.
        ArrayList<String> lista = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                lista.add(c.getString(c.getColumnIndex("name")));
                c.moveToNext();
            }
        }
        c.close();
        return lista;
    }

    /**
     * Metodo per leggere le operazioni disponibili
     */
    public List<Operation> getOperations(boolean showHighlight) {
        String Metodo = "getOperazioni";
        List<Operation> op = new ArrayList<Operation>();
        // Row 6 is always left out, row 9 is left out below API 14, and row 8 is left out unless
        // showHighlight is true. For example, on API 21 with showHighlight false the query ends in
        // "id <> 6 and id <> 8".
        String query = "SELECT  * FROM operazioni Where  id <> 6  ";
        query += Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "" : " and id <> 9";
        query += showHighlight ? "" : " and id <> 8";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", Metodo, ""), logLevel);
            db = this.getWritableDatabase();
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Operation o = new Operation();
                    o.setOperationId(cursor.getInt(0)); //Id
                    o.setStringKey(cursor.getString(1)); //NOME
                    o.setSize(cursor.getInt(2)); //Dimensione
                    o.setColor(cursor.getInt(3)); //Colore
                    o.setMin(cursor.getInt(4)); //min
                    o.setMax(cursor.getInt(5)); //max
                    o.setHighlighted(cursor.getInt(6) == 1); //selected
                    op.add(o);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // On any error the rows built so far are still returned, so a failure gives a short or
            // empty list instead of null.
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Errore: " + ex.getMessage()), (short) 0);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return op;
    }//end getOperazioni

    /**
     * Metodo per azzerare le variabili ed il database
     */
    public boolean resetDatabase() {
        // Copies the asset over the database file first. Only when the copy worked does it clear
        // both preference files, reload the defaults from pref_general (true forces them to be
        // applied again) and then read settings from the newly copied file into
        // Preferences.applySettings. The return value is the copy result: a failure in the later
        // steps is logged but leaves it true.
        String Metodo = "resetDB";
        Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, ""), logLevel);
        boolean esito = false;
        try {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", " resetDB", "Inizio Copia DB"), logLevel);
            esito = copyDataBase();
            if (esito) {
                appPrefsEditor.clear();
                appPrefsEditor.commit();
                defaultPrefsEditor.clear();
                defaultPrefsEditor.commit();
                PreferenceManager.setDefaultValues(this.context, R.xml.pref_general, true);
                // The settings must be read after the copy so that they come from the fresh file
                // and not from the replaced one.
                Preferences.applySettings(getSettings());
            }
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Errore: " + ex.getMessage()), (short) 0);
        }
        return esito;
    }//end resetDatabase

    /**
     * Metodo per aggiornare uno strumento e impostarlo come selezionato
     */
    public int updateInstrument(Operation op) {
        // Same rules as updateOperation but on strumenti: a 0 colour or size is left unchanged,
        // selected is set to 1 on the matched row only, and 0 is returned on error.
        String Metodo = "setStrumentoOperazione";
        int rc = 0;
        try {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, ""), logLevel);
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (op.getColor() != 0)
                values.put("colore", op.getColor());
            if (op.getSize() != 0)
                values.put("dimensione", op.getSize());
            values.put("selected", 1);
            String key, val;
            if (op.getStringKey() != null) {
                key = "nome = ?";
                val = op.getStringKey();
            } else {
                key = "id = ?";
                val = String.valueOf(op.getOperationId());
            }
            rc = db.update("strumenti", values, key, new String[]{val});
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "rc:  " + rc), logLevel);
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Errore: " + ex.getMessage()), (short) 0);
        }
        return rc;
    }//end updateInstrument

    /**
     * Metodo per leggere uno strumento
     */
    public Operation getInstrument(String stringkey) {
        // Matches by nome only and names its six columns, so it does not depend on the table's
        // column order; highlighted keeps the Operation default. A null key makes the query
        // binding throw inside the try, so the result is null, as it is for a name with no row.
        String Metodo = "getStrumento";
        Operation operation = null;
        String query = "SELECT  id, nome,dimensione,colore,min,max FROM strumenti ";
        query += " where nome = ?";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, ""), logLevel);
            db = this.getWritableDatabase();
            cursor = db.rawQuery(query, new String[]{stringkey});
            if (cursor.moveToFirst()) {
                operation = new Operation();
                operation.setOperationId(cursor.getInt(0)); //Id
                operation.setStringKey(cursor.getString(1)); //NOME
                operation.setSize(cursor.getInt(2)); //Dimensione
                operation.setColor(cursor.getInt(3)); //Colore
                operation.setMin(cursor.getInt(4)); //min
                operation.setMax(cursor.getInt(5)); //max
            }
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Errore: " + ex.getMessage()), (short) 0);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return operation;
    }//end getStrumento

    /**
     * Metodo per leggere le proprietà degli strumenti dell'operazione selezionata
     */
    public List<Operation> getOperationInstruments() {
        String Metodo = "getStrumentiOperazione";
        List<Operation> op = new ArrayList<Operation>();
        // The condition b.selected = 1 in WHERE drops the rows that the left join fills with
        // NULLs, so only instruments that are both selected and belong to a selected operation
        // come back.
        String query = "SELECT  b.id, b.nome,b.dimensione,b.colore,b.min,b.max FROM operazioni  a left join  strumenti b  on a.id = b.padre where  a.selected = 1 and b.selected = 1";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, ""), logLevel);
            db = this.getWritableDatabase();
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Operation o = new Operation();
                    o.setOperationId(cursor.getInt(0)); //Id
                    o.setStringKey(cursor.getString(1)); //NOME
                    o.setSize(cursor.getInt(2)); //Dimensione
                    o.setColor(cursor.getInt(3)); //Colore
                    o.setMin(cursor.getInt(4)); //min
                    o.setMax(cursor.getInt(5)); //max
                    op.add(o);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Errore: " + ex.getMessage()), (short) 0);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return op;
    }//end getStrumentoOperazione

    /**
     * Metodo per leggere le impostazioni
     */
    public Hashtable<String, Object> getSettings() {
        // Builds a map from chiave to a value typed by the tipo code: "I" gives an Integer, "D"
        // gives epoch milliseconds as a Long, "B" gives a Boolean, and anything else gives the raw
        // String. The first exception stops the loop and returns the entries read so far, so one
        // bad row hides every row after it.
        String Metodo = "getSettings";
        Hashtable<String, Object> settings = new Hashtable<String, Object>();
        String query = "SELECT  chiave, valore, tipo FROM settings";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, ""), logLevel);
            SimpleDateFormat potentialMatch = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Object valore = null;
            db = this.getReadableDatabase();
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Nome:  " + cursor.getString(0)), logLevel);
                    // Switching on a null type code throws NullPointerException, which ends the
                    // read at that row.
                    switch (cursor.getString(2)) {
                        case "I":
                            // Text that is not a decimal integer throws NumberFormatException and
                            // ends the read at this row.
                            valore = Integer.parseInt(cursor.getString(1));
                            break;
                        case "D":
                            // An empty date string becomes 0L; otherwise it is parsed with the
                            // same pattern updateSetting writes with.
                            valore = (cursor.getString(1).equalsIgnoreCase("") ? 0L : potentialMatch.parse(cursor.getString(1)).getTime());
                            break;
                        case "B":
                            // Only "1" gives true; "0", "true" or any other text gives false.
                            valore = cursor.getString(1).equalsIgnoreCase("1");
                            break;
                        default:
                            valore = cursor.getString(1);
                            break;
                    }
                    // Hashtable rejects null keys and values, so a NULL chiave, or a NULL valore
                    // with a default type code, throws and ends the read.
                    settings.put(cursor.getString(0), valore);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Errore: " + ex.getMessage()), (short) 0);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return settings;
    }//end getSettings

    /**
     * Metodo per verificare la presenza del database
     */
    public boolean checkDataBase() {
        // A missing file is created empty, together with its parent folders, and the method
        // returns false. An existing file is opened directly, outside the helper. At version 1 it
        // must hold exactly 4 tables; any other version returns true, leaving the change to
        // onUpgrade or onDowngrade at the next helper open. A file that is not a database throws
        // SQLiteException and returns false.
        String Metodo = "checkDataBase";
        Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, ""), logLevel);
        final File data = Environment.getDataDirectory();
        String DB_PATH = databasePath + DATABASE_NAME;
        String DBPATH = context.getDatabasePath(DATABASE_NAME).getPath();
        SQLiteDatabase checkDB = null;
        boolean esito = false;

        try {
            File f = new File(DBPATH);
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                if (f.createNewFile())
                    Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "File Vuoto Creato con Successo"), logLevel);
                else
                    Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "", Metodo + ": Creazione File Vuoto in Errore"), logLevel);
            } else
                checkDB = SQLiteDatabase.openDatabase(DBPATH, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            esito = false;
            if (checkDB != null) {
                Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Il DB Esiste già"), logLevel);
                // A zero-length file left by an earlier call opens as an empty database and reads
                // as version 0, so it takes the true branch below.
                if (readDbVersion(new File(DBPATH)) == DATABASE_VERSION) {
                    Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "", Metodo + ": Versione DB già Aggiornata"), logLevel);
                    ArrayList<String> lista;
                    lista = listTables(checkDB);
                    Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "", Metodo + " - Num. Tabelle: " + lista.size()), logLevel);
                    // For example, version 1 with 4 tables gives true, while version 1 with 3 or 5
                    // tables gives false.
                    esito = (lista.size() == 4);
                } else {
                    Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "", Metodo + ": Versione DB da Aggiornare in seguito"), logLevel);
                    esito = true;
                }
            }
        } catch (SQLiteException ex) {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "SQLiteException - Errore: " + ex.getMessage()), (short) 0);
        } catch (Exception ex) {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "Errore: " + ex.getMessage()), (short) 0);
        }
        if (checkDB != null)
            checkDB.close();
        Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", Metodo, "esito: " + ((checkDB != null) ? "true" : "false")), logLevel);
        return esito;
    }//checkDataBase

    /**
     * Metodo per copiare il database dalla cartella degli assest alla cartella del database
     */
    public boolean copyDataBase() throws IOException {
        // Streams the asset blackboard.db into the getDatabasePath target in 1024-byte chunks, and
        // FileOutputStream truncates any existing file first. Returns true only after the whole
        // loop finishes. Errors while opening or copying are logged and give false; an IOException
        // from flush or close in the finally block is thrown to the caller.
        Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "copyDataBase", ""), logLevel);
        String DB_PATH = databasePath + DATABASE_NAME;
        String DBPATH = context.getDatabasePath(DATABASE_NAME).getPath();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean esito = false;
        try {
            inputStream = context.getResources().getAssets().open(DATABASE_NAME);
            outputStream = new FileOutputStream(DBPATH);
            //trasferisce il file a blocchi di 1024 byte
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the asset, and for a non-empty buffer it returns at
            // least one byte before that, so the test > 0 stops exactly at the end.
            while ((length = inputStream.read(buffer)) > 0)
                outputStream.write(buffer, 0, length);
            esito = true;
        } catch (final Exception ex) {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "copyDataBase", "Errore: " + ex.getMessage()), (short) 0);
        } finally {
            //Chiude lo stream
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            if (inputStream != null)
                inputStream.close();
        }
        return esito;
    }//copyDataBase

    /**
     * Metodo per esportare il database sulla memoria esterna
     */
    public boolean exportDB() {
        // Copies the database file to the root of external storage as blackboard.db, replacing any
        // file already there. Returns false on any exception, such as storage that cannot be
        // written, and the error is only logged.
        final File sd = Environment.getExternalStorageDirectory();
        final File data = Environment.getDataDirectory();
        Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "exportDB", "sd: " + sd.getName()), logLevel);
        Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "exportDB", "data: " + data.getName()), logLevel);

        FileChannel source = null;
        FileChannel destination = null;
        String currentDBPath = databasePath + DATABASE_NAME;
        Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "exportDB", "currentDBPath: " + currentDBPath), logLevel);
        File currentDB = context.getDatabasePath(DATABASE_NAME);
        File backupDB = new File(sd, DATABASE_NAME);
        boolean esito = false;
        try {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "exportDB", "Prima di apertura File Stream"), logLevel);
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "exportDB", "Dopo apertura File Stream"), logLevel);
            // Transfers source.size() bytes from position 0. With write-ahead logging turned off
            // in onOpen, committed data sits in the main file, so copying that one file carries
            // it.
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
            esito = true;
        } catch (Exception ex) {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "exportDB", "Errore: " + ex.getMessage()), (short) 0);
        }
        return esito;
    }//end exportDB

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The helper calls this when the stored version is 0, which includes the empty file that
        // checkDataBase creates. Instead of creating tables on db, it overwrites the file with the
        // asset copy. A false result or an exception leads to askReset.
        Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "onCreate", ""), logLevel);
        try {
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "onCreate", "Inizio Copia DB"), logLevel);
            if (copyDataBase())
                Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "onCreate", "Completato con Succcesso"), logLevel);
            else {
                Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "onCreate", "Completato con Errore"), logLevel);
                askReset();
            }
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", "onCreate", "Errore: " + ex.getMessage()), (short) 0);
            askReset();
        }
    }//end onCreate

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The stored version is above 1; askReset replaces the file with the asset copy, where the
        // helper's default would throw an exception instead.
        Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "onDowngrade", ""), logLevel);
        try {
            askReset();
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", "onDowngrade", "Errore: " + ex.getMessage()), (short) 0);
            askReset();
        }
    }//end onDowngrade

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Runs on every opening of the helper's connection, which happens again after each reader
        // closes db. Foreign keys are turned on only for a writable connection, and on API 16 and
        // later write-ahead logging is turned off. Any failure leads to askReset.
        try {
            super.onOpen(db);
            Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "onOpen", ""), logLevel);
            if (!db.isReadOnly())
                db.execSQL("PRAGMA foreign_keys=ON;");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Disabilita il Write-Ahead Logging
                db.disableWriteAheadLogging();
            }
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", "onOpen", "Errore: " + ex.getMessage()), (short) 0);
            askReset();
        }
    }//end onOpen

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs one asset script for each version step: going from 1 to 3 runs from_1_to_2.sql and
        // then from_2_to_3.sql. A missing script is handled inside executeSqlScript through
        // askReset, and the loop goes on to the next step; an SQL error leaves the loop and ends
        // here in the catch.
        Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", "onUpgrade", "Updating table from " + oldVersion + " to " + newVersion), logLevel);
        try {
            // Eseguo uno scriptSQL che effettua l'upgrade in base alla versione
            for (int i = oldVersion; i < newVersion; ++i) {
                String scriptFileName = String.format("from_%d_to_%d.sql", i, i + 1);
                Logger.logDebug(this.context, Logger.formatLogEntry("DatabaseHandler", "onUpgrade", "Sto cercando lo Script " + scriptFileName), logLevel);
                executeSqlScript(db, context, scriptFileName);
            }
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("DatabaseHandler", "onUpgrade", "Errore: " + ex.getMessage()), (short) 0);
            askReset();
        }
    }//end onUpgrade
}//end DatabaseHandler
