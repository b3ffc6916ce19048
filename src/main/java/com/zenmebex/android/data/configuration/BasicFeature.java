/*
 * Gson-filled feature subtype that adds custom field definitions, each with an id, type name,
 * label and list of choices.
 */
package com.zenmebex.android.data.configuration;

import java.util.List;

/**
 * A feature whose entries carry custom fields.
 */
public class BasicFeature extends Feature {
    public List<CustomField> custom_fields;

    public static class CustomField {
        public int id;
        public String field_type;
        public String label;
        public List<String> choices;
    }
}
