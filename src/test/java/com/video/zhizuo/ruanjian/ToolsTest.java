/*
 * Runs each video tool screen on real clips made with ffmpeg and checks what it saves with
 * ffprobe, so both programs must be on the host's PATH. Robolectric decodes no media, so video()
 * registers each clip's duration and size with ShadowMediaMetadataRetriever, and prepare() acts
 * out a VideoView finishing its load. A test opens a tool with tool(), moves its range bars or
 * options, and presses save. It then calls saved(), which waits for the preview screen and returns
 * the output path. Each test starts with Flow reset and AdConfig.isVip true, so saves skip the VIP
 * dialog unless a test clears it.
 */
package com.video.zhizuo.ruanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaygoo.widget.RangeSeekBar;
import com.video.zhizuo.ruanjian.activity.ClippingSizeActivity;
import com.video.zhizuo.ruanjian.activity.ClippingTimeActivity;
import com.video.zhizuo.ruanjian.activity.JoinerActivity;
import com.video.zhizuo.ruanjian.activity.PreviewPictureActivity;
import com.video.zhizuo.ruanjian.activity.PreviewVideoActivity;
import com.video.zhizuo.ruanjian.activity.ToGifActivity;
import com.video.zhizuo.ruanjian.activity.VariableSpeedActivity;
import com.video.zhizuo.ruanjian.ad.AdConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void before() {
        Flow.reset();
        AdConfig.isVip = true;
    }


    /** Opens a tool with the intent HomeFragment builds. */
    static <T extends Activity> T tool(Class<T> cls, String... paths) {
        // paths[0] must be given; a call with no paths throws ArrayIndexOutOfBoundsException. The
        // second path is added only when present, as the joiner takes two.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("paramsPath1", paths[0]);
        if (paths.length > 1) {
            intent.putExtra("paramsPath2", paths[1]);
        }
        return Flow.open(cls, intent);
    }

    /**
     * stderr is discarded, so only stdout comes back, trimmed of its final newline. Output is read
     * to its end before waitFor, and any non-zero exit fails the test.
     */
    static String sh(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(0, p.waitFor());
        return out;
    }

    /** A test video made with ffmpeg; its size is also what the host's media framework reports. */
    static String video(File dir, String name, int seconds, int w, int h) throws Exception {
        String path = new File(dir, name).getPath();
        // Makes a test pattern and a sine tone of the same length, encoded as H.264 and AAC. -f
        // mp4 fixes the container, because names such as "clip" have no extension.
        sh("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + w + "x" + h + ":rate=25",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-f", "mp4", path);
        // The metadata is keyed by this path, so a retriever opened on the same file gets these
        // values.
        DataSource source = DataSource.toDataSource(path);
        // Duration is given as millisecond text; 6 seconds gives "6000".
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, seconds + "000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
        return path;
    }

    static double duration(String path) throws Exception {
        // Returns the container duration in seconds as ffprobe prints it. Tests compare it with a
        // 0.3 s tolerance, since the encoded length need not match the requested one exactly.
        return Double.parseDouble(sh("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path));
    }

    static String size(String path) throws Exception {
        // Returns the first video stream's size as "width,height", for example "320,240".
        return sh("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0", path);
    }

    /** What the host does once a VideoView has loaded its file: the player reports duration and size. */
    static void prepare(VideoView view, int ms, int w, int h) throws Exception {
        ShadowVideoView shadow = shadowOf(view);
        shadow.setDuration(ms);
        // Registers the path with the player shadow so prepare() below succeeds; the 0 is the
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shadow.getVideoPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadow.getVideoPath());
        player.prepare();
        // These fields are set by reflection so the player reports w and h as its video size.
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", w);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", h);
        shadow.getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RangeSeekBar range(Activity a, int id) {
        return a.findViewById(id);
    }

    static void tap(View view, float x, float y) {
        // A down and an up at the same point, 10 ms apart, make one tap at (x, y).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; returns null when
     * none matches.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the save to finish, checks the toast, opens the preview and returns the saved file. */
    static String saved(Class<? extends Activity> preview) {
        // Polls until the save has started an activity. Peeking leaves that intent queued for the
        // reads below.
        Flow.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        String path = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("paramsPath");
        // The preview must still be open, not finished straight away.
        assertFalse(Flow.follow(preview).isFinishing());
        assertTrue(new File(path).isFile());
        return path;
    }

    @Test
    public void speedChangeSavesFasterVideo() throws Exception {
        VariableSpeedActivity a = tool(VariableSpeedActivity.class, video(tmp.newFolder("com.app.clips"), "clip", 6, 320, 240));
        View wheel = a.findViewById(R.id.wheel_view_speed);
        // Taps 64 dp right of the wheel's centre, converted to pixels by the screen density. The
        // 6-second clip must come out near 3 seconds, that is, twice as fast.
        tap(wheel, wheel.getWidth() / 2f + 64 * a.getResources().getDisplayMetrics().density, wheel.getHeight() / 2f);
        a.findViewById(R.id.saveButton).performClick();
        String out = saved(PreviewVideoActivity.class);
        assertTrue(out.startsWith(App.getContext().getMoviesPath() + "/"));
        assertEquals(3.0, duration(out), 0.3);
    }

    @Test
    public void joinTrimsBothAndJoins() throws Exception {
        // Clip a is 6 s at 320x240; clip b is 4 s at 240x320.
        JoinerActivity a = tool(JoinerActivity.class, video(tmp.getRoot(), "a.mp4", 6, 320, 240), video(tmp.getRoot(), "b.mp4", 4, 240, 320));
        prepare(a.findViewById(R.id.video_view1), 6000, 320, 240);
        prepare(a.findViewById(R.id.video_view2), 4000, 240, 320);
        // Keeps 1 to 4 s of a (3 s) and 0 to 2 s of b (2 s), so the joined file should be 5 s
        // long. The expected size, 240,320, is clip b's.
        range(a, R.id.sb_range_time1).setProgress(1000, 4000);
        range(a, R.id.sb_range_time2).setProgress(0, 2000);
        a.findViewById(R.id.qmui_topbar_iv_save).performClick();
        String out = saved(PreviewVideoActivity.class);
        assertEquals(5.0, duration(out), 0.3);
        assertEquals("240,320", size(out));
    }

    /** Saving here goes through the VIP dialog's watch-ad button and the full-screen ad's close. */
    @Test
    public void toGifAfterWatchingAd() throws Exception {
        // Cleared so that saving shows the VIP dialog instead of saving at once.
        AdConfig.isVip = false;
        ToGifActivity a = tool(ToGifActivity.class, video(tmp.getRoot(), "a.mp4", 6, 320, 240));
        prepare(a.findViewById(R.id.videoView), 6000, 320, 240);
        range(a, R.id.sbRangeTime).setProgress(1000, 3000);
        // The range 1000 to 3000 ms leaves 2 s, shown as 00:02.
        assertEquals("调整后时长：00:02", ((TextView) a.findViewById(R.id.tvClippingTime)).getText().toString());
        a.findViewById(R.id.saveButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.showAd).performClick();
        // Runs the posted work that brings up the ad. Its dialog is then the latest one and is
        // closed through its 关闭 text.
        shadowOf(Looper.getMainLooper()).idle();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关闭").performClick();
        String out = saved(PreviewPictureActivity.class);
        // A GIF is saved under the pictures folder, not the movies one.
        assertTrue(out.startsWith(App.getContext().getPicturesPath() + "/") && out.endsWith(".gif"));
        assertEquals(2.0, duration(out), 0.3);
        assertEquals("320,240", size(out));
    }

    @Test
    public void sizeCropToSquare() throws Exception {
        ClippingSizeActivity a = tool(ClippingSizeActivity.class, video(tmp.newFolder("com.app.clips"), "clip", 3, 320, 240));
        prepare(a.findViewById(R.id.videoView), 3000, 320, 240);
        // The fourth size option is expected to crop to a square: equal sides, more than 100
        // pixels and no more than the 240-pixel source height.
        a.findViewById(R.id.rb_clipping_size4).performClick();
        a.findViewById(R.id.confirmButton).performClick();
        String[] wh = size(saved(PreviewVideoActivity.class)).split(",");
        assertEquals(wh[0], wh[1]);
        assertTrue(Integer.parseInt(wh[0]) > 100 && Integer.parseInt(wh[0]) <= 240);
    }

    @Test
    public void timeCropTrims() throws Exception {
        ClippingTimeActivity a = tool(ClippingTimeActivity.class, video(tmp.newFolder("com.app.clips"), "clip", 6, 320, 240));
        prepare(a.findViewById(R.id.videoView), 6000, 320, 240);
        // Keeps 1 to 4 s of the 6-second clip, so the output should be about 3 s long.
        range(a, R.id.sbRangeTime).setProgress(1000, 4000);
        a.findViewById(R.id.saveButton).performClick();
        assertEquals(3.0, duration(saved(PreviewVideoActivity.class)), 0.3);
    }

    /**
     * Each tool must refuse an input it cannot save and show its toast. The first two tools share
     * one 3-second clip.
     */
    @Test
    public void toolsRefuseWhatTheyCannotSave() throws Exception {
        String in = video(tmp.getRoot(), "a.mp4", 3, 320, 240);
        // Speed is left at its starting value, so there is nothing to save.
        tool(VariableSpeedActivity.class, in).findViewById(R.id.saveButton).performClick();
        assertEquals("没有变速，无需保存！", ShadowToast.getTextOfLatestToast());

        ClippingTimeActivity t = tool(ClippingTimeActivity.class, in);
        // Saving before the player is prepared gives the crop error.
        t.findViewById(R.id.saveButton).performClick();
        assertEquals("裁剪错误！", ShadowToast.getTextOfLatestToast());
        prepare(t.findViewById(R.id.videoView), 3000, 320, 240);
        // After prepare, the untouched range covers the whole clip, so there is nothing to trim.
        t.findViewById(R.id.saveButton).performClick();
        assertEquals("没有裁剪，无需保存！", ShadowToast.getTextOfLatestToast());

        // gone.mp4 is never created, so the joiner rejects it on opening and finishes.
        Activity gone = tool(JoinerActivity.class, in, tmp.getRoot() + "/gone.mp4");
        assertEquals("视频错误或不存在！", ShadowToast.getTextOfLatestToast());
        assertTrue(gone.isFinishing());

        File bad = tmp.newFile("bad.mp4");
        Files.writeString(bad.toPath(), "not a video");
        ToGifActivity f = tool(ToGifActivity.class, bad.getPath());
        // The faked prepare lets the text file pass as a 3-second video, so failure only comes
        // from the background processing. The test therefore waits for that toast.
        prepare(f.findViewById(R.id.videoView), 3000, 320, 240);
        f.findViewById(R.id.saveButton).performClick();
        Flow.until(() -> "处理失败，可能格式不支持或已处理过！".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the screen stays open and no preview is started.
        assertFalse(f.isFinishing());
        assertNull(Flow.started());
    }
}
