/*
 * Robolectric tests for VerifyActivity, a multiplication quiz opened with kind 1 and place
 * "login". The tests read its question, choices and attempts fields, tap answer tiles through
 * generated view ids, and let 300 ms pass on the main looper for the delayed step after each
 * answer. Events are read back from the Android log, where AiolosAnalytics writes them under its
 * tag. Digit images are checked by the mipmap resource their drawable came from.
 */
package com.jalnoren.plugin.googleverify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.jalnoren.plugin.googleverify.R;
import com.jalnoren.plugin.googleverify.events.EventIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {
    private VerifyActivity activity;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class)
                .putExtra("kind", 1)
                .putExtra("place", "login");
        activity = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
    }

    @Test
    public void rightAnswerFinishesWithResultOne() {
        assertTrue(events().contains(EventIds.openEvent));
        // The right answer is the product of the two question numbers, found among the six choices
        // by its value.
        int right = activity.question[0] * activity.question[1];
        tap(indexOf(right));

        // A tap first shows the answer as two digit images, for example 7*8=56 gives number_5 then
        // number_6. The activity finishes only after the pause.
        assertEquals(View.VISIBLE, view(R.id.user_result1).getVisibility());
        assertDigit(right / 10, view(R.id.user_result1));
        assertDigit(right % 10, view(R.id.user_result2));
        assertFalse(activity.isFinishing());
        pause();
        assertTrue(events().contains(EventIds.resultEvent + " 正确"));
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thirdWrongAnswerCancelsAndTapsInThePauseAreIgnored() {
        // The second tap comes before the pause and is ignored, so only one wrong answer is
        // logged. The third tap leaves two wrong answers and the quiz still open, and the fourth
        // makes three and cancels.
        tap(wrongIndex());
        tap(wrongIndex());
        pause();
        assertEquals(1, wrongCount());
        tap(wrongIndex());
        pause();
        assertFalse(activity.isFinishing());
        tap(wrongIndex());
        pause();
        assertEquals(3, wrongCount());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeCancels() {
        activity.findViewById(R.id.close).performClick();
        assertTrue(events().contains(EventIds.closeEvent));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roundsDrawEachTablePairOnceWithMatchingChoicesAndImages() {
        // Lowered so that the 28 wrong taps below never end the quiz, as three did in the test
        // above.
        activity.attempts = -100;
        Set<Integer> pairs = new HashSet<>();
        // The seven values 3..9 give 7*8/2 = 28 unordered pairs. The key min*10+max maps both 4*7
        // and 7*4 to 47, so any repeat makes add fail.
        for (int round = 0; round < 28; round++) {
            int x = activity.question[0];
            int y = activity.question[1];
            assertTrue(x >= 3 && x <= 9 && y >= 3 && y <= 9);
            assertTrue("repeated " + x + "*" + y, pairs.add(Math.min(x, y) * 10 + Math.max(x, y)));
            assertDigit(x, view(R.id.question_number1));
            assertDigit(y, view(R.id.question_number2));

            Set<Integer> distinct = new HashSet<>();
            for (int i = 0; i < 6; i++) {
                int choice = activity.choices[i];
                distinct.add(choice);
                // Each choice is shown as tens and units, so a one-digit choice such as 3+4=7
                // appears as number_0 and number_7.
                assertDigit(choice / 10, view(id("result" + (i + 1) + "_number1")));
                assertDigit(choice % 10, view(id("result" + (i + 1) + "_number2")));
            }
            assertEquals(6, distinct.size());
            // The choices must be six distinct values that include both the product and the sum of
            // the pair.
            assertTrue(distinct.contains(x * y) && distinct.contains(x + y));
            tap(wrongIndex());
            pause();
        }
        assertEquals(28, pairs.size());
    }

    private List<String> events() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AiolosAnalytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private int wrongCount() {
        int count = 0;
        for (String event : events()) {
            // Only results with the wrong suffix are counted; a right answer logs the same id with
            // the correct suffix.
            if (event.equals(EventIds.resultEvent + " 错误")) {
                count++;
            }
        }
        return count;
    }

    private int indexOf(int value) {
        for (int i = 0; i < 6; i++) {
            if (activity.choices[i] == value) {
                return i;
            }
        }
        throw new AssertionError("no choice " + value);
    }

    private int wrongIndex() {
        // Takes the slot after the right one, wrapping from 5 back to 0. Because the choices are
        // distinct, this slot always holds a wrong value.
        return (indexOf(activity.question[0] * activity.question[1]) + 1) % 6;
    }

    private void tap(int index) {
        activity.findViewById(id("result" + (index + 1) + "_layout")).performClick();
    }

    private void pause() {
        // Moves the main looper's clock forward 300 ms, which runs the delayed work that follows
        // each answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private ImageView view(int id) {
        return activity.findViewById(id);
    }

    private void assertDigit(int digit, ImageView image) {
        int expected = activity.getResources().getIdentifier("number_" + digit, "mipmap", activity.getPackageName());
        // Compares resource ids rather than pixels, because the shadow drawable remembers which
        // resource it was created from.
        assertEquals(expected, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
