/*
 * Holds one EditText whose text is both the shown value and the reported value. Every change the
 * user makes goes to the listener as a JSON string, while setValue raises settingValue so that
 * loaded text stays silent.
 */
package com.zenmebex.android.widget.customfields;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * A text box; the value is the text as a JSON string.
 */
public class TextEntryCustomField extends CustomFieldView {
    EditText editText;
    boolean settingValue;

    public TextEntryCustomField(Context context, BasicFeature.CustomField customField, boolean readOnly) {
        super(context, customField, readOnly);
    }

    @Override
    protected void createEditorView() {
        editText = new EditText(getContext());
        if (readOnly) {
            // Removing the key listener and focus keeps the text visible but not editable; the
            // watcher stays attached.
            editText.setKeyListener(null);
            editText.setFocusable(false);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, so typing "ab" reports "a" and then "ab".
                if (!settingValue) notifyChange(new JsonPrimitive(s.toString()));
            }
        });
        addView(editText);
    }

    @Override
    public void setValue(JsonElement value) {
        settingValue = true;
        // Null and JSON null clear the box; other values go through getAsString, so the number 5
        // shows as "5".
        editText.setText(value == null || value.isJsonNull() ? "" : value.getAsString());
        settingValue = false;
    }
}
