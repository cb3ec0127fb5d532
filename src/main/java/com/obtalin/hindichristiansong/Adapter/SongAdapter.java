/*
 * Shows the song catalogue held in DataModel's parallel static lists as rows, one per index, each
 * with a title, an artist, a duration measured from the mp3 asset and a round image from the image
 * assets. Tapping a row releases the shared MusicPlayService player, stores the chosen index in
 * MusicPlayService.RESUME_PATH and the file name in songPath, then restarts the service to play
 * it. It also fills the mini-player views that MainFragment exposes as statics. The service reads
 * RESUME_PATH rather than the intent, so the index must be set before the service is started.
 */
package com.obtalin.hindichristiansong.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.hindichristiansong.Model.DataModel;
import com.obtalin.hindichristiansong.MyConstants;
import com.obtalin.hindichristiansong.R;
import com.obtalin.hindichristiansong.Services.MusicPlayService;
import com.obtalin.hindichristiansong.UserInterface.MainFragment;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.HolidayHolder> {

    Context context;
    LayoutInflater layoutInflater;
    byte adCount;
    /**
     * File name of the last tapped song, e.g. an entry "abc" gives "abc.mp3"; MusicPlayService
     * plays this instead when its own lookup by RESUME_PATH throws.
     */
    public static String songPath = "";

    public SongAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public HolidayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.recyview_design, parent, false);

        return new HolidayHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HolidayHolder holder, final int position) {

        holder.setdata(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                adCount = 0;

                // The old player is stopped and released before the service makes a new one; the
                // null check skips this before the service has ever run.
                if(MusicPlayService.player != null){
                    if(MusicPlayService.player.isPlaying()){
                        MusicPlayService.player.stop();
                    }
                    MusicPlayService.player.release();
                }

                songPath = DataModel.songPathName.get(position) + MyConstants.FILE_TYPE;
                MusicPlayService.RESUME_PATH = position;

                Intent myService = new Intent(context, MusicPlayService.class);

                // The running service is stopped and started again so that it plays the song at
                // the new RESUME_PATH.
                context.stopService(myService);
                // From Android O on, the service must be started as a foreground service; the
                // service calls startForeground in both onCreate and onStartCommand to meet that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, myService);
                } else {
                    context.startService(myService);
                }


                MainFragment.tvSongArtistPlayer.setText(DataModel.songArtist.get(position));

                MainFragment.tvTitleSongPlayer.setText(DataModel.songName.get(position));

                SetPlayerImage(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from songPathName, while songName, songArtist and songImagePathName
        // are read at the same index, so all four lists must have the same length.
        Log.i ("TAGSIZE",String.valueOf(DataModel.songPathName.size()));

        return DataModel.songPathName.size();
    }

    /**
     * Each holder keeps its own row's views, so setdata writes into the row being bound.
     */
    class HolidayHolder extends RecyclerView.ViewHolder {
        TextView tvSongArtist,tvTitleSong,tvSongDuration;
        CircularImageView img_circle;
        public HolidayHolder(@NonNull View itemView) {
            super(itemView);

            tvSongDuration = itemView.findViewById(R.id.tvSongDuration);
            tvSongArtist = itemView.findViewById(R.id.tvSongArtist);
            tvTitleSong = itemView.findViewById(R.id.tvTitleSong);
            img_circle = itemView.findViewById(R.id.img_circle);
        }

        public void setdata(int position) {


            tvTitleSong.setText(DataModel.songName.get(position));
            tvSongArtist.setText(DataModel.songArtist.get(position));
            tvSongDuration.setText(GetSongDuration(DataModel.songPathName.get(position) + MyConstants.FILE_TYPE));
            SetBitmapImage(position, img_circle);
        }
    }

    /**
     * Opens the asset under song/ and prepares a MediaPlayer on it only to read its length in
     * milliseconds, then releases that player; this runs synchronously for every row that is
     * bound.
     */
    public String GetSongDuration(String filename){

        AssetFileDescriptor file = null;

        try{
            file = context.getAssets().openFd("song/" + filename);

        }catch(IOException e){
            Log.i("HATA" , e.toString() + "\n" + filename);
            e.printStackTrace();
        }

        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            mp.prepare();
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // getDuration is read before release. The format below takes 125000 ms as 125 s, and
        // subtracting 2 whole minutes, or 120 s, leaves 5.
        int millis = mp.getDuration();

        mp.release();

        // Seconds are zero-padded, so 125000 ms gives "2:05".
        return String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Decodes the row's image from the image/ assets into a full-size bitmap and sets it on the
     * given view; a missing asset only logs the exception.
     */
    public void SetBitmapImage(int position, CircularImageView img_circle){

        try{
            InputStream imageStream =  context.getAssets().open("image/" + DataModel.songImagePathName.get(position));

            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
            img_circle.setImageBitmap(bitmap);
            imageStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like SetBitmapImage, but targets the mini-player image that MainFragment exposes as a
     * static.
     */
    private void SetPlayerImage(int position) {

        try{
            InputStream imageStream =  context.getAssets().open("image/" + DataModel.songImagePathName.get(position));

            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
            MainFragment.img_circle_player.setImageBitmap(bitmap);

            imageStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
