/*
 * Checks that one tap on a colour in the picker closes it with RESULT_OK and returns that colour.
 * The colour comes back on the same intent that started the picker, so extras set by the caller
 * survive.
 */
package com.zalnevex.android.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorActivityTest {
    @Test
    public void tapReturnsTheButtonsColourOnTheCallersIntent() {
        Intent started = new Intent().putExtra("caller", "kept");
        ColorActivity activity = Robolectric.buildActivity(ColorActivity.class, started).setup().get();

        activity.findViewById(R.id.color_picker_blue).performClick();

        // The single click is enough to finish the picker, with no confirm step.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Color.BLUE, result.getIntExtra(ColorActivity.PICKED_COLOR, 0));
        assertEquals("kept", result.getStringExtra("caller"));
    }
}
