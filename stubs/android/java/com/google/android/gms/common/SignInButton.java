// A plain stand-in for Google Play services' SignInButton: like the real one, a FrameLayout
// holding one Button (text "Google"), so a caller can find that Button among its children and
// change its text. The inner Button is not clickable: a tap, or performClick() on the
// SignInButton, reaches the listener set on the SignInButton.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {

    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button button = new Button(context);
        button.setText("Google");
        button.setClickable(false);
        button.setFocusable(false);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSize(int size) {
    }
}
