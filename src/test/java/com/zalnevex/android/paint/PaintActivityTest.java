/*
 * Runs the paint screen under Robolectric with native graphics, so the tests can read real drawn
 * pixels. Each test starts the screen as the launcher would, drives it with synthetic touches and
 * menu clicks, and renders the view into a bitmap to check colours. Results from other screens are
 * handed back by hand through receiveResult, using the intent the activity asked to start. The
 * tests expect black as the default brush colour and white as the default background.
 */
package com.zalnevex.android.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.zalnevex.android.paint.view.PaintView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does. */
    private PaintActivity start() {
        // The launcher's intent is the one save later returns as the result, so tests run on it as
        // in real use.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(PaintActivity.class, launch).setup().get();
    }

    private static View canvasOf(Activity activity) {
        // This returns the content frame that holds the PaintView, so drawing it also draws the
        // canvas.
        return activity.findViewById(android.R.id.content);
    }

    /** A finger stroke: down, a move at (x0, y), a move at (x1, y), up. */
    private static void stroke(View view, float x0, float x1, float y) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {x0, x0, x1, x1};
        for (int i = 0; i < actions.length; i++) {
            // The event time rises by one for each event, and downTime is 0 for all of them.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], xs[i], y, 0));
        }
    }

    /** The view as drawn. */
    private static Bitmap shot(View view) {
        // The shot is as large as the view, so its pixel coordinates match touch coordinates.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawPaintsTheSegmentInTheForegroundColour() {
        PaintActivity activity = start();
        View view = canvasOf(activity);
        // The stroke runs horizontally at y = 50 from x = 20 to x = 100.
        stroke(view, 20, 100, 50);

        Bitmap drawn = shot(view);
        assertEquals(Color.BLACK, drawn.getPixel(60, 50));
        // Four pixels off the stroke's centre line is still black, so the brush is wider than a
        // single line.
        assertEquals(Color.BLACK, drawn.getPixel(60, 54));
        assertEquals(Color.WHITE, drawn.getPixel(60, 80));
        // x = 150 lies past the end of the stroke, so it stays white.
        assertEquals(Color.WHITE, drawn.getPixel(150, 50));
    }

    @Test
    public void pickedColourPaintsTheNextStroke() {
        PaintActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.color);
        // The colour menu item must start ColorActivity for a result, and its intent is reused for
        // the picker below.
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ColorActivity.class.getName(), asked.intent.getComponent().getClassName());

        ColorActivity picker = Robolectric.buildActivity(ColorActivity.class, asked.intent).setup().get();
        picker.findViewById(R.id.color_picker_red).performClick();
        // The picker's own result code and intent are passed back, exactly as the framework would
        // deliver them.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        stroke(canvasOf(activity), 20, 100, 50);

        assertEquals(Color.RED, shot(canvasOf(activity)).getPixel(60, 50));
    }

    @Test
    public void undoRestoresTheStrokeAndSaysWhenThereIsNothingLeft() {
        PaintActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.undo);
        // With no strokes yet, undo only shows the toast.
        assertEquals(context.getString(R.string.nothing_to_undo), ShadowToast.getTextOfLatestToast());

        stroke(canvasOf(activity), 20, 100, 50);
        shadowOf(activity).clickMenuItem(R.id.undo);
        // Undoing the one stroke brings back the white background under it.
        assertEquals(Color.WHITE, shot(canvasOf(activity)).getPixel(60, 50));
    }

    @Test
    public void clearFillsWithTheBackgroundPreference() {
        PaintActivity activity = start();
        stroke(canvasOf(activity), 20, 100, 50);
        // The preference is written after the stroke, so clear must read the background colour at
        // the time it runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("bgcolor", Color.YELLOW).commit();
        shadowOf(activity).clickMenuItem(R.id.clear);

        Bitmap drawn = shot(canvasOf(activity));
        assertEquals(Color.YELLOW, drawn.getPixel(60, 50));
        // A pixel far from the stroke is yellow too, so clear fills the whole canvas.
        assertEquals(Color.YELLOW, drawn.getPixel(300, 400));
    }

    @Test
    public void saveReturnsAJpegOfTheCanvasOrSaysWhyNot() {
        PaintActivity activity = start();
        View view = canvasOf(activity);
        stroke(view, 20, 100, 50);
        // A folder where the file goes makes the write fail: the screen says so and stays.
        File blocker = new File(Environment.getExternalStorageDirectory(), ".paintForWhatsapp");
        // mkdirs returning true confirms the folder did not already exist.
        assertTrue(blocker.mkdirs());
        shadowOf(activity).clickMenuItem(R.id.save);
        // The toast text names the path that could not be written.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(blocker.getPath()));
        assertFalse(activity.isFinishing());

        // Once the folder is removed, the same save succeeds without reopening the screen.
        assertTrue(blocker.delete());
        shadowOf(activity).clickMenuItem(R.id.save);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("image/jpeg", result.getType());
        Bitmap saved = BitmapFactory.decodeFile(result.getData().getPath());
        assertEquals(view.getWidth(), saved.getWidth());
        assertEquals(view.getHeight(), saved.getHeight());
        // JPEG is lossy, so colours are checked with margins instead of exact values: dark on the
        // stroke, light beside it.
        assertTrue(Color.red(saved.getPixel(60, 50)) < 40);
        assertTrue(Color.red(saved.getPixel(60, 80)) > 215);
    }

    @Test
    public void openDrawsALargerPictureScaledDownAndCentred() throws Exception {
        PaintActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.open);
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        assertEquals("image/*", asked.intent.getType());

        // 640x320 on the 320x470 canvas: halved to 320x160, at y = (470 - 160) / 2 = 155.
        Bitmap picture = Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));

        Bitmap drawn = shot(canvasOf(activity));
        // y = 153 lies just above the picture's top row at 155.
        assertEquals(Color.WHITE, drawn.getPixel(160, 153));
        assertEquals(Color.BLUE, drawn.getPixel(0, 156));
        // The rows run from 155 to 314, so 313 is still inside the picture; 319 is the last column
        // of the 320-wide canvas.
        assertEquals(Color.BLUE, drawn.getPixel(319, 313));
        // y = 316 lies below the last picture row, 314.
        assertEquals(Color.WHITE, drawn.getPixel(160, 316));

        // A file that is no image leaves the drawing as it was and says so.
        File text = new File(context.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(text)));
        assertEquals(context.getString(R.string.cannot_open), ShadowToast.getTextOfLatestToast());
        // Blue still at (0, 156) shows the failed load did not change the drawing.
        assertEquals(Color.BLUE, shot(canvasOf(activity)).getPixel(0, 156));
    }

    @Test
    public void growingTheViewKeepsTheDrawingAndFillsTheNewArea() {
        // Made directly at 40x30, without an activity, so a later layout can grow it.
        PaintView view = new PaintView(context, 40, 30);
        // A lone MOVE with no DOWN before it is enough to paint at (10, 10).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        // Laying out at 60x50 grows the view past its starting 40x30 size.
        view.layout(0, 0, 60, 50);

        Bitmap drawn = shot(view);
        assertEquals(Color.BLACK, drawn.getPixel(10, 10));
        // (30, 20) lies inside the old area but away from the mark; (50, 10) and (20, 40) lie in
        // the newly added area.
        assertEquals(Color.WHITE, drawn.getPixel(30, 20));
        assertEquals(Color.WHITE, drawn.getPixel(50, 10));
        assertEquals(Color.WHITE, drawn.getPixel(20, 40));
    }
}
