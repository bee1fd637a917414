/*
 * Test tools screen: one button sends a fixed key sequence to the controller and then closes, one
 * closes directly, and one opens the network test screen.
 */
package com.baidu.roocontroller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.roocontroller.R;
import com.baidu.roocore.imp.ControllerManager;

public final class ShowTestToolsActivity extends SIBaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTintColor(R.color.colorMainTitle);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_showtesttools);


	}

	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.openadb:
				// Sends these eight key events in this fixed order through the shared
				// ControllerManager instance, then runs on into the close case.
				ControllerManager.instance.keyEvent(500);
				ControllerManager.instance.keyEvent(500);
				ControllerManager.instance.keyEvent(501);
				ControllerManager.instance.keyEvent(501);
				ControllerManager.instance.keyEvent(502);
				ControllerManager.instance.keyEvent(503);
				ControllerManager.instance.keyEvent(502);
				ControllerManager.instance.keyEvent(503);
				// falls through: the screen closes after the key sequence
			case R.id.btn_about_back:
				finish();
				break;
			case R.id.net_test:
				startActivity(new Intent(this, NetTestActivity.class));
				break;
		}
	}

}
