/*
 * Layout container that finds its attendee, member, exhibitor and speaker sections once inflated.
 * It can report whether any of them is shown or hide all four.
 */
package com.zenmebex.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmebex.android.R;

public class MeetingParticipantViewGroup extends LinearLayout {
    public View attendeeSection;
    public View memberSection;
    public View exhibitorSection;
    public View speakerSection;

    public MeetingParticipantViewGroup(Context context) {
        super(context);
    }

    public MeetingParticipantViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The four-argument LinearLayout constructor only exists from API 21 (Lollipop), hence the
     * target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeetingParticipantViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * True when any section is not GONE, so an INVISIBLE section still counts as shown. Both this
     * method and hideSections need onFinishInflate to have set the fields first, since they are
     * null until then.
     */
    public boolean isVisibile() {
        return attendeeSection.getVisibility() != GONE || exhibitorSection.getVisibility() != GONE || speakerSection.getVisibility() != GONE || memberSection.getVisibility() != GONE;
    }

    public void hideSections() {
        attendeeSection.setVisibility(GONE);
        exhibitorSection.setVisibility(GONE);
        speakerSection.setVisibility(GONE);
        memberSection.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The section views and the sub-views hidden here must exist in the inflated layout,
        // because the findViewById results are used without null checks.
        attendeeSection = findViewById(R.id.attendee_section);
        attendeeSection.findViewById(R.id.attendee_list_category_terms).setVisibility(GONE);
        exhibitorSection = findViewById(R.id.exhibitor_section);
        exhibitorSection.findViewById(R.id.exhibitor_sponsor_level).setVisibility(GONE);
        exhibitorSection.findViewById(R.id.exhibitor_terms).setVisibility(GONE);
        speakerSection = findViewById(R.id.speaker_section);
        memberSection = findViewById(R.id.member_section);
    }
}
