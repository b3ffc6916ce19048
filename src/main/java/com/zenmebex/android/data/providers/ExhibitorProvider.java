/*
 * Serves a gathering's exhibitors table, either the whole collection (code 1) or one exhibitor by
 * id (code 2). ExhibitorColumns holds the projection strings callers ask for; several of them are
 * SQL subqueries that read locations, terms, categories and favorite_resources for each exhibitor
 * row. When a caller projects TERM_GROUP_NAME, prepareQuery adds the joins that this projection
 * needs, after the base class's own preparation.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class ExhibitorProvider extends AbstractProvider {

    /**
     * Each constant is placed into the SELECT list as it stands, so the entries with an alias
     * ("... AS x") give a result column named by that alias. Subqueries return NULL when no row
     * matches.
     */
    public interface ExhibitorColumns extends BaseColumns {
        /**
         * Qualified with the table name because prepareQuery can join terms, which has its own _id
         * and name columns; an unqualified name would be ambiguous.
         */
        String _ID = "exhibitors._id";
        String DESCRIPTION = "description";
        String EMAIL = "email";
        String FACEBOOK_USERNAME = "facebook_username";
        String TWITTER = "twitter";
        String TELEPHONE = "telephone";
        String WEBSITE = "website";
        String CONTACT_NAME = "contact_name";
        String NAME = "exhibitors.name";
        String ICON_URL = "icon_url";
        String HEADER_IMAGE_URL = "header_image_url";
        String HEADER_IMAGE_LINK = "header_image_link";
        String LOCATION_ID = "location_id";
        String SORT_NAME = "sort_name";
        String FEATURE_ID = "feature_id";
        /**
         * Replaces a missing level with 99999999, so an ascending sort on sponsor_level places
         * exhibitors without a level after every ranked one; for example, levels 1 and NULL sort
         * as 1 and then 99999999.
         */
        String SPONSOR_LEVEL = "CASE WHEN sponsor_level IS NULL THEN 99999999 ELSE sponsor_level END AS sponsor_level";
        String SPONSOR_LEVEL_NAME = "sponsor_level_name";
        /**
         * Looks up the exhibitor's location by location_id. LIMIT 1 keeps the result a single
         * value, and the column is NULL when the exhibitor has no location.
         */
        String LOCATION_NAME = "(SELECT name FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1) AS location_name";
        String LOCATION_URL = "(SELECT url FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1) AS location_url";
        /**
         * Joins the names of the exhibitor's terms in listable categories with " | ", in the rowid
         * order of the exhibitors_terms links. For example, two linked terms "Food" and "Drinks"
         * give "Food | Drinks", and no matching term gives NULL.
         */
        String CATEGORY_LIST_TERMS =
                "(SELECT GROUP_CONCAT(term_name, ' | ') FROM "
                + "(SELECT terms.name AS term_name" 
                + " FROM exhibitors_terms" 
                + " JOIN terms ON exhibitors_terms.term_id = terms._id" 
                + " JOIN categories ON terms.category_id = categories._id" 
                + " WHERE categories.listable = 1 AND exhibitors_terms.exhibitor_id = exhibitors._id"
                + " ORDER BY exhibitors_terms.rowid))"
                + " AS listable_category_terms";
        /**
         * Built the same way as CATEGORY_LIST_TERMS, but it filters on categories.displayable
         * rather than listable.
         */
        String CATEGORY_TERMS = 
                "(SELECT GROUP_CONCAT(term_name, ' | ') FROM "
                + "(SELECT terms.name AS term_name" 
                + " FROM exhibitors_terms" 
                + " JOIN terms ON exhibitors_terms.term_id = terms._id" 
                + " JOIN categories ON terms.category_id = categories._id" 
                + " WHERE categories.displayable = 1 AND exhibitors_terms.exhibitor_id = exhibitors._id" 
                + " ORDER BY exhibitors_terms.rowid))"
                + " AS category_terms";
        String CHECK_IN_CODE = "check_in_code";
        String CHECK_IN_TYPE = "check_in_type";
        /**
         * Gives 1 when the location has a map (map_id > 0) or an address, and NULL otherwise,
         * including when the exhibitor has no location.
         */
        String MAPPABLE = "(SELECT 1 FROM locations WHERE locations._id = exhibitors.location_id AND (locations.map_id > 0 OR locations.address IS NOT NULL)) AS mappable";
        /**
         * Gives 1 when a favorite row of kind 'exhibitor' exists for this exhibitor and has not
         * been removed (removed_at IS NULL); otherwise the value is NULL.
         */
        String FAVORITE = "(SELECT 1 FROM favorite_resources fr WHERE fr.entity_id = exhibitors._id AND fr.kind = 'exhibitor' AND fr.removed_at IS NULL) AS favorite";
        /**
         * Holds two select items that read the group_terms alias. That alias exists only when
         * prepareQuery has added its joins, which happens when this exact string is projected.
         */
        String TERM_GROUP_NAME = "group_terms.name AS group_name, group_terms.category_id AS group_category_id";

        String SEARCH_INDEX = "search_index";
    }

    public static String AUTHORITY = "com.CJB.gd.events.ExhibitorProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/exhibitors", 1);
        addURI(AUTHORITY, "gatherings/#/exhibitors/#", 2);
    }};
    
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/exhibitors");
    }
    
    /**
     * Appends the exhibitor id to the collection URI; for example, gathering 7 and exhibitor 42
     * give .../gatherings/7/exhibitors/42, which the matcher treats as code 2.
     */
    public static Uri getContentUri(long gatheringId, long exhibitorId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), exhibitorId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void prepareQuery(QueryExecution query) {
        super.prepareQuery(query);
        // The check looks for the TERM_GROUP_NAME string in the requested projection; only then
        // are the joins below added.
        boolean queryTerms = query.isProjecting(ExhibitorColumns.TERM_GROUP_NAME);
        if (queryTerms) {
            // The left joins keep exhibitors that have no terms, with group_name as NULL. Grouping
            // by exhibitors._id collapses the extra rows that the joins create, so each exhibitor
            // still yields one row, but this code does not choose which of its terms supplies
            // group_name.
            query.appendLeftOuterJoin("exhibitors_terms", "et", "exhibitors._id = et.exhibitor_id")
                    .appendLeftOuterJoin("terms", "group_terms", "et.term_id = group_terms._id")
                    .setGroupBy("exhibitors._id");
        }
    }

    @Override
    String getPrimaryTableName() {
        return "exhibitors";
    }
}
