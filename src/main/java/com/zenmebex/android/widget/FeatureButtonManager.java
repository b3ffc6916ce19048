/*
 * Fills a parent ViewGroup with one inflated navigation button per enabled,
 * navigation-contributing feature, grouped under optional section headers taken from the
 * gathering's configuration. It keeps two indexes. Buttons per parent group let a later call for
 * the same parent tear them down and rebuild them. Buttons per feature let badge results reach
 * every button showing that feature. Badges are driven by LoaderManager, with each feature's
 * hashCode used as the loader id. The loader callbacks map that id back to a feature by searching
 * the per-feature index, so setButtons must register a feature before its loader reports.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.FeatureActivity;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.FeatureSection;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.BroadcastUtils;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureButtonManager implements LoaderManager.LoaderCallbacks<Cursor> {

    final Context context;
    final LoaderManager loaderManager;
    final LayoutInflater layoutInflater;
    final Gathering gathering;

    /**
     * Every button currently showing a feature, across all parent groups; its keys are also how
     * loader ids are mapped back to features.
     */
    Map<Feature, List<FeatureButton>> featureButtonListMap;
    /**
     * Buttons created for each parent group, kept so that the next setButtons call on that group
     * can discard them.
     */
    Map<ViewGroup, List<FeatureButton>> viewGroupButtonListMap;

    public FeatureButtonManager(Context context, Gathering gathering, LoaderManager loaderManager, LayoutInflater layoutInflater) {
        this.context = context;
        this.gathering = gathering;
        this.loaderManager = loaderManager;
        this.layoutInflater = layoutInflater;
        this.viewGroupButtonListMap = new HashMap<>();
        this.featureButtonListMap = new HashMap<>();
    }

    /**
     * Same as the full overload, with hard wrapping of labels turned off.
     */
    public List<FeatureButton> setButtons(List<? extends Feature> configuredFeatures, ViewGroup parentLayout, int layoutResourceId, int iconAlpha, int textColor, boolean tintIcon) {
        return setButtons(configuredFeatures, parentLayout, layoutResourceId, iconAlpha, textColor, tintIcon, false);
    }

    public List<FeatureButton> setButtons(List<? extends Feature> features, ViewGroup parentViewGroup, int layoutResourceId, int iconAlpha, int textColor, boolean tintLeadingIcon, boolean shouldHardwrap) {
        // On a repeat call for the same parent, the old buttons are dropped from the per-feature
        // lists and their views are removed, so later badge updates no longer touch discarded
        // views. The feature keys stay in place, possibly with empty lists.
        List<FeatureButton> featureButtons = viewGroupButtonListMap.get(parentViewGroup);

        if (featureButtons == null) {
            featureButtons = new ArrayList<>(7);
            viewGroupButtonListMap.put(parentViewGroup, featureButtons);
        } else {
            for (FeatureButton featureButton : featureButtons) {
                getFeatureButtonList(featureButton.feature).remove(featureButton);
            }
            featureButtons.clear();
            parentViewGroup.removeAllViews();
        }

        for (FeatureSection section : gathering.getConfiguration().getFeatureSections()) {
            // Only labelled sections get a header; it is inflated from the same button layout and
            // restyled as a plain label.
            if(section.getLabel() != null) {
                View sectionView = layoutInflater.inflate(layoutResourceId, parentViewGroup, false);
                parentViewGroup.addView(sectionView);
                FeatureButtonSection featureButtonSection = new FeatureButtonSection(section, sectionView).onCreate();
                featureButtonSection.labelView.setTextColor(textColor);
                featureButtonSection.featureView.setBackgroundColor(0x20FFFFFF);
            }
            for (Feature feature : section.getFeatures()) {

                // Null, disabled and non-navigation features get no button.
                if (feature == null) continue;
                if (!feature.isEnabled()) continue;
                if (!feature.isContributeNavigation()) continue;

                View featureView = layoutInflater.inflate(layoutResourceId, parentViewGroup, false);
                parentViewGroup.addView(featureView);
                FeatureButton featureButton = new FeatureButton(feature, featureView, shouldHardwrap).onCreate();
                featureButton.iconView.setImageAlpha(iconAlpha);
                featureButton.labelView.setTextColor(textColor);
                featureButton.badgeView.setTextColor(textColor);
                if (tintLeadingIcon) {
                    // mutate gives this view its own drawable state, so the tint does not spread
                    // to other views that use the same icon resource.
                    featureButton.iconView.getDrawable().mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                }

                featureButtons.add(featureButton);
                getFeatureButtonList(feature).add(featureButton);

                featureButton.featureView.findViewById(R.id.separator_line).setBackgroundColor(UI.setColorAlpha(textColor, 70));

                // createBadgeLoader here only tests whether the feature has a badge;
                // onCreateLoader calls it again to build the actual loader. If a loader with this
                // id already exists, initLoader reuses it instead of creating a new one.
                if (feature.createBadgeLoader(context, gathering) != null) {
                    loaderManager.initLoader(feature.hashCode(), null, this);
                }
            }

        }

        return featureButtons;
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return getFeature(id).createBadgeLoader(context, gathering);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        String badgeLabel = null;

        // An empty cursor leaves the label null, which hides the badge.
        if (cursor.moveToFirst()) {
            badgeLabel = cursor.getString(0);
        }

        if ("0".equals(badgeLabel)) badgeLabel = null; // no 0s

        // The feature was found among the map's keys, so the lookup returns a list, possibly empty
        // after a rebuild, and each button in it gets the same label.
        Feature feature = getFeature(loader.getId());
        for (FeatureButton button : featureButtonListMap.get(feature)) {
            button.setBadgeLabel(badgeLabel);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {}

    /**
     * Returns the feature's button list, creating and registering an empty one on first use.
     */
    List<FeatureButton> getFeatureButtonList(Feature feature) {
        List<FeatureButton> featureButtons = featureButtonListMap.get(feature);
        if (featureButtons == null) {
            featureButtons = new ArrayList<>(2);
            featureButtonListMap.put(feature, featureButtons);
        }
        return featureButtons;
    }

    Feature getFeature(int loaderId) {
        // Linear search over the registered features, comparing each hashCode with the loader id.
        // A loader whose feature was never registered makes this throw IllegalStateException.
        for(Feature feature : featureButtonListMap.keySet()) {
            if (feature.hashCode() == loaderId)
                return feature;
        }
        throw new IllegalStateException("No Feature has been associated with the loader id. This should not happen!");
    }

    /**
     * Binds one inflated button layout to a feature, holding its icon, label and badge views and
     * launching the feature's activity on click.
     */
    class FeatureButton {

        final Feature feature;
        final View featureView;
        final ImageView iconView;
        final TextView labelView;
        final TextView badgeView;
        final boolean hardWrap;

        public FeatureButton(Feature feature, View featureView, boolean hardWrap) {
            this.feature = feature;
            this.featureView = featureView;
            this.hardWrap = hardWrap;
            iconView = featureView.findViewById(R.id.icon);
            labelView = featureView.findViewById(R.id.label);
            badgeView = featureView.findViewById(R.id.badge);

            // A local ACTION_SWITCH_FEATURE broadcast is sent first. Then the feature's activity
            // starts with the feature's id and type as the feature_id and feature_type extras.
            featureView.setOnClickListener(v -> {
                Intent i = new Intent();
                i.setAction(FeatureActivity.ACTION_SWITCH_FEATURE);
                BroadcastUtils.sendLocal(context, i);
                Intent intent = new Intent(context, feature.getActivityClass());
                intent.putExtra("feature_id", feature.getId());
                intent.putExtra("feature_type", feature.getType());
                context.startActivity(intent);
            });
        }

        void setBadgeLabel(String badgeLabel) {
            // A null or empty label hides the badge with GONE, so it takes no space.
            if (TextUtils.isEmpty(badgeLabel)) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setText(badgeLabel);
                badgeView.setVisibility(View.VISIBLE);
            }
        }

        FeatureButton onCreate() {
            String originalLabel = feature.getLabel();
            int featureIcon = feature.getIconDrawableId(context);

            // The icon view may be absent from the layout, but a label view is required.
            if (iconView != null) {
                iconView.setImageResource(featureIcon);
            }

            // Hard wrapping puts a line break after each &, / or backslash and swallows one
            // following space. For example, "Food & Drink" becomes "Food &" over "Drink", and
            // "A/B" becomes "A/" over "B".
            String label = hardWrap ? originalLabel.replaceAll("([&/\\\\]) ?", "$1\n") : originalLabel;
            labelView.setText(label);

            return this;
        }

    }

    /**
     * Header row for a labelled feature section, built from the same layout as the buttons but
     * with the icon and separator hidden.
     */
    class FeatureButtonSection {

        final FeatureSection section;
        final View featureView;
        final View separatorLineView;
        final ImageView iconView;
        final TextView labelView;

        public FeatureButtonSection(FeatureSection section, View featureView) {
            this.featureView = featureView;
            this.section = section;
            iconView = featureView.findViewById(R.id.icon);
            labelView = featureView.findViewById(R.id.label);
            separatorLineView = featureView.findViewById(R.id.separator_line);
        }

        FeatureButtonSection onCreate() {
            iconView.setVisibility(View.GONE);
            separatorLineView.setVisibility(View.GONE);

            String label = section.getLabel();
            labelView.setText(label);
            labelView.setPadding(
               UI.dpToPx(context, 8),
               UI.dpToPx(context, 4),
               UI.dpToPx(context, 8),
               UI.dpToPx(context, 4)
            );
            return this;
        }
    }
}
