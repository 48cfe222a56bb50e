/*
 * Inflates the score dialog layout at xxhdpi and checks the five-box ScoreView. The test checks
 * the box count, the labels, the text color, and a text size that stays 28 pixels although the
 * density is 3x. It then taps two boxes and checks that the listener gets 1-based scores and that
 * only the boxes up to the last tap are filled.
 */
package com.gardedex.sdk.view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.gardedex.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ScoreViewTest {
    @Test
    public void attributesSetTheBoxesAndATapFillsUpToIt() {
        ScoreView view = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.questionsdk_score_dialog, null)
                .findViewById(R.id.questionsdk_score_view_5);
        assertEquals(5, view.getChildCount());
        assertEquals("5", ((TextView) view.getChildAt(4)).getText().toString());
        assertEquals(0xFF202124, ((TextView) view.getChildAt(4)).getCurrentTextColor());
        // Sizes are pixels, whatever the density.
        assertEquals(28f, ((TextView) view.getChildAt(4)).getTextSize(), 0f);

        List<Integer> scores = new ArrayList<>();
        view.setSelectedScoreListener(scores::add);
        view.getChildAt(3).performClick();
        view.getChildAt(1).performClick();
        // Child index 3 gives 4 and index 1 gives 2, so scores are the index plus one.
        assertEquals(Arrays.asList(4, 2), scores);
        for (int i = 0; i < 5; i++) {
            int color = ((ColorDrawable) view.getChildAt(i).getBackground()).getColor();
            // After the tap on 2, boxes 0 and 1 carry the filled color and boxes 2 to 4 carry the
            // other.
            assertEquals(i < 2 ? 0xFF2378FF : 0xFFDCDEE5, color);
        }
    }
}
