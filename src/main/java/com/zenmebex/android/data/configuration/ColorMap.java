/*
 * Gson-filled map from colour name to colour string. getColor uses the default only for an absent
 * name, and Color.parseColor throws IllegalArgumentException on a malformed value.
 */
package com.zenmebex.android.data.configuration;

import android.graphics.Color;

import java.util.HashMap;

/**
 * The gathering's named colours, as "#RRGGBB" strings, answered as colour ints.
 */
public class ColorMap extends HashMap<String, String> {
    public static final String TEXT = "text";
    public static final String ACCENT = "accent";

    public int getColor(String name, int defaultColor) {
        String color = get(name);
        return color == null ? defaultColor : Color.parseColor(color);
    }
}
