/*
 * Tests the media screens. My videos asks for storage permission, shows an empty view with a
 * settings link when it is denied, and lists files once it is granted. The picker reads the media
 * store, enforces minimum and maximum picks, and returns the chosen items in click order. The
 * video and picture previews show their files and finish at once on a missing path. Permission is
 * granted on the application, and screens are paused and resumed so they check it again.
 */
package com.video.zhizuo.ruanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.zhizuo.ruanjian.activity.MyVideoActivity;
import com.video.zhizuo.ruanjian.activity.PickerMediaActivity;
import com.video.zhizuo.ruanjian.activity.PreviewPictureActivity;
import com.video.zhizuo.ruanjian.activity.PreviewVideoActivity;
import com.video.zhizuo.ruanjian.ad.AdConfig;
import com.video.zhizuo.ruanjian.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Fresh folder per test, used for the preview files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void before() {
        Flow.reset();
        AdConfig.isVip = true;
    }

    /**
     * Preview screens read the file to show from the paramsPath extra.
     */
    static <T extends Activity> T open(Class<T> cls, String path) {
        return Flow.open(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("paramsPath", path));
    }

    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Assumes the latest popup's content view is a TextView carrying the tip.
     */
    static String tip() {
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) tip.getContentView()).getText().toString();
    }

    /**
     * The index is among the list's laid-out children. Idling lets the click's posted work run.
     */
    static void pick(RecyclerView list, int index) {
        list.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myVideosAskForStorageThenListAndOpen() throws Exception {
        File dir = new File(App.getContext().getMoviesPath());
        // The folder holds one video and one text file. The list must end with exactly one item,
        // so only the video is listed.
        dir.mkdirs();
        String video = ToolsTest.video(dir, "video_1.mp4", 3, 320, 240);
        new File(dir, "note.txt").createNewFile();
        ActivityController<MyVideoActivity> c = Robolectric.buildActivity(MyVideoActivity.class).setup();
        MyVideoActivity a = c.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Both entries are denied, which leads to the empty view with the message and the settings
        // link.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        View empty = a.findViewById(R.id.emptyView);
        assertTrue(Flow.texts(empty).contains("未授予访问存储权限，无法查看我的视频"));
        ToolsTest.withText(empty, "去授权").performClick();
        // The link opens this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Flow.started().getAction());

        grant();
        // Pausing and resuming after the grant makes the screen check permission again and load
        // the list. The loading answers from another thread, hence Flow.until.
        c.pause().resume();
        RecyclerView list = a.findViewById(R.id.recyclerMyVideo);
        Flow.until(() -> list.getChildCount() == 1);
        assertFalse(empty.isShown());
        // The item's first text is the clip length, 3 s shown as 00:03.
        assertEquals("00:03", Flow.texts(list).get(0));
        list.getChildAt(0).performClick();
        VideoView player = Flow.follow(PreviewVideoActivity.class).findViewById(R.id.videoView);
        // The preview plays exactly the listed file's path.
        assertEquals(video, shadowOf(player).getVideoPath());
    }

    @Test
    public void pickerReturnsChosenMediaWithinLimits() {
        // Any media store query gets three rows whose path is /sdcard/ plus the URI's second path
        // segment and the row index. The audio collection URI external/audio/media gives
        // /sdcard/audio0 to audio2.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                String kind = uri.getPathSegments().get(1);
                for (int i = 0; i < 3; i++) {
                    cursor.newRow().add(MediaStore.MediaColumns.DATA, "/sdcard/" + kind + i).add(MediaStore.MediaColumns.DISPLAY_NAME, kind + i)
                            .add(MediaStore.MediaColumns.SIZE, 1).add(MediaStore.MediaColumns.MIME_TYPE, kind + "/x").add("duration", 3000);
                }
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerMediaActivity.class)
                .putExtra("type", 3).putExtra("max", 2).putExtra("min", 2);
        ActivityController<PickerMediaActivity> audio = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup();
        grant();
        // Permission is granted only after setup, so pause and resume make the screen query again.
        audio.pause().resume();
        RecyclerView audios = audio.get().findViewById(R.id.recyclerPickerMedia);
        Flow.until(() -> audios.getChildCount() == 3);
        assertEquals("audio0", Flow.texts(audios).get(0));

        // The same intent now asks for videos, with the same limits.
        intent.putExtra("type", 2);
        PickerMediaActivity a = Flow.open(PickerMediaActivity.class, intent);
        RecyclerView list = a.findViewById(R.id.recyclerPickerMedia);
        Flow.until(() -> list.getChildCount() == 3);
        View ok = a.findViewById(R.id.top_bar_right_text);
        // With nothing picked, OK shows a tip instead of finishing. With one pick it shows the
        // minimum tip.
        ok.performClick();
        assertEquals("请选择视频", tip());
        pick(list, 1);
        ok.performClick();
        assertEquals("最少2个视频", tip());
        pick(list, 0);
        // A third pick is refused with a toast and leaves the selection at items 1 and 0.
        pick(list, 2);
        assertEquals("最多只能选择2个", ShadowToast.getTextOfLatestToast());
        ok.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ArrayList<MediaModel> picked = shadowOf(a).getResultIntent().getParcelableArrayListExtra("pickerMedia");
        assertEquals("/sdcard/video1", picked.get(0).getPath());
        // The result keeps click order: item 1 first, then item 0.
        assertEquals("/sdcard/video0", picked.get(1).getPath());
        assertEquals(2, picked.size());

    }

    @Test
    public void previewsShowFilesAndCloseOnMissingOnes() throws Exception {
        String video = ToolsTest.video(tmp.getRoot(), "a.mp4", 3, 320, 240);
        PreviewVideoActivity v = open(PreviewVideoActivity.class, video);
        // ToolsTest.prepare is given a 3000 ms duration, which the end label shows as 00:03.
        ToolsTest.prepare(v.findViewById(R.id.videoView), 3000, 320, 240);
        assertEquals("00:03", ((TextView) v.findViewById(R.id.tvTimeEnd)).getText().toString());
        SeekBar bar = v.findViewById(R.id.sbVideoProgress);
        // A tap three quarters along the bar moves both the bar and the player to the same
        // position. The start label is built as "00:0" plus whole seconds, which fits positions
        // under 10 s. For example, 2250 ms gives 00:02.
        ToolsTest.tap(bar, bar.getWidth() * 3 / 4f, bar.getHeight() / 2f);
        assertTrue(bar.getProgress() > 1000);
        assertEquals(bar.getProgress(), ((VideoView) v.findViewById(R.id.videoView)).getCurrentPosition());
        assertEquals("00:0" + bar.getProgress() / 1000, ((TextView) v.findViewById(R.id.tvTimeStart)).getText().toString());

        String picture = new File(tmp.getRoot(), "p.png").getPath();
        // ffmpeg's lavfi test source writes one 64x64 frame to the PNG path.
        ToolsTest.sh("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=64x64", "-frames:v", "1", picture);
        assertFalse(open(PreviewPictureActivity.class, picture).isFinishing());

        // A path that does not exist makes each preview finish during setup and toast its error
        // text.
        assertTrue(open(PreviewVideoActivity.class, video + ".gone").isFinishing());
        assertEquals("视频错误或不存在！", ShadowToast.getTextOfLatestToast());
        assertTrue(open(PreviewPictureActivity.class, picture + ".gone").isFinishing());
        assertEquals("图片错误或不存在！", ShadowToast.getTextOfLatestToast());
    }
}
