CREATE TABLE attendees (_id INTEGER PRIMARY KEY);
CREATE TABLE categories (_id INTEGER PRIMARY KEY, listable INTEGER, displayable INTEGER);
CREATE TABLE events (_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE events_speakers (_id INTEGER PRIMARY KEY, event_id INTEGER, speaker_id INTEGER);
CREATE TABLE events_surveys (_id INTEGER PRIMARY KEY, event_id INTEGER, survey_id INTEGER);
CREATE TABLE events_terms (_id INTEGER PRIMARY KEY, event_id INTEGER, term_id INTEGER);
CREATE TABLE exhibitors (_id INTEGER PRIMARY KEY, name TEXT, sort_name TEXT, description TEXT, email TEXT, facebook_username TEXT, twitter TEXT, telephone TEXT, website TEXT, contact_name TEXT, icon_url TEXT, header_image_url TEXT, header_image_link TEXT, location_id INTEGER, feature_id INTEGER, sponsor_level INTEGER, sponsor_level_name TEXT, check_in_code TEXT, check_in_type TEXT, search_index TEXT);
CREATE TABLE exhibitors_links (_id INTEGER PRIMARY KEY, exhibitor_id INTEGER, url TEXT);
CREATE TABLE exhibitors_terms (_id INTEGER PRIMARY KEY, exhibitor_id INTEGER, term_id INTEGER);
CREATE TABLE exhibitor_videos (_id INTEGER PRIMARY KEY, exhibitor_id INTEGER, url TEXT);
CREATE TABLE favorite_resources (_id INTEGER PRIMARY KEY, entity_id INTEGER, kind TEXT, removed_at TEXT, dirty_at TEXT);
CREATE TABLE infos (_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE leads (_id INTEGER PRIMARY KEY, lead_code TEXT, dirty_at TEXT);
CREATE TABLE likes (_id INTEGER PRIMARY KEY, dirty_at TEXT);
CREATE TABLE links (_id INTEGER PRIMARY KEY, url TEXT);
CREATE TABLE local_calendar_events (_id INTEGER PRIMARY KEY, event_id INTEGER);
CREATE TABLE locations (_id INTEGER PRIMARY KEY, name TEXT, map_id INTEGER, latitude REAL, longitude REAL, url TEXT, address TEXT);
CREATE TABLE maps (_id INTEGER PRIMARY KEY, image_url TEXT);
CREATE TABLE media_objects (_id INTEGER PRIMARY KEY, url TEXT);
CREATE TABLE meetings (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, day_time TEXT, location_id INTEGER);
CREATE TABLE meetings_participants (_id INTEGER PRIMARY KEY, meeting_id INTEGER, participant_id INTEGER, participant_kind TEXT, position INTEGER);
CREATE TABLE meetings_surveys (_id INTEGER PRIMARY KEY, meeting_id INTEGER, survey_id INTEGER, position INTEGER);
CREATE TABLE member_profile (_id INTEGER PRIMARY KEY);
CREATE TABLE members (_id INTEGER PRIMARY KEY, full_name TEXT, sort_name TEXT, image_url TEXT, organization TEXT, job_title TEXT, receives_messages INTEGER);
CREATE TABLE members_terms (_id INTEGER PRIMARY KEY, member_id INTEGER, term_id INTEGER);
CREATE TABLE speakers (_id INTEGER PRIMARY KEY);
CREATE TABLE surveys (_id INTEGER PRIMARY KEY);
CREATE TABLE terms (_id INTEGER PRIMARY KEY, name TEXT, category_id INTEGER);
CREATE VIEW scheduled_events AS
    SELECT events._id AS _id, events.name AS name, 'event' AS kind FROM events
    JOIN favorite_resources ON favorite_resources.entity_id = events._id
    WHERE favorite_resources.kind = 'event' AND favorite_resources.removed_at IS NULL
    UNION ALL
    SELECT meetings._id, meetings.name, 'meeting' FROM meetings;
