/*
 * Exercises the base title-bar activity and the utility classes. The first test checks that
 * setContentView places the given layout below the title bar, that the title setters work, and
 * that the process dialog shows and hides. It also checks the enter transitions used when starting
 * and going back, and that AnimatorString.alpha works as an ObjectAnimator property name. The
 * second test checks DateUtils, FlashUtils and BaseParser against fixed inputs.
 */
package com.norvatix.sys.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvatix.sys.AppTestBase;
import com.norvatix.sys.R;
import com.norvatix.sys.model.ResourceEntity;
import com.norvatix.sys.utils.AnimatorString;
import com.norvatix.sys.utils.BaseParser;
import com.norvatix.sys.utils.DateUtils;
import com.norvatix.sys.utils.FlashUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HelpersTest extends AppTestBase {
    @Test
    public void screenHelpersShowTitleDialogAndTransitions() {
        BaseActivityWithTitle activity = Robolectric.buildActivity(BaseActivityWithTitle.class).setup().get();
        activity.setContentView(R.layout.activity_detail);
        View content = activity.findViewById(R.id.gv_detail);
        // The content's BELOW rule points at the title bar, which shows that setContentView places
        // the layout under the shared title bar rather than replacing it.
        assertEquals(R.id.layout_title_bar,
                ((RelativeLayout.LayoutParams) content.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
        activity.setCenterTitleTv(R.string.projects);
        assertEquals("项目列表", activity.mTextView_title_center.getText());
        activity.setRightTitleTv("右", null);
        assertEquals(View.VISIBLE, activity.mTextView_title_right.getVisibility());

        activity.showProcessDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling runs the work the dialog posted to the main looper, after which its image view
        // holds a drawable.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) dialog.findViewById(R.id.viewImage)).getDrawable());
        activity.stopProcessDialog();
        assertFalse(dialog.isShowing());

        activity.startActivityWithTrans();
        // Each helper sets its own enter animation: start_in when starting, back_in when going
        // back.
        assertEquals(R.anim.start_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        activity.onBackPressed();
        assertEquals(R.anim.back_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(activity.isFinishing());

        // setCurrentFraction(1) applies the end value without running the animator, so an alpha of
        // 0.5 shows that the constant names the View's alpha property.
        ObjectAnimator fade = ObjectAnimator.ofFloat(content, AnimatorString.alpha, 0.5f);
        fade.setCurrentFraction(1);
        assertEquals(0.5f, content.getAlpha(), 0.001f);
    }

    @Test
    public void utilitiesGiveTheirValues() {
        long now = System.currentTimeMillis();
        // 90 seconds ago shows as one minute, so minutes are rounded down; 7200 s shows as two
        // hours, and 30 hours shows as yesterday.
        assertEquals("1分钟前", DateUtils.timeLogic(now - 90 * 1000));
        assertEquals("2小时前", DateUtils.timeLogic(now - 7200 * 1000));
        assertEquals("昨天", DateUtils.timeLogic(now - 30 * 3600 * 1000));
        assertEquals("2019-03-05", DateUtils.dateToString("2019-03-05 14:20:00", "yyyy-MM-dd HH:mm:ss"));
        // Text that does not match the pattern gives the fixed unknown-time text instead of
        // throwing.
        assertEquals("未知时间", DateUtils.dateToString("bad", "yyyy-MM-dd"));
        assertEquals(2640, FlashUtils.getFileNum(1));
        ResourceEntity entity = (ResourceEntity) BaseParser.parse("{\"pid\":3,\"img\":\"a/upload_b.jpg\"}", ResourceEntity.class);
        assertEquals("a/upload_b.jpg", entity.getImg());
        // Serializing back to JSON keeps the parsed pid.
        assertTrue(BaseParser.objectToJson(entity).contains("\"pid\":3"));
    }
}
