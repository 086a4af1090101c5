/*
 * Shows a palette of nine color buttons and hands the tapped color back as this activity's result.
 * Each button's listener stores its color as an int extra on the launching Intent under
 * PICKED_COLOR, then calls done(), which marks the result OK and closes the screen. The intent
 * field is set in onCreate before any listener can run, and every listener reads it.
 */
package com.zalnevex.android.paint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class ColorActivity extends Activity {
    /**
     * Key of the int extra that carries the chosen color; the caller reads the result with this
     * same key.
     */
    public static final String PICKED_COLOR = "PickedColor";

    /**
     * The Intent that started this activity, reused as the result Intent; it is null until
     * onCreate assigns it.
     */
    private Intent intent;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color);
        // Because the launching Intent is reused, any extras the caller sent come back alongside
        // the picked color.
        intent = getIntent();

        Button red = findViewById(R.id.color_picker_red);
        red.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                intent.putExtra(PICKED_COLOR, Color.RED);
                done();
            }
        });

        Button green = findViewById(R.id.color_picker_green);
        green.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                intent.putExtra(PICKED_COLOR, Color.GREEN);
                done();
            }
        });

        Button black = findViewById(R.id.color_picker_black);
        black.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                intent.putExtra(PICKED_COLOR, Color.BLACK);
                done();
            }
        });

        Button white = findViewById(R.id.color_picker_white);
        white.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                intent.putExtra(PICKED_COLOR, Color.WHITE);
                done();
            }
        });

        Button yellow = findViewById(R.id.color_picker_yellow);
        yellow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                intent.putExtra(PICKED_COLOR, Color.YELLOW);
                done();
            }
        });

        Button blue = findViewById(R.id.color_picker_blue);
        blue.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                intent.putExtra(PICKED_COLOR, Color.BLUE);
                done();
            }
        });

        Button pink = findViewById(R.id.color_picker_pink);
        pink.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Unlike the buttons above, which pass Color constants, this one and the next two
                // pass literal ARGB ints; all are plain int extras.
                intent.putExtra(PICKED_COLOR, 0xFFFF70CA);
                done();
            }
        });

        Button brown = findViewById(R.id.color_picker_brown);
        brown.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                intent.putExtra(PICKED_COLOR, 0xFF7F3300);
                done();
            }
        });

        Button orange = findViewById(R.id.color_picker_orange);
        orange.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                intent.putExtra(PICKED_COLOR, 0xFFFF7F00);
                done();
            }
        });
    }

    /**
     * Sets RESULT_OK with the Intent holding the color before finish(), so the result is in place
     * when the activity closes.
     */
    private void done() {
        setResult(RESULT_OK, intent);
        finish();
    }
}
