/*
 * Runs the translator's bottom overscroll on a plain LinearLayout of seven empty children and
 * reads back the translations it sets.
 */
package no.velmetia.overscroll.overscrolltranslator;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OffsetChildrenAlotTranslatorTest {

    @Test
    public void bottomOverscrollSpreadsTheLastFiveChildren() {
        LinearLayout list = new LinearLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 7; i++) {
            list.addView(new View(list.getContext()));
        }
        new OffsetChildrenAlotTranslator().translatBottom(-40, list);

        List<Float> offsets = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            offsets.add(list.getChildAt(i).getTranslationY());
        }
        assertEquals(-40f, list.getTranslationY(), 0f);
        // The list moves up 40 while the children from index 2 move down 40, 30, 20 and 10. Index
        // 2 therefore stays put on screen (-40 + 40 = 0), and each later child rises 10 more;
        // indexes 0, 1 and 6 get 0.
        assertEquals("[0.0, 0.0, 40.0, 30.0, 20.0, 10.0, 0.0]", offsets.toString());
    }
}
