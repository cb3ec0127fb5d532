package com.obtalin.hindichristiansong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.View;

import com.obtalin.hindichristiansong.Services.MusicPlayService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Host stand-in, not app code: under Robolectric it does what the device and Android would do for
 * the app. It gives each shipped mp3 its duration as a decoder would, starts the launcher activity
 * from the manifest, creates and destroys the service when the app starts or stops it, reports it
 * among the running services, and delivers a notification's PendingIntent when the run taps it.
 * The start (AppStart) and the tests use it.
 */
public final class AndroidHost {

    /** The constant bit rate, in kbit/s, that the mp3s in assets/song are encoded at. */
    private static final int SONG_KBPS = 8;

    private static ServiceController<MusicPlayService> service;

    private AndroidHost() {}

    /** Starts the app as a new process: no player, the first song, and the launcher activity. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Statics outlive a launch within one test JVM, so they are reset here to how a fresh
        // process would have them.
        MusicPlayService.player = null;
        MusicPlayService.RESUME_PATH = 0;
        service = null;
        // As on a device, a player called in a state that does not allow the call throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The media player knows an asset by its offset in the resource apk.
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        for (String song : app.getAssets().list("song")) {
            try (AssetFileDescriptor file = app.getAssets().openFd("song/" + song)) {
                // Bytes times eight is bits, and bits over kbit/s gives milliseconds. A
                // 12,000-byte file at 8 kbit/s lasts 12,000 ms, shown as 0:12. The long product is
                // cast to int only after the division.
                int millis = (int) (file.getLength() * 8 / SONG_KBPS);
                // Keyed by the same descriptor and offset the app passes to setDataSource, so the
                // transform yields the same key the player looks up.
                ShadowMediaPlayer.addMediaInfo(
                        DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength()),
                        new ShadowMediaPlayer.MediaInfo(millis, 0));
            }
        }
        // The activity is whatever the manifest names as launcher, not a fixed class.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(launcher, start).setup();
        settle();
        return activity;
    }

    /** Runs the main thread, then stops and starts the service as the app asked, in that order. */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication system = shadowOf(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Stops are drained before starts, so a stop and a start asked in the same round end with
        // a newly created service.
        while (system.getNextStoppedService() != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        for (Intent started; (started = system.getNextStartedService()) != null; ) {
            // Only the first start creates the service; later starts reach the existing instance,
            // as on Android.
            if (service == null) {
                service = Robolectric.buildService(MusicPlayService.class, started).create();
            }
            service.withIntent(started).startCommand(0, 0);
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        if (service != null) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, MusicPlayService.class);
            running.add(info);
        }
        // Replaced on every settle, so the running list holds the service exactly while it exists.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
    }

    /** The running service, or null. */
    public static MusicPlayService service() {
        return service == null ? null : service.get();
    }

    /** The running service's notification as the status bar shows it; a tap on a button delivers its PendingIntent. */
    public static View notificationView() {
        // Needs a running service that has gone to the foreground.
        Notification notification = shadowOf(service()).getLastForegroundNotification();
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), null,
                (view, pendingIntent, response) -> tap(pendingIntent));
    }

    /** Delivers a PendingIntent as Android does when the user taps what carries it. */
    public static boolean tap(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        settle();
        // True tells the view that the click was handled.
        return true;
    }
}
