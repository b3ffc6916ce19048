/*
 * Navigation feature filled by Gson, with fields named as in the JSON and plain getters over them.
 * getActivityClass and getIconDrawableId return the same launcher activity and icon for every
 * feature. createBadgeLoader builds the loader whose COUNT(*) row supplies a feature's badge
 * count.
 */
package com.zenmebex.android.data.configuration;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.FeatureActivity;
import com.zenmebex.android.data.providers.ScheduledEventProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One feature of a gathering's navigation; resources names the resources it shows.
 */
public class Feature {
    public long id;
    public String type;
    public String label;
    public boolean enabled;
    public boolean contribute_navigation;
    public List<String> resources = new ArrayList<>();

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isContributeNavigation() {
        return contribute_navigation;
    }

    public List<String> getResources() {
        return resources;
    }

    public Class<? extends android.app.Activity> getActivityClass() {
        return FeatureActivity.class;
    }

    public int getIconDrawableId(Context context) {
        return R.drawable.feature_icon;
    }

    /**
     * The schedule's badge counts the scheduled events; other features have no badge.
     */
    public Loader<Cursor> createBadgeLoader(Context context, Gathering gathering) {
        // The type is compared literally, and a null type gets no badge.
        if ("schedule".equals(type)) {
            // The COUNT(*) projection yields one row holding the number of the gathering's
            // scheduled events.
            return new CursorLoader(context, ScheduledEventProvider.getContentUri(gathering.getId()),
                    new String[] { "COUNT(*)" }, null, null, null);
        }
        return null;
    }
}
