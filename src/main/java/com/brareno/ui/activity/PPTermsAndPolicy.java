/*
 * Builds its list at run time: one clickable text row per EULA_ITEMS entry, in array order, each
 * handing its item to UIHelper.showEula.
 */
package com.brareno.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.UIHelper;

/**
 * Terms menu: one row per terms page; a row opens that page in PPEula. Closing returns to the
 * game.
 */
public class PPTermsAndPolicy extends PPWhiteLabelSupportingActivity {
	/**
	 * Each entry pairs a label string with the string resource that holds its page address; adding
	 * an entry adds a row.
	 */
	private static final EulaLinkItem[] EULA_ITEMS = {
			new EulaLinkItem(R.string.pp_terms_of_service, R.string.pp_terms_of_service_url),
			new EulaLinkItem(R.string.pp_privacy_policy, R.string.pp_privacy_policy_url), };

	@Override
	int getContentId() {
		return R.layout.pp_terms_and_policy;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return true;
	}

	@Override
	void init() {
		setTitle(getString(R.string.pp_terms_and_policy));

		LinearLayout list = (LinearLayout) findViewById(R.id.pp_terms_list);
		for (final EulaLinkItem item : EULA_ITEMS) {
			TextView row = new TextView(this);
			row.setText(item.getLabelRes());
			// setPadding takes pixels, so the 24-unit padding does not scale with screen density.
			row.setPadding(24, 24, 24, 24);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.showEula(PPTermsAndPolicy.this, item);
				}
			});
			list.addView(row);
		}
	}
}
