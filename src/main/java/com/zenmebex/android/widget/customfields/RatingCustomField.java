/*
 * Shows a five-star bar in whole steps. Only ratings the user sets are reported, not those applied
 * by setValue, and a whole rating is sent as a JSON integer.
 */
package com.zenmebex.android.widget.customfields;

import android.content.Context;
import android.widget.RatingBar;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * A five-star rating bar; the value is the rating as a JSON number.
 */
public class RatingCustomField extends CustomFieldView {
    RatingBar ratingBar;

    public RatingCustomField(Context context, BasicFeature.CustomField customField, boolean readOnly) {
        super(context, customField, readOnly);
    }

    @Override
    protected void createEditorView() {
        ratingBar = new RatingBar(getContext());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        // A read-only field becomes an indicator that the user cannot change, so it never produces
        // a fromUser change.
        ratingBar.setIsIndicator(readOnly);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser) notifyChange(toNumber(rating));
        });
        addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setValue(JsonElement value) {
        // Null, JSON null and an empty string all show zero stars; any other value must parse as a
        // number.
        ratingBar.setRating(value == null || value.isJsonNull() || value.getAsString().isEmpty() ? 0 : value.getAsFloat());
    }

    static JsonPrimitive toNumber(float rating) {
        // A whole rating such as 4.0 becomes the integer 4, so the JSON reads 4 and not 4.0. With
        // a step of 1, the ratings a user sets are whole numbers.
        if (rating == (int) rating) return new JsonPrimitive((int) rating);
        return new JsonPrimitive(rating);
    }
}
