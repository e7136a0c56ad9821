/*
 * Builds a title bar view by inflating pp_white_title into itself. Its title comes from the
 * android:text attribute, given either as a resource reference or as a literal string. It exposes
 * a left and a right text button and back and close images, each with a listener and visibility
 * setter. Setting a button's text to null or empty hides that button.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;

public class PPWhiteTitle extends LinearLayout {

    private Button leftBtn;
    private Button rightBtn;

    private ImageView backImg;
    private ImageView closeImg;

    /**
     * attrs is dereferenced without a check, so this view can only be built with a non-null
     * attribute set, as layout inflation supplies.
     */
    public PPWhiteTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the findViewById calls below search them.
        mInflater.inflate(R.layout.pp_white_title, this);

        TextView text = (TextView) findViewById(R.id.pp_white_title_text);
        text.setTextAppearance(context, R.style.pp_white_title_text);

        // -1 marks an attribute that is not a resource reference; the literal value is used
        // instead, and it is null if android:text is absent.
        int titleResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
        String title = titleResId == -1 ? attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text")
                : getResources().getString(titleResId);
        text.setText(title);

        // title buttons
        leftBtn = (Button) findViewById(R.id.pp_white_title_left_btn);
        rightBtn = (Button) findViewById(R.id.pp_white_title_right_btn);

        // title images
        backImg = (ImageView) findViewById(R.id.pp_white_title_back_img);
        closeImg = (ImageView) findViewById(R.id.pp_white_title_close_img);
    }

    public Button getLeftButton() {
        return leftBtn;
    }

    public Button getRightButton() {
        return rightBtn;
    }

    public void setBackImageClickListener(View.OnClickListener onClickListener) {
        backImg.setOnClickListener(onClickListener);
    }

    public void setBackVisible(int visibility) {
        backImg.setVisibility(visibility);
    }

    public void setCloseImageClickListener(View.OnClickListener onClickListener) {
        closeImg.setOnClickListener(onClickListener);
    }

    public void setCloseVisible(int visibility) {
        closeImg.setVisibility(visibility);
    }

    public void setLeftButtonClickListener(View.OnClickListener onClickListener) {
        leftBtn.setOnClickListener(onClickListener);
    }

    /**
     * For example, "" or null sets GONE, so the button takes no space, while "Done" makes it
     * VISIBLE with that label.
     */
    public void setLeftButtonText(String text) {
        if (text == null || text.length() == 0) {
            leftBtn.setVisibility(GONE);
        } else {
            leftBtn.setVisibility(VISIBLE);
            leftBtn.setText(text);
        }
    }

    public void setLeftVisible(int visibility) {
        leftBtn.setVisibility(visibility);
    }

    public void setRightButtonClickListener(View.OnClickListener onClickListener) {
        rightBtn.setOnClickListener(onClickListener);
    }

    /**
     * This follows the same rule as setLeftButtonText: null or empty text sets GONE, and any other
     * text shows the button.
     */
    public void setRightButtonText(String text) {
        if (text == null || text.length() == 0) {
            rightBtn.setVisibility(GONE);
        } else {
            rightBtn.setVisibility(VISIBLE);
            rightBtn.setText(text);
        }
    }

    public void setRightVisible(int visibility) {
        rightBtn.setVisibility(visibility);
    }

    public void setText(String text) {
        // The text view is looked up again on each call instead of being kept in a field.
        TextView tv = (TextView) findViewById(R.id.pp_white_title_text);
        tv.setText(text);
    }

    /**
     * Applies setLeftButtonText first, so passing null returns the button already hidden.
     */
    public Button getLeftButton(String text) {
        setLeftButtonText(text);
        return leftBtn;
    }

    public Button getRightButton(String text) {
        setRightButtonText(text);
        return rightBtn;
    }
}
