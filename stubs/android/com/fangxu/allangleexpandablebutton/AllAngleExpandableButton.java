/*
 * Stand-in for AllAngleExpandableButton (not served): a main button that expands to a column of
 * buttons and collapses again; a tap on one of those tells its index. It takes setButtonDatas(list, first) as the app calls it: first is the main button
 * (index 0), the list's buttons are indexes 1..n.
 */
package com.fangxu.allangleexpandablebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AllAngleExpandableButton extends LinearLayout {
    private ButtonEventListener listener;
    private boolean expanded;

    public AllAngleExpandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setButtonDatas(List<ButtonData> buttonDatas, ButtonData first) {
        removeAllViews();
        for (int i = 0; i < buttonDatas.size(); i++) {
            addView(button(buttonDatas.get(i), i + 1));
            getChildAt(i).setVisibility(GONE);
        }
        addView(button(first, 0));
    }

    private View button(ButtonData data, final int index) {
        View button;
        if (data.texts != null) {
            TextView text = new TextView(getContext());
            text.setText(data.texts[0]);
            text.setPadding(24, 16, 24, 16);
            button = text;
        } else {
            ImageView image = new ImageView(getContext());
            image.setImageResource(data.iconResId);
            button = image;
        }
        button.setBackgroundColor(data.backgroundColor);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && index > 0) {
                    listener.onButtonClicked(index);
                }
                expand(index == 0 && !expanded);
            }
        });
        return button;
    }

    private void expand(boolean expand) {
        if (expand == expanded) {
            return;
        }
        expanded = expand;
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).setVisibility(expand ? VISIBLE : GONE);
        }
        if (listener != null) {
            if (expand) listener.onExpand(); else listener.onCollapse();
        }
    }

    public void setButtonEventListener(ButtonEventListener listener) {
        this.listener = listener;
    }
}
