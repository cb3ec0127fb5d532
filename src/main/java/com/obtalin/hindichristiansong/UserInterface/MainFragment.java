/*
 * Builds the main screen, which holds a vertical song list backed by SongAdapter and a mini player
 * bar whose views sit in public static fields shared by every instance. On creation the bar shows
 * the song at MusicPlayService.RESUME_PATH, using DataModel's lists and an asset image, and sets
 * the play icon from the shared player's state. The back and forward buttons seek the shared
 * static player by ten seconds. The play button starts the service if it is not running; otherwise
 * it stops the player, or prepares and restarts it at the position saved in duration.
 */
package com.obtalin.hindichristiansong.UserInterface;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.hindichristiansong.Adapter.SongAdapter;
import com.obtalin.hindichristiansong.Model.DataModel;
import com.obtalin.hindichristiansong.R;
import com.obtalin.hindichristiansong.Services.MusicPlayService;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.IOException;
import java.io.InputStream;

public class MainFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * These fields are static, so each onCreateView call overwrites them with the views it has
     * just inflated.
     */
    public static TextView tvSongArtistPlayer;
    public static TextView tvTitleSongPlayer;
    public static Button playerPlay;
    public static Button playerForward;
    public static Button playerBack;
    public static CircularImageView img_circle_player;
    /**
     * Playback position in milliseconds, saved when the play button stops the player and used as
     * the seek target on resume; it starts at 0, so a resume with no earlier stop seeks to the
     * beginning.
     */
    public static int duration;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        recyclerView = view.findViewById(R.id.recylerview);
        SongAdapter adapter = new SongAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        tvSongArtistPlayer = view.findViewById(R.id.tvSongArtistPlayer);
        tvTitleSongPlayer = view.findViewById(R.id.tvTitleSongPlayer);

        // Default text that stays when the lookups below throw, because the catch block leaves the
        // views as they are.
        tvSongArtistPlayer.setText("Sri Nisha");
        tvTitleSongPlayer.setText("Anathi Devan");

        playerPlay = view.findViewById(R.id.playerPlay);
        playerForward = view.findViewById(R.id.playerForward);
        playerBack = view.findViewById(R.id.playerBack);
        img_circle_player = view.findViewById(R.id.img_circle_player);

        // Any exception here, such as RESUME_PATH being out of range for the DataModel lists, is
        // swallowed, and the views keep their defaults.
        try {
            tvSongArtistPlayer.setText(DataModel.songArtist.get(MusicPlayService.RESUME_PATH));
            tvTitleSongPlayer.setText(DataModel.songName.get(MusicPlayService.RESUME_PATH));
            SetPlayerImage(MusicPlayService.RESUME_PATH);
            // With no player yet, the button keeps the background from its layout.
            if (MusicPlayService.player != null) {
                if (MusicPlayService.player.isPlaying()) {
                    playerPlay.setBackground(getResources().getDrawable(R.drawable.ic_stop));
                } else {
                    playerPlay.setBackground(getResources().getDrawable(R.drawable.ic_play));
                }
            }
        } catch (Exception e) {
        }

        playerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicPlayService.player != null && MusicPlayService.player.isPlaying()) {
                    // Steps back 10,000 ms, for example from 25,000 ms to 15,000 ms.
                    MusicPlayService.player.seekTo(MusicPlayService.player.getCurrentPosition() - 10000);
                }
            }
        });
        playerForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward 10,000 ms; both buttons move only a playing song, since a seek on a
                // stopped player is an error that ends the song and starts the next one.
                if (MusicPlayService.player != null && MusicPlayService.player.isPlaying()) {
                    MusicPlayService.player.seekTo(MusicPlayService.player.getCurrentPosition() + 10000);
                }
            }
        });

        playerPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent serviceIntent = new Intent(getActivity(), MusicPlayService.class);

                // The running check asks ActivityManager, not the static player, so when the
                // service runs but its player is null, a tap does nothing.
                if (isMyServiceRunning(MusicPlayService.class)) {
                    if (MusicPlayService.player != null) {

                        // Set to the play icon first; the resume branch switches it to stop only
                        // when prepare succeeds.
                        playerPlay.setBackground(getResources().getDrawable(R.drawable.ic_play));

                        if (MusicPlayService.player.isPlaying()) {
                            // The position is saved before stop because a stopped MediaPlayer has
                            // to be prepared again before it can start.
                            duration = MusicPlayService.player.getCurrentPosition(); // Hold the time
                            MusicPlayService.player.stop();
                        } else {
                            try {
                                // A player left in the stopped state by the branch above must be
                                // prepared before start is called.
                                MusicPlayService.player.prepare();
                                playerPlay.setBackground(getResources().getDrawable(R.drawable.ic_stop));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            MusicPlayService.player.start(); // resume
                            // Seeks after start to the saved point; a stop at 42,000 ms resumes at
                            // 42,000 ms.
                            MusicPlayService.player.seekTo(duration); // Continue working from the suspension point
                        }
                    }
                } else {
                    // From API 26, ContextCompat.startForegroundService is used, and older
                    // versions call startService; both branches show the stop icon at once,
                    // without waiting for playback to begin.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(getActivity(), serviceIntent);
                        playerPlay.setBackground(getResources().getDrawable(R.drawable.ic_stop));
                    } else {
                        getActivity().startService(serviceIntent);
                        playerPlay.setBackground(getResources().getDrawable(R.drawable.ic_stop));
                    }
                }
            }
        });

        return view;
    }

    //checks if the service is running
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Matches running services by fully qualified class name; Integer.MAX_VALUE puts no limit
        // on how many are returned.
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the file named by DataModel.songImagePathName at pos from the assets "image/" folder
     * and decodes it into the circular view; only IOException is caught here, so an index error
     * reaches the caller.
     */
    private void SetPlayerImage(int pos) {
        try {
            InputStream inputstream = getContext().getAssets().open("image/" + DataModel.songImagePathName.get(pos));
            Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
            img_circle_player.setImageBitmap(bitmap);
            inputstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
