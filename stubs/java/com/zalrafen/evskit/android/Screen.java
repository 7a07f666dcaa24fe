// Stand-in for the EVS SDK's Screen: something shown on the glasses' display; it draws itself on
// a canvas of the display's size.
package com.zalrafen.evskit.android;

import android.graphics.Canvas;

public abstract class Screen {
    public abstract void onDraw(Canvas canvas);
}
