/*
 * Plays the video whose address comes in the file_name extra. The address is parsed into a Uri, a
 * MediaController gives the user play, pause and seek controls, and playback is asked for straight
 * away.
 */
package garvidor.companyapp.training.Base_Partion;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import garvidor.companyapp.training.R;

//plays the video at file_name (its URL when type is "online") with playback controls
public class Act_VideoPlayer extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_player);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("file_name")));
        // The request is made at once; VideoView starts playing as soon as the source is prepared.
        videoView.start();
    }
}
