/*
 * Labelled group of features from the gathering configuration JSON; FeatureActivity flattens every
 * section's features into one button list.
 */
package com.zenmebex.android.data.configuration;

import java.util.ArrayList;
import java.util.List;

public class FeatureSection {
    public String label;
    public List<Feature> features = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    public List<Feature> getFeatures() {
        return features;
    }
}
