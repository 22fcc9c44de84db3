// Stand-in for ExoMedia's player controls (ExoMedia 4 is not served; 5 needs AndroidX): a
// full-screen button that runs the screen-change listener.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

public class VideoControls extends LinearLayout {
    private final Button fullScreenButton;

    public VideoControls(Context context) {
        super(context);
        fullScreenButton = new Button(context);
        fullScreenButton.setText("Full screen");
        fullScreenButton.setTextColor(Color.WHITE);
        fullScreenButton.setBackgroundColor(0x99000000);
        addView(fullScreenButton);
    }

    public void setOnScreenChangeClickListener(OnClickListener listener) {
        fullScreenButton.setOnClickListener(listener);
    }
}
