/*
 * Robolectric tests that launch the app through AndroidHost and then drive the song list, the
 * mini-player and the notification, checking the results against SONGS. The state they read is
 * static and shared: the MainFragment views, MusicPlayService.player and
 * MusicPlayService.RESUME_PATH. Each test calls AndroidHost.launch first, which resets that state.
 * Time moves only when the main looper idles, and any service start or stop the app asked for
 * takes effect in AndroidHost.settle. The expected durations match the ones AndroidHost derives
 * from each mp3's size.
 */
package com.obtalin.hindichristiansong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.hindichristiansong.Services.MusicPlayService;
import com.obtalin.hindichristiansong.UserInterface.MainActivity;
import com.obtalin.hindichristiansong.UserInterface.MainFragment;

import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    /** Title, artist and duration of each song in assets/SongList.json, as a row shows them. */
    private static final String[] SONGS = {
            "Morning Light|Anita Paul|0:12", "Grace Alone|Ravi Masih|0:05", "River of Peace|Joel Das|0:27",
            "Open Door|Meera John|0:08", "Evening Prayer|Samuel Lal|0:31", "Shepherd's Song|Priya Singh|0:15",
            "Bright Star|David Kumar|0:20", "Quiet Hour|Ruth Thomas|0:04", "Hope Rising|Isaac Roy|0:24",
            "Last Lamp|Esther Mani|0:10"};

    /** Milliseconds of playing that one frame of the main thread may add. */
    private static final int FRAME_MS = 16;

    @Test
    public void startListsEachSongInItsOwnRowWhileScrolling() throws Exception {
        RecyclerView list = AndroidHost.launch().get().findViewById(R.id.recylerview);

        assertEquals(SONGS.length, list.getAdapter().getItemCount());
        int seen = assertRows(list);
        // Scrolls down 40 px at a time to the end, then back up to the top, so every row is bound
        // and then rebound as views are recycled.
        for (int step : new int[] {40, -40}) {
            while (list.canScrollVertically(step)) {
                list.scrollBy(0, step);
                seen = Math.max(seen, assertRows(list));
            }
        }
        // assertRows returns the last adapter position on screen, so the largest value seen must
        // be the final index, 9 for ten songs.
        assertEquals(SONGS.length - 1, seen);
        // Nothing plays after launch, so the mini-player shows song 0 with the play icon.
        assertMiniPlayer(0, R.drawable.ic_play);
    }

    @Test
    public void tappingARowPlaysItsSongInTheForeground() throws Exception {
        RecyclerView list = playFromList(2);

        assertNotNull(shadowOf(AndroidHost.service()).getLastForegroundNotification());
        View notification = AndroidHost.notificationView();
        assertEquals("Joel Das", text(notification, R.id.title));
        assertEquals("River of Peace", text(notification, R.id.notifyMessage));
        assertPlaying(2);
        assertMiniPlayer(2, R.drawable.ic_stop);

        MediaPlayer first = MusicPlayService.player;
        tapRow(list, 4);
        // Tapping another row must end the first player, not just replace the static reference.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertPlaying(4);
    }

    @Test
    public void miniPlayerStopKeepsThePositionAndPlayGoesBackToIt() throws Exception {
        playFromList(2);
        advance(3000);
        int kept = MusicPlayService.player.getCurrentPosition();

        // No idle follows this click, so the pause must happen inside the click itself.
        MainFragment.playerPlay.performClick();
        assertFalse(MusicPlayService.player.isPlaying());
        assertMiniPlayer(2, R.drawable.ic_play);

        press(MainFragment.playerPlay);
        assertTrue(MusicPlayService.player.isPlaying());
        // One frame can pass while the looper idles after the press, hence the FRAME_MS tolerance.
        assertEquals(kept, MusicPlayService.player.getCurrentPosition(), FRAME_MS);
        assertMiniPlayer(2, R.drawable.ic_stop);
    }

    @Test
    public void miniPlayerPlayWithNoServiceStartsTheCurrentSong() throws Exception {
        AndroidHost.launch();
        assertNull(AndroidHost.service());

        // With no service running, the click only asks for one to start, and settle then creates
        // it and delivers the start.
        MainFragment.playerPlay.performClick();
        AndroidHost.settle();

        assertPlaying(0);
        assertMiniPlayer(0, R.drawable.ic_stop);
    }

    @Test
    public void backAndForwardSeekTenSeconds() throws Exception {
        RecyclerView list = AndroidHost.launch().get().findViewById(R.id.recylerview);
        press(MainFragment.playerForward);
        press(MainFragment.playerBack);
        // Back and forward before any song is chosen must not create a player.
        assertNull(MusicPlayService.player);

        tapRow(list, 4);
        // Song 4 lasts 0:31, so 15 s in leaves room for +10 s without reaching the end.
        advance(15000);
        int position = MusicPlayService.player.getCurrentPosition();

        press(MainFragment.playerForward);
        assertEquals(position + 10000, MusicPlayService.player.getCurrentPosition(), FRAME_MS);
        press(MainFragment.playerBack);
        // Two idles have passed since the position was read, one per press, so the tolerance is
        // two frames.
        assertEquals(position, MusicPlayService.player.getCurrentPosition(), 2 * FRAME_MS);

        MainFragment.playerPlay.performClick();
        press(MainFragment.playerForward);
        // While paused, forward must keep RESUME_PATH on the tapped song, 4.
        assertEquals(4, MusicPlayService.RESUME_PATH);
    }

    @Test
    public void theNextSongFollowsUntilTheLastOne() throws Exception {
        playFromList(8);

        // Song 8 lasts 0:24, so 24.5 s passes its end and completion must move on to song 9.
        advance(24500);
        assertPlaying(9);
        assertEquals("Last Lamp", text(AndroidHost.notificationView(), R.id.notifyMessage));
        assertMiniPlayer(9, R.drawable.ic_stop);

        MusicPlayService last = AndroidHost.service();
        // Song 9 lasts 0:10 and is the last one, so 11 s ends it with nothing to follow. The
        // player stops, RESUME_PATH stays 9 and the same service instance remains.
        advance(11000);
        assertFalse(MusicPlayService.player.isPlaying());
        assertEquals(9, MusicPlayService.RESUME_PATH);
        assertSame(last, AndroidHost.service());
        MainFragment.playerPlay.performClick();
        assertPlaying(9);
        assertMiniPlayer(9, R.drawable.ic_stop);
    }

    @Test
    public void notificationCloseStopsThePlayerAndTheService() throws Exception {
        playFromList(2);

        // The click goes through AndroidHost.tap, which settles, so the service is already
        // destroyed when the asserts run.
        AndroidHost.notificationView().findViewById(R.id.btnCloseNotif).performClick();

        assertNull(AndroidHost.service());
        // The player stays non-null and is left in the IDLE state.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(MusicPlayService.player).getState());
    }

    @Test
    public void tappingTheNotificationOpensTheApp() throws Exception {
        playFromList(2);

        AndroidHost.tap(shadowOf(AndroidHost.service()).getLastForegroundNotification().contentIntent);

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aRecreatedScreenShowsTheCurrentSongAndPlayerState() throws Exception {
        ActivityController<? extends Activity> activity = AndroidHost.launch();
        tapRow(activity.get().findViewById(R.id.recylerview), 2);

        // Recreation reruns MainActivity.onCreate and rebuilds the fragment, so the mini-player
        // must show song 2 again from state that outlives the views.
        activity.recreate();
        assertMiniPlayer(2, R.drawable.ic_stop);
        MainFragment.playerPlay.performClick();
        activity.recreate();
        assertMiniPlayer(2, R.drawable.ic_play);
        RecyclerView list = activity.get().findViewById(R.id.recylerview);
        // Reloading the data on every create must not duplicate the songs.
        assertEquals(SONGS.length, list.getAdapter().getItemCount());
    }

    @Test
    public void miniPlayerKeepsItsPlaceholderWhenTheSongLookupFails() throws Exception {
        ActivityController<? extends Activity> activity = AndroidHost.launch();
        // One past the last index matches no song, so the lookup on recreate fails.
        MusicPlayService.RESUME_PATH = SONGS.length;

        activity.recreate();

        assertEquals("Anathi Devan", MainFragment.tvTitleSongPlayer.getText().toString());
        assertEquals("Sri Nisha", MainFragment.tvSongArtistPlayer.getText().toString());
    }

    /** A click, then the main thread runs: the player seeks there, and a frame may pass. */
    private static void press(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * While the looper idles for the given time, the shadow players advance and fire completion.
     * Settle then applies any service start or stop that resulted.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AndroidHost.settle();
    }

    /** Launches the app and taps the row of the given song. */
    private static RecyclerView playFromList(int position) throws Exception {
        RecyclerView list = AndroidHost.launch().get().findViewById(R.id.recylerview);
        tapRow(list, position);
        return list;
    }

    private static void tapRow(RecyclerView list, int position) {
        // Scrolling and idling lays the row out. Without it, findViewHolderForAdapterPosition
        // returns null for an off-screen row.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Settle starts the service that the row click asked for.
        AndroidHost.settle();
    }

    /** Checks that each row on screen shows its own song, and returns the last position shown. */
    private static int assertRows(RecyclerView list) throws Exception {
        int last = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Maps the possibly recycled view back to its data index, which then selects the
            // expected SONGS entry.
            last = list.getChildAdapterPosition(row);
            assertEquals(SONGS[last], text(row, R.id.tvTitleSong) + "|"
                    + text(row, R.id.tvSongArtist) + "|" + text(row, R.id.tvSongDuration));
            assertCover(row.findViewById(R.id.img_circle), last);
        }
        return last;
    }

    private static void assertPlaying(int song) throws Exception {
        MediaPlayer player = MusicPlayService.player;
        assertTrue(player.isPlaying());
        // Splitting on | or : gives title, artist, minutes and seconds. For example "Grace
        // Alone|Ravi Masih|0:05" yields 5, compared with getDuration()/1000. Since every listed
        // song is under a minute, the seconds field alone is enough.
        assertEquals(Integer.parseInt(SONGS[song].split("[|:]")[3]), player.getDuration() / 1000);
    }

    private static void assertMiniPlayer(int song, int icon) throws Exception {
        String[] fields = SONGS[song].split("\\|");
        assertEquals(fields[0], MainFragment.tvTitleSongPlayer.getText().toString());
        assertEquals(fields[1], MainFragment.tvSongArtistPlayer.getText().toString());
        assertCover(MainFragment.img_circle_player, song);
        // The background was inflated from ic_play while stopped or ic_stop while playing.
        assertEquals(icon, shadowOf(MainFragment.playerPlay.getBackground()).getCreatedFromResId());
    }

    private static void assertCover(ImageView view, int song) throws Exception {
        // Covers are numbered from 1 with two digits, so song 0 maps to cover01.png and song 9 to
        // cover10.png.
        String file = String.format("image/cover%02d.png", song + 1);
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(file)) {
            // sameAs compares pixels, so the view must show the decoded asset image itself.
            assertTrue(BitmapFactory.decodeStream(asset).sameAs(((BitmapDrawable) view.getDrawable()).getBitmap()));
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
