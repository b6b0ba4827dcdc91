/*
 * Tests the home page of the main screen. Tapping a tool label opens the media picker; feeding
 * back the picker's result then opens the matching tool screen with the picked paths. For users
 * who are not VIP, a dialog offers an ad or a purchase first, and the start button sends users to
 * register or buy. The helpers tap and find locate views by exact visible text. pick checks the
 * picker request and answers it the way the picker would.
 */
package com.video.zhizuo.ruanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.zhizuo.ruanjian.activity.ClippingSizeActivity;
import com.video.zhizuo.ruanjian.activity.ClippingTimeActivity;
import com.video.zhizuo.ruanjian.activity.JoinerActivity;
import com.video.zhizuo.ruanjian.activity.MainActivity;
import com.video.zhizuo.ruanjian.activity.MyVideoActivity;
import com.video.zhizuo.ruanjian.activity.PickerMediaActivity;
import com.video.zhizuo.ruanjian.activity.ToGifActivity;
import com.video.zhizuo.ruanjian.activity.VariableSpeedActivity;
import com.video.zhizuo.ruanjian.ad.AdConfig;
import com.video.zhizuo.ruanjian.entity.MediaModel;
import com.video.zhizuo.ruanjian.loginAndVip.model.User;
import com.video.zhizuo.ruanjian.loginAndVip.ui.RegisterActivity;
import com.video.zhizuo.ruanjian.loginAndVip.ui.VipActivity;
import com.video.zhizuo.ruanjian.util.UserManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class HomeTest {
    /**
     * Order matters: index i is paired with the i-th tool activity in toolsOpenWithPickedVideos,
     * and index 1 is the one that asks for two videos.
     */
    private static final String[] TOOLS = {"视频变速", "视频拼接", "视频转GIF", "视频尺寸裁剪", "视频时长裁剪"};

    /** Ad state back to a fresh non-VIP start; screens of earlier tests stop hearing ad events. */
    @Before
    public void before() {
        Flow.reset();
    }


    /**
     * Runs every task already due on the main looper without moving its clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view showing the text, or its nearest clickable parent. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // The label itself is often not clickable, so this climbs to the first ancestor that has a
        // click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling lets work posted by the click, such as showing a dialog or starting an activity,
        // happen before the caller asserts.
        idle();
    }

    /**
     * Pre-order depth-first search. The first view whose text equals the string exactly wins, and
     * null comes back when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void startedIs(Class<?> cls) {
        // This takes the intent off the started-activity queue, so each call checks a different
        // start.
        Intent intent = Flow.started();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** The picker is open: answer as it does with picked videos; the tool opens with their paths. */
    static void pick(Activity host, int count, Class<?> tool) {
        Intent picker = Flow.started();
        assertNotNull("no picker", picker);
        assertEquals(PickerMediaActivity.class.getName(), picker.getComponent().getClassName());
        // The picker must be asked for exactly as many videos as are answered here.
        assertEquals(count, picker.getIntExtra("max", 0));
        ArrayList<MediaModel> list = new ArrayList<>();
        // For count 2 this builds /v1.mp4 and /v2.mp4. The tool is then expected to get them as
        // paramsPath1 and paramsPath2. For count 1, paramsPath2 must be absent.
        for (int i = 1; i <= count; i++) {
            list.add(new MediaModel("/v" + i + ".mp4", "v" + i, 6000, 1000, "video/mp4"));
        }
        // Delivers the result to the host's onActivityResult, which is what starts the tool
        // screen.
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("pickerMedia", list));
        Intent open = Flow.started();
        assertEquals(tool.getName(), open.getComponent().getClassName());
        assertEquals("/v1.mp4", open.getStringExtra("paramsPath1"));
        assertEquals(count == 2 ? "/v2.mp4" : null, open.getStringExtra("paramsPath2"));
    }

    @Test
    public void toolsOpenWithPickedVideos() {
        // A saved VIP user lets every tool open the picker straight away, with no dialog.
        User vip = new User();
        vip.setIsVip(1);
        UserManager.getInstance().saveUser(vip);
        MainActivity main = Flow.open(MainActivity.class);
        idle();
        View pager = main.findViewById(R.id.pager);
        Class<?>[] tools = {VariableSpeedActivity.class, JoinerActivity.class, ToGifActivity.class,
                ClippingSizeActivity.class, ClippingTimeActivity.class};
        for (int i = 0; i < tools.length; i++) {
            tap(pager, TOOLS[i]);
            pick(main, i == 1 ? 2 : 1, tools[i]);
        }
        // The start button's label sits in the same pager. The start button opens the picker for
        // the speed tool.
        assertTrue(Flow.texts(pager).contains("开始剪辑"));
        main.findViewById(R.id.btn_start).performClick();
        pick(main, 1, VariableSpeedActivity.class);
        main.findViewById(R.id.btn_my_video).performClick();
        startedIs(MyVideoActivity.class);
    }

    @Test
    public void watchAdThenToolOpens() {
        // No user and no VIP flag, so a tool tap shows the dialog and starts nothing yet.
        MainActivity main = Flow.open(MainActivity.class);
        idle();
        View pager = main.findViewById(R.id.pager);
        tap(pager, TOOLS[4]);
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip.isShowing());
        assertNull(Flow.started());
        // Choosing the ad closes that dialog and shows an ad dialog. The picker only opens once
        // the ad is closed.
        vip.findViewById(R.id.showAd).performClick();
        idle();
        assertFalse(vip.isShowing());
        Dialog ad = ShadowDialog.getLatestDialog();
        View screen = ad.getWindow().getDecorView();
        assertTrue(Flow.texts(screen).contains("广告"));
        assertNull(Flow.started());
        tap(screen, "关闭");
        assertFalse(ad.isShowing());
        pick(main, 1, ClippingTimeActivity.class);

        tap(pager, TOOLS[2]);
        // After an ad has been watched, a second tool opens the picker without any new dialog; the
        // latest dialog is still the closed ad.
        assertEquals(ad, ShadowDialog.getLatestDialog());
        pick(main, 1, ToGifActivity.class);
    }

    @Test
    public void gateRules() {
        // The VIP flag alone is not enough for the start button. With no user it goes to
        // registration, with isBuy set.
        AdConfig.isVip = true;
        MainActivity main = Flow.open(MainActivity.class);
        idle();
        View pager = main.findViewById(R.id.pager);
        View start = main.findViewById(R.id.btn_start);
        start.performClick();
        Intent register = Flow.started();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("isBuy", false));
        User user = new User();
        // A user who is logged in but not VIP is sent to the VIP screen by the start button. A
        // tool tap still opens the picker here while AdConfig.isVip is true.
        UserManager.getInstance().saveUser(user);
        start.performClick();
        startedIs(VipActivity.class);
        tap(pager, TOOLS[3]);
        pick(main, 1, ClippingSizeActivity.class);
        // With the saved user's flag now set, the start button opens the picker.
        user.setIsVip(1);
        start.performClick();
        pick(main, 1, VariableSpeedActivity.class);

        // With both flags off, a tool dialog offers the ad. Closing the dialog starts nothing.
        AdConfig.isVip = false;
        user.setIsVip(0);
        tap(pager, TOOLS[1]);
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.showAd).getVisibility());
        vip.findViewById(R.id.close).performClick();
        assertFalse(vip.isShowing());
        assertNull(Flow.started());
        // The start button's dialog hides the ad option. Its buy button leads to the VIP screen
        // while logged in, and to registration with isBuy after logout.
        start.performClick();
        vip = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, vip.findViewById(R.id.showAd).getVisibility());
        vip.findViewById(R.id.buy).performClick();
        startedIs(VipActivity.class);
        UserManager.getInstance().logout();
        tap(pager, TOOLS[1]);
        ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
        register = Flow.started();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("isBuy", false));
    }
}
