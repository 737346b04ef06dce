package com.tordenia.streaks;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tordenia.streaks.models.InstantSerializer;
import com.tordenia.streaks.models.Response;
import com.tordenia.streaks.models.Task;

import java.util.Arrays;
import java.util.List;

/**
 * Sets up the database on start and hands out the one analytics tracker.
 */
public class MyApp extends Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The model classes are named here, since nothing scans the APK for them.
        final List<Class<? extends Model>> models = Arrays.<Class<? extends Model>>asList(Task.class, Response.class);
        ActiveAndroid.initialize(this, models, new InstantSerializer());
    }

    /**
     * Created on first use. The tracking id is a placeholder in strings_data.xml, since the code
     * names none.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
