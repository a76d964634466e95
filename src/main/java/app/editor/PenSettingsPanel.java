/*
 * Connects the page-settings controls in the bottom sheet to EditorStore. bind reads the current
 * ReaderSettings, sets each seek bar, spinner and check box from it, and attaches listeners that
 * push user changes into the store. The language spinner rebuilds the font spinner through
 * showFonts. A font choice is applied at once through applyFont, or, when it is a starred font
 * missing from the host's font list and the user is not subscribed, it waits for the host's choice
 * sheet to report back through an ActionListener. bind must run first, because it sets store and
 * fontSpinner.
 */
package app.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;

import com.prilanix.handwriter.R;

import java.util.List;
import java.util.function.IntConsumer;

import auth.ActionListener;

/**
 * The page settings in the editor's bottom sheet. Every control writes through EditorStore, whose
 * change re-applies the page and is kept in the "store" preferences.
 */
public class PenSettingsPanel {
    /**
     * Shows the file name of the last imported font.
     */
    public static TextView fontNameView;

    /**
     * Supplies the context, both pickers, the choice sheet and the font-list and listener calls
     * used when unlocking fonts.
     */
    private final SettingsHost host;
    private EditorStore store;
    private Spinner fontSpinner;
    /**
     * Parallel to fonts for the current language: one position picks a name here and its Typeface
     * there.
     */
    private List fontNames;
    private List fonts;
    /**
     * Position of the font last applied. The spinner is reset to it when the choice sheet is
     * discarded or dismissed.
     */
    private int appliedFont;

    public PenSettingsPanel(SettingsHost host) {
        this.host = host;
    }

    public void bind(MutableLiveData<ReaderSettings> liveData, ConstraintLayout sheet) {
        Context context = host.getContext();
        // The LiveData must already hold a value, because every control below reads its fields
        // directly.
        ReaderSettings settings = liveData.getValue();
        store = EditorStore.getInstance(context);
        fontNameView = sheet.findViewById(R.id.font_name);
        fontSpinner = sheet.findViewById(R.id.font_spinner);

        onSeek(sheet.findViewById(R.id.font_size_seek_bar), settings.fontSize, value -> store.setFontSize(value));
        // The seek bar holds an int, so letter spacing is scaled by 100 in both directions: 0.05
        // shows as progress 5, and progress 5 is stored as 0.05.
        onSeek(sheet.findViewById(R.id.letter_spacing_seek_bar), Math.round(settings.letterSpacing * 100), value -> store.setLetterSpacing(value / 100f));
        onSeek(sheet.findViewById(R.id.line_spacing_seek_bar), settings.lineSpacing, value -> store.setLineSpacing(value));

        // One spinner position indexes both the name array and this colour array, so the two
        // resources must have the same length and order.
        int[] inkColors = colors(context, R.array.ink_colors);
        onSelect(sheet.findViewById(R.id.ink_color_spinner), context.getResources().getStringArray(R.array.ink_color_names), settings.inkColorPosition,
                position -> store.setInkColorPosition(inkColors[position], position));
        int[] lineColors = colors(context, R.array.line_colors);
        // Line colour is stored as a colour, not a position, so its position is found by search.
        // With no match it stays 0, and with duplicate colours the last match wins.
        int linePosition = 0;
        for (int i = 0; i < lineColors.length; i++) if (lineColors[i] == settings.lineColor) linePosition = i;
        onSelect(sheet.findViewById(R.id.line_color_spinner), context.getResources().getStringArray(R.array.line_color_names), linePosition,
                position -> store.setLineColor(position, lineColors[position]));
        onSelect(sheet.findViewById(R.id.effect_spinner), context.getResources().getStringArray(R.array.effect_names), settings.effect,
                position -> store.setEffect(position));

        // One language position indexes the language names, fontIndexes and the lists in
        // showFonts, so all three must use the same order of six entries.
        onSelect(sheet.findViewById(R.id.language_spinner), FontStore.getInstance(context).getLanguageNames().toArray(), settings.language, position -> {
            store.setLanguage(position);
            // Read at each change: the store keeps every language's last font index in settings.
            int[] fontIndexes = {settings.allTypefaceIndex, settings.englishTypefaceIndex, settings.hindiTypefaceIndex,
                    settings.russianTypefaceIndex, settings.arabicTypefaceIndex, settings.urduTypefaceIndex};
            // onSelect sets the initial selection after attaching this listener, so bind fills the
            // font spinner without a separate call.
            showFonts(context, position, fontIndexes[position]);
        });

        CheckBox leftRedLine = sheet.findViewById(R.id.left_red_line_check);
        // The stored state is set before the listener is attached, so restoring it does not write
        // back to the store.
        leftRedLine.setChecked(settings.leftRedLine);
        leftRedLine.setOnCheckedChangeListener((button, checked) -> store.setLeftRedLine(checked));
        CheckBox topRedLine = sheet.findViewById(R.id.top_red_line_check);
        topRedLine.setChecked(settings.topRedLine);
        topRedLine.setOnCheckedChangeListener((button, checked) -> store.setTopRedLine(checked));

        // The host handles both pickers and their results.
        sheet.findViewById(R.id.import_font_button).setOnClickListener(view -> host.openFilePicker());
        sheet.findViewById(R.id.add_diagram_button).setOnClickListener(view -> host.openImagePicker());
    }

