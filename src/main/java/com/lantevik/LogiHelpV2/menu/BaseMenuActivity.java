/*
 * Base activity for menu screens: onCreate inflates a shared layout with a top panel and a body,
 * and subclasses put fragments into its containers. The two layout fields stay null until onCreate
 * has run.
 */
package com.lantevik.LogiHelpV2.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.BaseFragment;

public abstract class BaseMenuActivity extends FragmentActivity {
	
	public LinearLayout bodyLayout;
	public LinearLayout topPanel;
	
	/**
	 * Swaps in the fragment, tagged with its class name, without a back-stack entry. Because
	 * commitAllowingStateLoss is used, the commit still goes through after state is saved, though
	 * that change may be lost if the activity is restored.
	 */
	protected void showFragment(int fragmentId, BaseFragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(fragmentId, fragment, fragment.getClass().getName());
		ft.disallowAddToBackStack();
		
		ft.commitAllowingStateLoss();
	}
	
	protected void hideTopPanel() {
		topPanel.setVisibility(View.GONE);
	}
	
	public void setBodyBackgroundColor(int color) {
		bodyLayout.setBackgroundColor(color);
	}
	
	protected void showTopFragment(BaseFragment fragment) {
		showFragment(R.id.panel_top, fragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_base_activity);
		
		bodyLayout = (LinearLayout) findViewById(R.id.llBody);
		topPanel = (LinearLayout) findViewById(R.id.panel_top);
	}

}
