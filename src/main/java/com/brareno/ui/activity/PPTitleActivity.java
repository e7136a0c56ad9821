/*
 * Builds a screen around a shared title layout, with a content area, an optional footer, a status
 * line showing the user name and a close button. onCreate sets the base layout, inflates the
 * subclass content into the content container, inflates the footer only when useFooter allows it,
 * wires the views, and finally runs init; any throwable from init goes to gotoError.
 * onActivityResult passes a finish result code on to the previous screen, so a stack of these
 * screens closes one after another.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTitle;

public abstract class PPTitleActivity extends PPLoadingActivity {
    /**
     * Assigned in setStatusBar during onCreate and looked up again on restart; setTitle
     * dereferences it, so it is null until onCreate has run.
     */
    PPTitle titleView;

    /**
     * Passed to setContentView, so every findViewById below depends on this layout holding the
     * content, footer, title and close ids.
     */
    int layoutId = R.layout.pp_title_screen;

    private void setStatusBar() {
        titleView = (PPTitle) findViewById(R.id.pp_title);

        TextView pp_top_status_text = (TextView) findViewById(R.id.pp_top_status_text);
        // The name is shown only when the view exists and the user is logged in; a throwable from
        // the name lookup is swallowed, leaving the old text in place.
        if (null != pp_top_status_text && PPCore.getInstance().isLoggedIn()) {
            try {
                pp_top_status_text.setText(UIHelper.getUserName(getApplicationContext()));
            } catch (Throwable e) {

            }
        }
    }

    abstract int getContentId();

    /**
     * The -1 default is never inflated because useFooter returns false; a subclass that enables
     * the footer must override both methods.
     */
    public int getFooterId() {
        return -1;
    }

    protected void exit(Activity activity) {
        UIHelper.exitToGame(activity);
    }

    abstract void init();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1123899: a child screen asked to close the whole UI and return to the game
        if (resultCode == UIHelper.RESULT_CODE_FINISH) {
            // setResult comes before finish so the caller's onActivityResult gets the same code
            // and finishes in turn.
            setResult(UIHelper.RESULT_CODE_FINISH);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the lookups, otherwise findViewById finds none of these views.
        setContentView(layoutId);

        if (useContent()) {
            LinearLayout contentLayout;
            LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
            contentLayout = (LinearLayout) findViewById(R.id.pp_title_screen_content);
            mInflater.inflate(getContentId(), contentLayout);
        }

        if (useFooter()) {
            RelativeLayout footerLayout = (RelativeLayout) findViewById(R.id.pp_title_screen_footer);
            // Only this branch makes the footer container visible.
            footerLayout.setVisibility(View.VISIBLE);
            LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
            mInflater.inflate(getFooterId(), footerLayout);
        }

        setStatusBar();

        ImageButton exit = (ImageButton) findViewById(R.id.pp_topstatus_close);
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // exit is overridable, so subclasses can change what the close button does.
                exit(PPTitleActivity.this);
            }
        });

        try {
            // init runs last so it can use the inflated content and titleView.
            init();
        } catch (Throwable e) {
            gotoError(e);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This refreshes the name shown when the screen returns from the stopped state.
        setStatusBar();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    boolean useContent() {
        return true;
    }

    boolean useFooter() {
        return false;
    }

}
