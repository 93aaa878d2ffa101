// Stand-in for com.google.android.material.button.MaterialButton (Material 1.12.0, an AAR this
// build cannot use): a Button whose corner radius is stored and drawn, with the R8-named static
// accessors of its float corner-radius property (c reads, d writes).
package com.google.android.material.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

import unnamed.PropertyTarget;

public class MaterialButton extends Button implements PropertyTarget {
    private final GradientDrawable shape = new GradientDrawable();
    private float cornerRadius;

    public MaterialButton(Context context) {
        super(context);
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        shape.setColor(attrs.getColor(0, Color.GRAY));
        attrs.recycle();
        setBackground(shape);
    }

    public static float c(MaterialButton button) {
        return button.cornerRadius;
    }

    public static void d(MaterialButton button, float radius) {
        button.cornerRadius = radius;
        button.shape.setCornerRadius(radius);
    }
}
