/*
 * Content provider for a gathering's members, addressable as a collection or as one member. Before
 * a query runs, prepareQuery adds joins to the member's terms only when the projection asks for
 * TERM_GROUP_NAME, so members can be grouped by term. Columns holds plain column names plus
 * subquery expressions that gather a member's term names.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class MemberProvider extends AbstractProvider {

  public static String AUTHORITY = "com.CJB.gd.events.MemberProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/members", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/members/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/members");
  }

  public static Uri getContentUri(long gatheringId, long memberId) {
    return ContentUris.withAppendedId(getContentUri(gatheringId), memberId);
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  void prepareQuery(QueryExecution execution) {
    super.prepareQuery(execution);

    // Grouping by term requires joining the member's terms.
    if (execution.isProjecting(Columns.TERM_GROUP_NAME)) {
      // Left outer joins keep members that have no terms, and their group_name is NULL. Grouping
      // by members._id then collapses the several rows that a member with many terms would produce
      // into one.
      execution.appendLeftOuterJoin("members_terms", "at", "members._id = at.member_id")
              .appendLeftOuterJoin("terms", "group_terms", "at.term_id = group_terms._id")
              .setGroupBy("members._id");
    }
  }

  @Override
  String getPrimaryTableName() {
    return "members";
  }


  public interface Columns extends BaseColumns {
    String _ID = "members._id";
    String FULL_NAME = "full_name";
    String SORT_NAME = "sort_name";
    String PHOTO_URL = "image_url";
    String ORGANIZATION = "organization";
    /**
     * Joins the member's terms that belong to displayable categories and concatenates their names
     * with ' | ', such as 'A | B' for two terms. A member with no such terms gets NULL.
     */
    String CATEGORY_TERMS = "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM members_terms JOIN terms ON members_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.displayable = 1 AND members_terms.member_id = members._id)) AS category_terms";
    String CATEGORY_LIST_TERMS = "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM members_terms JOIN terms ON members_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.listable = 1 AND members_terms.member_id = members._id)) AS listable_category_terms";
    String JOB_TITLE = "job_title";
    String ORGANIZATION_GROUP_NAME = "organization AS group_name";

    /**
     * Usable only together with the joins that prepareQuery adds, because the group_terms alias
     * exists only there.
     */
    String TERM_GROUP_NAME = "group_terms.name AS group_name" +
                             ", group_terms.category_id AS group_category_id";

    String RECEIVES_MESSAGES = "receives_messages";
  }
}
