/*
 * Base of the custom field editors. The constructor stores the field and the read-only flag,
 * createSubViews adds a label above the subclass's editor, and subclasses pass user edits to
 * notifyChange, which forwards them to the listener if one is set. createSubViews must run before
 * setValue or applyTheme, because both use views it creates.
 */
package com.zenmebex.android.widget.customfields;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.google.gson.JsonElement;

/**
 * A labelled editor for one custom field; only user edits are reported to the listener.
 */
public abstract class CustomFieldView extends LinearLayout {
    public interface OnChangeListener {
        void onChange(JsonElement value);
    }

    protected final BasicFeature.CustomField customField;
    protected final boolean readOnly;
    protected TextView labelView;
    /**
     * Only one listener is kept; setting another replaces it, and null stops the reports.
     */
    private OnChangeListener onChangeListener;

    public CustomFieldView(Context context, BasicFeature.CustomField customField, boolean readOnly) {
        super(context);
        this.customField = customField;
        this.readOnly = readOnly;
        setOrientation(VERTICAL);
    }

    public int getFieldID() {
        return customField.id;
    }

    public abstract void setValue(JsonElement value);

    public void createSubViews() {
        labelView = new TextView(getContext());
        labelView.setText(customField.label);
        addView(labelView);
        createEditorView();
    }

    protected abstract void createEditorView();

    public void applyTheme(ColorMap colorMap) {
        if (colorMap == null) return;
        // The label's current color is passed as the fallback for the text key; a null map leaves
        // the label unchanged.
        labelView.setTextColor(colorMap.getColor(ColorMap.TEXT, labelView.getCurrentTextColor()));
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.onChangeListener = listener;
    }

    protected void notifyChange(JsonElement value) {
        if (onChangeListener != null) onChangeListener.onChange(value);
    }
}
