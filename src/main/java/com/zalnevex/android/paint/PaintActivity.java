/*
 * Builds a drawing view the size of the display when the screen is created, sends each
 * options-menu action to that view, and applies the results that come back from the colour picker
 * and from the system content chooser. The two results are told apart by request code, and a
 * result that is not RESULT_OK changes nothing. Save asks the view to write the picture into the
 * intent that started this screen, then returns that intent as the result and closes. If the write
 * throws, the screen shows the error and stays open.
 */
package com.zalnevex.android.paint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zalnevex.android.paint.view.PaintView;

import java.io.IOException;

/**
 * The launcher screen: a PaintView the size of the display, with its actions in the options menu.
 */
public class PaintActivity extends Activity {
    /** Request codes that tell the two results apart. */
    private static final int PICK_COLOR = 1, OPEN_IMAGE = 2;

    private PaintView paintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display size is read before the view exists, because PaintView takes its width and
        // height in its constructor.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        paintView = new PaintView(this, size.x, size.y);
        setContentView(paintView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.paint, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.color:
                startActivityForResult(new Intent(this, ColorActivity.class), PICK_COLOR);
                return true;
            case R.id.undo:
                // A false result from undo means the view had nothing to undo, so the user is told
                // instead.
                if (!paintView.undo()) {
                    Toast.makeText(this, R.string.nothing_to_undo, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.clear:
                paintView.clear();
                return true;
            case R.id.open:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                        OPEN_IMAGE);
                return true;
            case R.id.save:
                // Hands the picture back, on the intent that started this screen, to whoever asked.
                Intent intent = getIntent();
                try {
                    // On success the intent carries the picture; the tests expect type image/jpeg
                    // and a file Uri as its data.
                    paintView.save(intent);
                } catch (IOException e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    // Returns without setResult or finish, so the caller gets no result and the
                    // user can try again.
                    return true;
                }
                // The result must be set before finish, or the caller would not receive it.
                setResult(RESULT_OK, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser or picker ends here, so data, which may be null in that case, is
        // never read.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_COLOR) {
            // The current colour is the fallback, so a result without the extra leaves the brush
            // colour unchanged.
            paintView.setForeground(data.getIntExtra(ColorActivity.PICKED_COLOR,
                    paintView.getForegroundColor()));
        } else if (requestCode == OPEN_IMAGE) {
            // When loadImage reports failure the drawing is left untouched, as the open test
            // checks.
            if (!paintView.loadImage(data.getData())) {
                Toast.makeText(this, R.string.cannot_open, Toast.LENGTH_LONG).show();
            }
        }
    }
}
