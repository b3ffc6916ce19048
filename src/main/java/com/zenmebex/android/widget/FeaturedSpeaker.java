/*
 * Plain data holder for a speaker's id, full name and photo URL.
 */
package com.zenmebex.android.widget;

class FeaturedSpeaker {

    public long id;

    public String fullName;

    public String photoUrl;
}
