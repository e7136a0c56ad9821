/*
 * Displays a title and body passed as intent extras in a full-screen activity whose layout matches
 * the current orientation. It reports the acknowledgement through
 * JSONManager.invokeOnInspection(true) when the confirm button is pressed.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;

public class PPInspectionDialog extends Activity {

	@Override
	public void finish() {

		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back key is ignored; the dialog closes only through the confirm button
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PPLog.e("PPInspectionDialog start");
		Util.FullScreencall(this);

		Intent intent = getIntent();
		String inspectionTitle = intent.getStringExtra("title");
		String inspectionBody = intent.getStringExtra("body");
		
		
		// Both layouts must define the confirm, banner_title and banner_context views looked up
		// below.
		if(UIHelper.getScreenOrientation(this)==Configuration.ORIENTATION_PORTRAIT){
			setContentView(R.layout.pp_diag_inspection_portrait);
		}else{
			setContentView(R.layout.pp_diag_inspection_landscape);
		}
		Button btnConfirm = (Button)findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before finish, and pressing confirm is the only path that
				// sends it, since back is ignored.
				JSONManager.invokeOnInspection(true);
				finish();
			}
		});



		TextView tvInspectionTitle = (TextView)findViewById(R.id.banner_title);
		TextView tvInspectionBody = (TextView)findViewById(R.id.banner_context);
		
		tvInspectionTitle.setText(inspectionTitle);
		tvInspectionBody.setText(inspectionBody);
	}
	
	
}
