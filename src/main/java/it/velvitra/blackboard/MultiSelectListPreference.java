package it.velvitra.blackboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MultiSelectListPreference extends ListPreference {

    // entries and entryValues are inherited from ListPreference

    private boolean[] checkedItems;    // parallel to entries and entryValues that stores what items are checked
    private String separator = "\u0001\u0007\u001d\u0007\u0001"; // separator used to store these string values

    public MultiSelectListPreference(Context context) {
        this(context, null);
    }

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkedItems = new boolean[getEntries() == null ? 0 : getEntries().length];
    }

    /** 
     * Build the summary string from the selected values
     */
    private CharSequence buildSummary(List<CharSequence> selectedValues){

        List<String> selectedEntries = new ArrayList<>();

        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();
        int i = 0;

        for (CharSequence entryValue : entryValues) {
            if (selectedValues.contains(entryValue)) selectedEntries.add((String) entries[i]);
            i++;
        }

        return join(selectedEntries,", ");
    }    

    /**
     * String join function
     */
    protected static String join(Iterable<?> pColl, String separator) {

        if (pColl == null) return "";
        Iterator<?> oIter = pColl.iterator();
        if (!oIter.hasNext()) return "";

        StringBuilder oBuilder = new StringBuilder(
                String.valueOf(oIter.next()));
        while (oIter.hasNext()) oBuilder.append(separator)
                .append(oIter.next());
        return oBuilder.toString();
    }

    /**
     * Will sync the checkedItems array with what's stored as the value
     */
    private void syncCheckedItems() {

        CharSequence[] entryValues = getEntryValues();
        CharSequence[] values = parseValues((CharSequence)getValue());

        if (values == null) return;

        List<CharSequence> valuesList = Arrays.asList(values);

        for (int i = 0; i < entryValues.length; i++) {
            CharSequence entry = entryValues[i];
            checkedItems[i] = valuesList.contains(entry);
        }
    }

    /**
     * This will convert the given string to an array
     */
    private CharSequence[] parseValues(CharSequence storedValue) {
        return storedValue == null || "".equals(storedValue) ? new CharSequence[0] : ((String)storedValue).split(separator);
    }

    /**
     * Saves the given newValue as the stored value if the change listener accepts it
     */
    private void persistValues(String newValue) {
        if (callChangeListener(parseValues(newValue))) setValue(newValue);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        /*
         * If user pressed the positive button, get what is checked and store it
         */

        List<CharSequence> selections = new ArrayList<>();
        CharSequence[] entryValues = getEntryValues();

        if (positiveResult && entryValues != null) {
            for (int i = 0; i < entryValues.length; i++) {
                if (checkedItems[i]) selections.add((String)entryValues[i]);
            }

            // Save the selected values joined by the separator
            String newValue = join(selections, separator);
            setSummary(buildSummary(selections));
            persistValues(newValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        CharSequence[] defaultValues = ta.getTextArray(index);
        return defaultValues;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException("MultiSelectListPreference requires an entries array and an entryValues array which are both the same length"); 
        }

        // le voci possono essere date dopo la creazione: l'array segue il loro numero
        checkedItems = new boolean[entries.length];
        syncCheckedItems();

        DialogInterface.OnMultiChoiceClickListener listener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkedItems[which] = isChecked;
            }
        };

        builder.setMultiChoiceItems(entries, checkedItems, listener);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        CharSequence[] defaultValues;

        if (defaultValue == null) defaultValues = new CharSequence[0];
        else defaultValues = (CharSequence[])defaultValue;

        List<CharSequence> defaultValuesList = Arrays.asList(defaultValues);

        String value = join(defaultValuesList,separator);

        // When restoring, the persisted value wins over the default

        if (restoreValue) value = getPersistedString(value);

        setSummary(buildSummary(Arrays.asList(parseValues(value))));
        persistValues(value);
    }
}
