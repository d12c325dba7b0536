/*
 * Stand-in for com.material.widget.PaperButton, a material-style button that no registry serves:
 * a plain Button that shows its text, with the constructor that layouts inflate.
 */
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PaperButton extends Button {
    public PaperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
