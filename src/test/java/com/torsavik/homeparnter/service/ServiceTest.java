/*
 * Drives the service centre screen under Robolectric and checks three of the screens its entries
 * open: feedback, lost goods and online chat. Each test builds a fresh ServiceMainActivity through
 * fromServiceCentre, taps one entry and takes the screen that entry starts, so no screen state
 * passes between tests. The feedback test then looks in SettingApi.FEEDBACKS for what was stored.
 * rowsWith counts only list rows that hold a given view, which keeps header and footer rows out of
 * the chat count.
 */
package com.torsavik.homeparnter.service;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavik.homeparnter.AppTestCase;
import com.torsavik.homeparnter.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import backend.SettingApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServiceTest extends AppTestCase {

    /**
     * The type of the caller's variable fixes T, and nothing here checks that the entry really
     * starts a screen of that type.
     */
    private static <T extends Activity> T fromServiceCentre(int entry) {
        // setup() takes the activity through create, start and resume, so the entry views exist
        // and can be clicked.
        ServiceMainActivity service = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
        service.findViewById(entry).performClick();
        return open(nextStarted(service));
    }

    @Test
    public void feedbackIsSentAndStored() {
        String userId = signIn(newPhone());
        FeedBackActivity feedback = fromServiceCentre(R.id.advice);
        feedback.findViewById(R.id.feedback_commit).performClick();
        // Empty content is turned away before anything is sent, which is why the toast is checked
        // right after the click with no wait.
        assertEquals("请输入反馈内容", toast());

        // Adding the user id makes the content unique, so the lookup below finds this test's row
        // even if earlier tests left rows in FEEDBACKS.
        String content = "希望增加夜间出行提醒 " + userId;
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText(content);
        ((EditText) feedback.findViewById(R.id.feedback_connect)).setText("13800002222");
        feedback.findViewById(R.id.feedback_commit).performClick();
        // Here the success toast is awaited rather than asserted at once, unlike the empty-content
        // refusal above.
        waitUntil(() -> "提交成功，我们会及时处理".equals(toast()));
        // A successful submit empties the content field.
        assertEquals("", ((EditText) feedback.findViewById(R.id.feedback_text)).getText().toString());
        // findFirst().get() throws if no stored row has this content, so the test also fails when
        // nothing was stored.
        Map<String, String> stored = SettingApi.FEEDBACKS.stream()
                .filter(row -> content.equals(row.get("fbContent"))).findFirst().get();
        // The stored row is tied to the signed-in user, and the typed contact is kept under
        // fbContact.
        assertEquals(userId, stored.get("userId"));
        assertEquals("13800002222", stored.get("fbContact"));
    }

    /** The rows of a list that hold the view, as laid out on screen. */
    private static int rowsWith(ViewGroup list, int id) {
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each direct child counts once if the view is anywhere in its subtree, since
            // findViewById also searches the child's descendants.
            rows += list.getChildAt(i).findViewById(id) != null ? 1 : 0;
        }
        return rows;
    }

    @Test
    public void lostGoodsSwitchesBetweenItsTwoTabs() {
        LostMainActivity lost = fromServiceCentre(R.id.lost_goods);
        // The screen opens on its add tab, with the add underline visible.
        assertTrue(lost.getFragmentManager().findFragmentById(R.id.content) instanceof LostAddFragment);
        assertEquals(View.VISIBLE, lost.findViewById(R.id.add_line).getVisibility());

        lost.findViewById(R.id.list_textview).performClick();
        // The fragment swap is awaited rather than asserted at once.
        waitUntil(() -> lost.getFragmentManager().findFragmentById(R.id.content) instanceof LostListFragment);
        assertEquals(View.GONE, lost.findViewById(R.id.add_line).getVisibility());
        assertEquals(View.VISIBLE, lost.findViewById(R.id.list_line).getVisibility());
        // The selected tab's label takes the theme colour.
        assertEquals(lost.getResources().getColor(R.color.THEME_COLOR),
                ((TextView) lost.findViewById(R.id.list_textview)).getCurrentTextColor());
        ViewGroup list = lost.findViewById(R.id.lrecycleview);
        waitUntil(() -> list.getChildCount() == 5);   // header, three rows, footer

        lost.findViewById(R.id.add_textview).performClick();
        waitUntil(() -> lost.getFragmentManager().findFragmentById(R.id.content) instanceof LostAddFragment);
        assertEquals(View.GONE, lost.findViewById(R.id.list_line).getVisibility());
    }

    @Test
    public void onlineServiceShowsItsChat() {
        ServiceOnlineActivity online = fromServiceCentre(R.id.service_online);
        assertEquals("在线客服", ((TextView) online.findViewById(R.id.title_back)).getText().toString());
        ViewGroup chat = online.findViewById(R.id.common_lrecycleview);
        // Only rows that hold chat_text are counted, so five means five messages, whatever other
        // rows the list adds.
        waitUntil(() -> rowsWith(chat, R.id.chat_text) == 5);
        // the first row is the other side's (picture first), the next one the user's
        assertTrue(((ViewGroup) chat.getChildAt(1)).getChildAt(0) instanceof ImageView);
        assertTrue(((ViewGroup) chat.getChildAt(2)).getChildAt(0) instanceof TextView);
    }
}
