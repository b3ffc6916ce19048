/*
 * Builds one check box per configured choice, reports the whole checked set to the listener
 * whenever the user toggles a box, and maps a stored JSON array back onto the boxes. Box i always
 * stands for choices[i]; setValue and getCheckedChoices rely on this to translate between
 * positions and choice strings. settingValue is raised while setValue changes the boxes, so loaded
 * values do not reach the listener.
 */
package com.zenmebex.android.widget.customfields;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.CheckBox;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * One check box per choice; the value is the JSON array of the checked choices, in choice order.
 */
public class ChoiceCustomField extends CustomFieldView {
    List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * True only during setValue's loop; each box's listener reads it to tell user toggles from
     * loaded values.
     */
    boolean settingValue;

    public ChoiceCustomField(Context context, ColorMap colorMap, BasicFeature.CustomField customField, boolean readOnly) {
        super(context, customField, readOnly);
    }

    @Override
    protected void createEditorView() {
        // Without choices no boxes are made, so setValue changes nothing and getCheckedChoices
        // returns an empty array.
        if (customField.choices == null) return;
        for (String choice : customField.choices) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(choice);
            checkBox.setEnabled(!readOnly);
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                // Each toggle reports the full set; for example, checking A and then C of [A, B,
                // C] reports ["A"] and then ["A","C"].
                if (!settingValue) notifyChange(getCheckedChoices());
            });
            checkBoxes.add(checkBox);
            addView(checkBox);
        }
    }

    @Override
    public void setValue(JsonElement value) {
        List<String> checked = new ArrayList<>();
        if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                // JSON nulls in the stored array are skipped; every other element must be a
                // primitive for getAsString to succeed.
                if (!element.isJsonNull()) checked.add(element.getAsString());
            }
        }
        settingValue = true;
        for (int i = 0; i < checkBoxes.size(); i++) {
            // Matching is by exact string, so a stored value that is not among the current choices
            // checks no box.
            checkBoxes.get(i).setChecked(checked.contains(customField.choices.get(i)));
        }
        settingValue = false;
    }

    @Override
    public void applyTheme(ColorMap colorMap) {
        super.applyTheme(colorMap);
        if (colorMap == null) return;
        for (CheckBox checkBox : checkBoxes) {
            // The box's current text color is the fallback for the text key, and that text color
            // is in turn the fallback for the accent key.
            int textColor = colorMap.getColor(ColorMap.TEXT, checkBox.getCurrentTextColor());
            int accentColor = colorMap.getColor(ColorMap.ACCENT, textColor);
            // States are tried in order: a checked box gets the accent color, and every other
            // state matches the empty set and gets the text color.
            checkBox.setButtonTintList(new ColorStateList(
                    new int[][] { { android.R.attr.state_checked }, {} },
                    new int[] { accentColor, textColor }));
        }
    }

    JsonArray getCheckedChoices() {
        JsonArray checked = new JsonArray();
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) checked.add(customField.choices.get(i));
        }
        return checked;
    }
}
