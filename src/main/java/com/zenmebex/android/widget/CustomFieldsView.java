/*
 * Shows a vertical list of editable or read-only custom field widgets and keeps their current
 * values keyed by field id. setCustomFields builds one child view per supported field type and
 * wires each child's change callback to record the new value and notify the outer listener.
 * setValuesFromJSON then fills those children from a JSON object and, in read-only mode, removes
 * children that were left without a value. getValuesAsJSON writes the recorded values back out.
 * Values can only land on fields that are already built, so setCustomFields has to run before
 * setValuesFromJSON.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.widget.customfields.ChoiceCustomField;
import com.zenmebex.android.widget.customfields.CustomFieldView;
import com.zenmebex.android.widget.customfields.RatingCustomField;
import com.zenmebex.android.widget.customfields.TextEntryCustomField;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CustomFieldsView extends LinearLayout {
    public interface OnChangeListener {
        void onChanged();
    }
    /**
     * Child views keyed by field id, used to route incoming JSON values to the right widget.
     */
    SparseArray<CustomFieldView> customFieldViews = new SparseArray<>();
    /**
     * Current value per field id. Hashtable rejects null values, so a missing answer is stored as
     * JsonNull instead.
     */
    Hashtable<Integer, JsonElement> customFieldValues = new Hashtable<>();

    ColorMap colorMap;
    AttributeSet attrs;
    Boolean readOnly;

    OnChangeListener onChangeListener;

    public CustomFieldsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFieldsView);
        // Read-only flag taken from the first attribute of the CustomFieldsView styleable,
        // defaulting to false; it is passed to every child created later.
        readOnly = a.getBoolean(0, false);
        a.recycle();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.onChangeListener = listener;
    }

    public void setValuesFromJSON(String JSON) {
        JsonObject values = new Gson().fromJson(JSON, JsonObject.class);
        if (values != null) {
            for(Map.Entry<String, JsonElement> entry : values.entrySet()) {
                // Keys must be decimal field ids, because a non-numeric key makes parseInt throw
                // NumberFormatException. Values for ids with no built view are only logged and
                // then dropped.
                Integer id = Integer.parseInt(entry.getKey());
                CustomFieldView cfv = customFieldViews.get(id);
                if (cfv != null) {
                    customFieldValues.put(cfv.getFieldID(), entry.getValue());
                    cfv.setValue(entry.getValue());
                } else {
                    Log.d("error", "set value of custom field id: " + id);
                }
            }
            // In read-only mode a field counts as empty when its value is missing, JSON null, an
            // empty array or an empty string, such as [] or "". Such views are removed from the
            // layout but stay in customFieldViews. A number like 0 reads as "0" and is kept.
            if (readOnly) {
                for (int i=0; i<customFieldViews.size(); i++) {
                    CustomFieldView cfv  = customFieldViews.valueAt(i);
                    JsonElement value = customFieldValues.get(cfv.getFieldID());
                    Boolean isEmpty =
                            (value == null || value == JsonNull.INSTANCE) ||
                            (value.isJsonArray() && value.getAsJsonArray().size() == 0) ||
                            (value.isJsonPrimitive() && value.getAsString().isEmpty());
                    if (isEmpty) {
                        removeView(cfv);
                    }
                }
            }
        }
    }

    public String getValuesAsJSON() {
        // Null values are written out rather than skipped, and Integer keys become JSON strings,
        // e.g. {"12":"abc","15":null}.
        return new GsonBuilder()
                .serializeNulls()
                .create()
                .toJson(customFieldValues);
    }

    public void setCustomFields(List<BasicFeature.CustomField> customFields, ColorMap colorMap) {
        this.colorMap = colorMap;

        customFieldViews.clear();
        removeAllViews();

        // Clearing runs before the null check, so passing null leaves the view empty.
        if (customFields == null) return;

        CustomFieldView customFieldView;
        for (final BasicFeature.CustomField customField : customFields) {
            customFieldView = null;

            // Unknown field types produce no view and are skipped.
            switch (customField.field_type) {
                case "choice":
                    customFieldView = new ChoiceCustomField(getContext(), colorMap, customField, readOnly);
                    break;
                case "rating":
                    customFieldView = new RatingCustomField(getContext(), customField, readOnly);
                    break;
                case "input":
                    customFieldView = new TextEntryCustomField(getContext(), customField, readOnly);
                    break;
            }

            if (customFieldView != null) {
                customFieldView.createSubViews();
                customFieldView.applyTheme(colorMap);
                customFieldView.setOnChangeListener((JsonElement value) -> {
                    // Store the change under this field's id, then tell the outer listener if one
                    // is set.
                    customFieldValues.put(customField.id, (value == null) ? JsonNull.INSTANCE : value);
                    if (onChangeListener != null) onChangeListener.onChanged();
                });
                customFieldViews.put(customField.id, customFieldView);
                addView(customFieldView);
            }
        }
    }

}
