/*
 * One gathering as the configuration JSON describes it, plus transient runtime state that Gson
 * neither reads nor writes: its Endpoint, last sync date and per-resource ETags. Application sets
 * the endpoint after each reload and carries the ETag store over from the previous gathering with
 * the same id.
 */
package com.zenmebex.android.data.configuration;

import com.zenmebex.android.api.Endpoint;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class Gathering {
    public long id;
    public boolean accessible;
    public String time_zone;
    public GatheringConfiguration configuration;

    transient Endpoint endpoint;
    transient Date lastSyncDate;
    /**
     * The ETag of each loaded resource, by resource id.
     */
    transient Map<String, String> eTagStore = new ConcurrentHashMap<>();

    public long getId() {
        return id;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public TimeZone getTimeZone() {
        // TimeZone.getTimeZone falls back to GMT for an id it does not recognise.
        return TimeZone.getTimeZone(time_zone);
    }

    public GatheringConfiguration getConfiguration() {
        // The back-reference is set on every call because Gson leaves the transient field empty;
        // the dependency lists rely on it. This throws if the JSON had no configuration.
        configuration.gathering = this;
        return configuration;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public Date getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(Date lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public Map<String, String> getETagStore() {
        return eTagStore;
    }

    public void setETagStore(Map<String, String> eTagStore) {
        this.eTagStore = eTagStore;
    }
}