    /**
     * Lists the fonts of one language. A starred font that is not unlocked yet goes through the
     * choice sheet first, unless the user is subscribed.
     */
    private void showFonts(Context context, int language, int storedIndex) {
        FontStore fontStore = FontStore.getInstance(context);
        // Row index is the language position. Column 0 holds the names and column 1 the Typefaces.
        List[][] lists = {{fontStore.allNames, fontStore.allFonts}, {fontStore.handwritingNames, fontStore.handwritingFonts},
                {fontStore.hindiNames, fontStore.hindiFonts}, {fontStore.russianNames, fontStore.russianFonts},
                {fontStore.arabicNames, fontStore.arabicFonts}, {fontStore.urduNames, fontStore.urduFonts}};
        fontNames = lists[language][0];
        fonts = lists[language][1];
        // Clamps a stored index that outruns this language's list; for example, 9 with five fonts
        // becomes 4.
        appliedFont = Math.min(storedIndex, fontNames.size() - 1);
        onSelect(fontSpinner, fontNames.toArray(), appliedFont, position -> {
            Typeface font = (Typeface) fonts.get(position);
            // A font counts as locked only when its name carries the star and the host's font list
            // does not yet contain it.
            boolean locked = fontNames.get(position).toString().contains("⭐") && !host.getFontList().contains(font);
            // The position == appliedFont test also covers the initial selection from bind, so
            // restoring a stored starred font never opens the sheet.
            if (position == appliedFont || !locked || BillingPrefs.from(context).isSubscribed()) {
                applyFont(position);
                return;
            }
            // The listener is set before the sheet opens so the sheet's outcome reaches it. A
            // reset to appliedFont fires onItemSelected again, and it passes the first test above.
            host.setListener(new ActionListener() {
                @Override
                public void onDiscard() {
                    fontSpinner.setSelection(appliedFont);
                }

                @Override
                public void onDismissed() {
                    fontSpinner.setSelection(appliedFont);
                }

                @Override
                public void onRewardEarned() {
                    host.setLatestFont(font);
                    applyFont(position);
                }
            });
            host.openChoiceSheet();
        });
    }

    private void applyFont(int position) {
        // Updated before the store write, so a rollback from a later choice sheet returns to this
        // font.
        appliedFont = position;
        store.setTypeface((Typeface) fonts.get(position), position);
    }

    private static int[] colors(Context context, int arrayRes) {
        // The TypedArray must be recycled after reading. An entry that is not a colour reads as 0.
        TypedArray array = context.getResources().obtainTypedArray(arrayRes);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) colors[i] = array.getColor(i, 0);
        array.recycle();
        return colors;
    }

    private static void onSeek(SeekBar seekBar, int progress, IntConsumer change) {
        // Progress is set before the listener is attached, and the fromUser check below also
        // ignores later changes made from code.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                if (fromUser) change.accept(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    private static void onSelect(Spinner spinner, Object[] entries, int selection, IntConsumer change) {
        // The entries are shown with their toString, whether they are strings, language names or
        // font names.
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                change.accept(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Set after the listener, so the first selection also reaches it (restoring ink colour and font).
        spinner.setSelection(selection, false);
    }
}
