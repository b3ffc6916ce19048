/*
 * Root object Gson fills from app_configuration; gatherings stays an empty list when that key is
 * absent.
 */
package com.zenmebex.android.data.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration as the server's app_configuration JSON gives it.
 */
public class AppConfiguration {
    public List<Gathering> gatherings = new ArrayList<>();

    public List<Gathering> getGatherings() {
        return gatherings;
    }
}
