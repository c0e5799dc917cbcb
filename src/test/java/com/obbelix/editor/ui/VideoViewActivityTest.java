/*
 * Starts the video screen with a videoPath extra and checks three things: its VideoView gets
 * exactly that path, playback is already running after setup, and the back button finishes the
 * screen.
 */
package com.obbelix.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.obbelix.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    @Test
    public void playsThePathAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("videoPath", "/sdcard/clip.mp4");
        VideoViewActivity screen = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        VideoView video = screen.findViewById(R.id.video);
        assertEquals("/sdcard/clip.mp4", shadowOf(video).getVideoPath());
        // Playback starts during setup, with no user action.
        assertTrue(video.isPlaying());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }
}
