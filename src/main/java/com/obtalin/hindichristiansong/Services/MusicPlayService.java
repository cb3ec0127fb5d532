/*
 * Plays the song at RESUME_PATH from the song/ assets as a foreground service with a custom
 * notification. Each start builds the notification, replaces the static player with a new one
 * loaded from the asset, updates MainFragment's static mini-player views and sets a completion
 * listener. When a song ends, the listener advances RESUME_PATH and restarts the service, so
 * playback walks through the list in order. The player is static and shared with SongAdapter and
 * StopServiceReceiver, which stop and release it from outside.
 */
package com.obtalin.hindichristiansong.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obtalin.hindichristiansong.Adapter.SongAdapter;
import com.obtalin.hindichristiansong.Model.DataModel;
import com.obtalin.hindichristiansong.MyConstants;
import com.obtalin.hindichristiansong.R;
import com.obtalin.hindichristiansong.Receivers.StopServiceReceiver;
import com.obtalin.hindichristiansong.UserInterface.MainActivity;
import com.obtalin.hindichristiansong.UserInterface.MainFragment;

import java.io.IOException;
import java.io.InputStream;

public class MusicPlayService extends Service {

    public static MediaPlayer player;
    /**
     * Index into DataModel's lists of the song to play; SongAdapter sets it and the completion
     * listener advances it.
     */
    public static int RESUME_PATH;
    public static boolean firstStartService;


    public MusicPlayService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface, so the service is driven only by being started and
        // stopped.
        return null;
    }

    @Override
    public void onCreate() {
        firstStartService = true;
        // On O and later, startMyOwnForeground also runs here, so startForeground is called soon
        // after a startForegroundService start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }
        // A player left from the last start, e.g. one whose song has just ended, is released here.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        super.onCreate();
    }

    /**
     * Builds the custom notification from the artist and song name at RESUME_PATH, so RESUME_PATH
     * must already be valid. Its close button broadcasts to StopServiceReceiver, and tapping the
     * notification opens MainActivity.
     */
    private void startMyOwnForeground() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notify);

        contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher_round);
        contentView.setTextViewText(R.id.title, DataModel.songArtist.get(RESUME_PATH));
        contentView.setTextViewText(R.id.notifyMessage, DataModel.songName.get(RESUME_PATH));


        Intent notificationIntent1 = new Intent(this, StopServiceReceiver.class);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, 0, notificationIntent1, 0);

        contentView.setOnClickPendingIntent(R.id.btnCloseNotif, pendingIntent1);

        Intent notificationIntent = new Intent(this, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(notificationIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        String NOTIFICATION_CHANNEL_ID = "Music Play";
        String channelName = "Music Play ";

        // Notification channels exist only from Android O, and creating one with an ID that
        // already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setLightColor(Color.BLACK);
            notificationChannel.enableLights(true);
            notificationChannel.setVibrationPattern(null);
            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setAutoCancel(true)
                .setCustomContentView(contentView)
                .setVibrate(null)
                .setSound(null)
                .setDefaults(Color.BLACK)
                .setContentIntent(pendingIntent)
                .build();

        // Using the same ID, 45, on each call replaces the earlier notification instead of adding
        // another.
        startForeground(45, notification);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Called again here so that below O, where onCreate skips it, the service still runs in
        // the foreground, and so that the notification shows the current song.
        startMyOwnForeground();

        // If the lookup by RESUME_PATH throws, e.g. when the index is past the end of
        // songPathName, the file name last tapped in SongAdapter is played instead.
        try {
            startSong(DataModel.songPathName.get(RESUME_PATH) + MyConstants.FILE_TYPE);
        }catch (Exception e){
            startSong(SongAdapter.songPath);
        }

        MainFragment.tvSongArtistPlayer.setText(DataModel.songArtist.get(RESUME_PATH));

        MainFragment.tvTitleSongPlayer.setText(DataModel.songName.get(RESUME_PATH));

        SetPlayerImage(RESUME_PATH);

        // The play button shows the stop icon while a song is playing.
        MainFragment.playerPlay.setBackground(getResources().getDrawable(R.drawable.ic_stop));

        // The listener is set after startSong because startSong replaces player; a listener set
        // before that would stay on the released player.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                // Moves on to the next song only if one exists. After the last song the player is
                // stopped, as the mini-player's play expects, and play starts it from the beginning.
                if(RESUME_PATH < DataModel.songPathName.size()-1){
                    // With 10 songs, index 8 becomes 9 and the service restarts to play it; at
                    // index 9 the test 9 < 9 fails and the else branch runs.
                    RESUME_PATH++;

                    Intent myService = new Intent(getApplicationContext(), MusicPlayService.class);
                    stopService(myService);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(getApplicationContext(), myService);
                    } else {
                        startService(myService);
                    }
                } else {
                    mediaPlayer.stop();
                    MainFragment.duration = 0;
                }
            }
        });

        // The system does not recreate the service if its process is killed.
        return START_NOT_STICKY;
    }

    /**
     * Uses the same decoding as SongAdapter.SetPlayerImage, run from the service for the song at
     * RESUME_PATH.
     */
    private void SetPlayerImage(int position) {

        try{
            InputStream imageStream =  getAssets().open("image/" + DataModel.songImagePathName.get(position));

            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);

            MainFragment.img_circle_player.setImageBitmap(bitmap);


            imageStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads filename from the song/ assets into a new player and starts it; prepare is
     * synchronous, so this call blocks until the file is ready.
     */
    private void startSong(String filename){

        AssetFileDescriptor file = null;

        try{
            file = getAssets().openFd("song/" + filename);

        }catch(IOException e){
            e.printStackTrace();
        }

        // Releases the player created in onCreate before replacing it.
        player.release();
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            player.prepare();
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.start();

    }

}
