/*
 * Stand-in for AllAngleExpandableButton's (not served) ButtonData: a button's texts or icon and
 * its background colour.
 */
package com.fangxu.allangleexpandablebutton;

import android.content.Context;

public class ButtonData {
    String[] texts;
    int iconResId;
    int backgroundColor;

    public static ButtonData buildTextButton(String... text) {
        ButtonData data = new ButtonData();
        data.texts = text;
        return data;
    }

    /**
     * The context and icon padding are ignored here; the library pads the icon by that many dp.
     */
    public static ButtonData buildIconButton(Context context, int iconResId, float iconPaddingDp) {
        ButtonData data = new ButtonData();
        data.iconResId = iconResId;
        return data;
    }

    public void setBackgroundColorId(Context context, int colorId) {
        backgroundColor = context.getResources().getColor(colorId);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }
}
