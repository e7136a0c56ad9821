/*
 * Adds a mode set by the boolean intent extra "WHITELABEL". In this mode, closing finishes the
 * screen with the finish result code instead of exiting to the game, so the screens below it close
 * as well. Back on the top screen also closes, and options-menu creation skips the superclass.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.brareno.ui.internal.UIHelper;

public abstract class PPWhiteLabelSupportingActivity extends PPTitleActivity {
    boolean isWhiteLabel = false;

    @Override
    protected void exit(Activity activity) {
        if (isWhiteLabel) {
            setResult(UIHelper.RESULT_CODE_FINISH);
            finish();
        } else
            super.exit(activity);
    }

    public boolean isWhiteLabel() {
        return isWhiteLabel;
    }

    abstract boolean isTopOfWhiteLabeling();

    @Override
    public void onBackPressed() {
        if (isWhiteLabel && isTopOfWhiteLabeling())
            exit(this);
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read after super.onCreate, so init runs while isWhiteLabel is still false.
        if (getIntent().getExtras() != null) {
            isWhiteLabel = getIntent().getExtras().getBoolean("WHITELABEL", false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isWhiteLabel) {
            // Returning true without calling super means no superclass menu items are created.
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void setWhiteLabel(boolean isWhiteLabel) {
        this.isWhiteLabel = isWhiteLabel;
    }

}
