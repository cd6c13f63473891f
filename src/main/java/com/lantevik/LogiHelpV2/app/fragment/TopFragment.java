/*
 * Drives the top bar above the contents: a menu button that doubles as a back button, a subject or
 * title row, a location text, a view-range row and a short-lived order notice. onCreateView
 * inflates the layout and binds the views, and the public setters then switch which rows are
 * visible. Most setters return early unless the fragment is added, while setLocation caches its
 * text so that a value set before the view exists is applied when onCreateView runs. Timed effects
 * use a Handler on the calling thread, so these methods are meant to be called on the UI thread.
 */
package com.lantevik.LogiHelpV2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.FragmentRegistry;

public class TopFragment
 extends BaseFragment
 implements View.OnClickListener
{
	/**
	 * Descriptor returned by getFragmentInfo; one static instance taken from FragmentRegistry is
	 * shared by every TopFragment.
	 */
	private static final FragmentInfo dbHelper = FragmentRegistry.topContentsTab;
	
	private View rootView;
	private LinearLayout subjectLayout, viewRangeLayout, titleLayout, orderNoticeLayout;
	private TextView titleText, orderNoticeText;
	private Button menuButton;
	private TextView myLocationText;
	private Button settingViewRangeButton;
	private String location;
	private ImageView subjectImage;
	private TextView subjectText;
	
	/**
	 * Set by setBackMode and read in onClick, where it decides whether the menu button goes back
	 * or toggles the menu.
	 */
	private boolean backMode = false;

	public TopFragment()
	{
		super();
	}

	@Override
	public FragmentInfo getFragmentInfo()
	{
		return dbHelper;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnTopMenuBtn:
			if (backMode) {
				getActivity().onBackPressed();
			} else {
				getBaseActivity().toggleMenu();
			}
			break;
		case R.id.btnSettingViewRange:
			// 600: request to open the view range setting
			HelpManager.getInstance().notifyHandlers(600, null);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflated with a null parent, so no layout params from a container are applied to the
		// root view.
		rootView = inflater.inflate(R.layout.fragment_top_contents, null);
		
		subjectLayout = (LinearLayout) rootView.findViewById(R.id.llTopSubject);
		viewRangeLayout = (LinearLayout) rootView.findViewById(R.id.llViewRange);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.llTopTitle);
		orderNoticeLayout = (LinearLayout) rootView.findViewById(R.id.llTopOrderNotice);
		titleText = (TextView) rootView.findViewById(R.id.textTitle);
		orderNoticeText = (TextView) rootView.findViewById(R.id.textOrderNotice);
		menuButton = (Button) rootView.findViewById(R.id.btnTopMenuBtn);
		myLocationText = (TextView) rootView.findViewById(R.id.textMyLocation);
		settingViewRangeButton = (Button) rootView.findViewById(R.id.btnSettingViewRange);
		subjectImage = (ImageView) rootView.findViewById(R.id.imgTopSubject);
		subjectText = (TextView) rootView.findViewById(R.id.textTopSubject);
		
		menuButton.setOnClickListener(this);
		settingViewRangeButton.setOnClickListener(this);
		// Applies a location that setLocation cached before the view existed.
		if (location != null) {
			myLocationText.setText(location);
		}
		
		return rootView;
	}

	public TextView getMyLocationView()
	{
		return myLocationText;
	}
	
	public String getLocationText()
	{
		return (String) myLocationText.getText();
	}
	
	public void setBackMode(boolean b)
	{
		// Ignored while detached, and backMode is then left unchanged, so a call made before
		// attach has no effect.
		if (!isAdded()) {
			return;
		}
		
		backMode = b;
		if (backMode) {
			menuButton.setBackgroundResource(R.drawable.main_back_btn);
		} else {
			menuButton.setBackgroundResource(R.drawable.t_i_menu);
		}
	}

	public void setSubjectMode(boolean isBus)
	{
		if (!isAdded()) {
			return;
		}
		
		// Bus mode shows the my-location icon centred vertically; otherwise the near-station icon
		// sits at the top of its row.
		if (isBus) {
			subjectImage.setImageResource(R.drawable.top_mylocation_ico);
			subjectText.setText(getString(R.string.shuttle_title_my_location));
			LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) subjectImage.getLayoutParams();
			imageParams.gravity = Gravity.CENTER_VERTICAL;
			subjectImage.setLayoutParams(imageParams);
		} else {
			subjectImage.setImageResource(R.drawable.top_station_ico);
			subjectText.setText(getString(R.string.shuttle_title_near_station));
			LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) subjectImage.getLayoutParams();
			imageParams.gravity = Gravity.TOP;
			subjectImage.setLayoutParams(imageParams);
		}
	}
	
	public void showOrderNotice(String orderNo, String transmittedTime)
	{
		if (!isAdded()) {
			return;
		}

		// For example, order 123 sent at 10:05 shows "123 - 10:05"; marquee scrolling only runs
		// while the TextView is selected.
		StringBuilder sb = new StringBuilder(orderNo).append(" - ").append(transmittedTime);
		orderNoticeText.setText(sb.toString());
		orderNoticeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		orderNoticeText.setSelected(true);
		// The notice takes the place of the subject and title rows, and nothing here shows them
		// again, so a later showTitle call is what brings one of them back.
		subjectLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
		orderNoticeLayout.setVisibility(View.VISIBLE);
		// The Handler binds to the calling thread's looper, and the fade starts 1 s later.
		Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				fadeOutOrderNotice();
			}
		}, 1000);
	}
	
	/**
	 * Fades the notice text from opaque to clear over 2 s with an accelerating curve, then hides
	 * the whole notice row when the animation ends.
	 */
	private void fadeOutOrderNotice()
	{
		Animation fadeAnim = new AlphaAnimation(1, 0);
		fadeAnim.setInterpolator(new AccelerateInterpolator());
		fadeAnim.setDuration(2000);
		orderNoticeText.startAnimation(fadeAnim);
		fadeAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				orderNoticeLayout.setVisibility(View.GONE);
			}
		});
	}
	
	public void showTitle(boolean isBus, String contents)
	{
		if (!isAdded()) {
			return;
		}
		
		// Bus mode shows the subject row; otherwise the title row shows contents without ellipsis.
		// Both paths hide the view-range and notice rows.
		if (isBus) {
			subjectLayout.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.GONE);
		} else {
			subjectLayout.setVisibility(View.GONE);
			titleText.setText(contents);
			titleText.setEllipsize(null);
			titleLayout.setVisibility(View.VISIBLE);
		}
		viewRangeLayout.setVisibility(View.GONE);
		orderNoticeLayout.setVisibility(View.GONE);
	}
	
	public void setLocation(String location)
	{
        this.location = location;
        // Before onCreateView only the cached value is kept. Otherwise the text is first set
        // without ellipsis, then 500 ms later switched to marquee, which scrolls only while the
        // view is selected.
        if (rootView != null) {
            myLocationText.setText(location);
        myLocationText.setEllipsize(null);
        myLocationText.setSelected(true);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                myLocationText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                myLocationText.setSelected(true);
            }
        }, 500);
        }
	}
	
	/**
	 * Has no isAdded check, so it relies on onCreateView having already set viewRangeLayout.
	 */
	public void showViewRange()
	{
		viewRangeLayout.setVisibility(View.VISIBLE);
	}
}
