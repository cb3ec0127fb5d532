package com.obtalin.hindichristiansong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.hindichristiansong.UserInterface.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches the app under Robolectric as Android does, from the manifest's
 * launcher activity on the shipped assets, and prints what the screen shows. The README's start
 * command runs it; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // This is the same launch the tests use, so the printed screen matches what they check.
        Activity activity = AndroidHost.launch().get();
        RecyclerView list = activity.findViewById(R.id.recylerview);

        StringBuilder screen = new StringBuilder("\n" + activity.getTitle() + "\n");
        // Only laid-out rows are children, so this prints what fits on screen; the line after
        // gives the full count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            screen.append(String.format("  %-16s %-14s %s%n", text(row, R.id.tvTitleSong),
                    text(row, R.id.tvSongArtist), text(row, R.id.tvSongDuration)));
        }
        screen.append(String.format("  (%d of %d songs on screen)%n", list.getChildCount(),
                list.getAdapter().getItemCount()));
        // The button's state is read from the drawable its background was built from. ic_play
        // means playback is not running.
        boolean play = shadowOf(MainFragment.playerPlay.getBackground()).getCreatedFromResId() == R.drawable.ic_play;
        screen.append(String.format("Mini-player: %s - %s  [%s] [%s] [%s]%n",
                MainFragment.tvTitleSongPlayer.getText(), MainFragment.tvSongArtistPlayer.getText(),
                MainFragment.playerBack.getText(), play ? "play" : "stop", MainFragment.playerForward.getText()));
        System.out.println(screen);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
