/*
 * Base screen for activities built around a drawer layout that has a left menu and, when
 * hasRightMenu is set, a right menu. onCreate binds the shared activity_main views and registers a
 * drawer listener. The listener slides the main panel with each drawer, refreshes the fragment
 * tagged LnbFragment when a drawer opens, and starts any queued intent once the drawers close.
 * Subclasses fill the containers through replaceFragment.
 */
package com.lantevik.LogiHelpV2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantevik.LogiHelpV2.app.fragment.BaseFragment;
import com.lantevik.LogiHelpV2.app.fragment.LnbFragment;

public abstract class BaseDrawerActivity extends FragmentActivity{
	private FrameLayout contentPanel;
	private DrawerLayout drawerLayout = null;
	/**
	 * Intent queued by setPendingIntent; it is started only after a drawer finishes closing.
	 */
	private Intent pendingIntent = null;
	
	private View leftMenu = null;
	private View rightMenu = null;
	private boolean hasRightMenu = false;
	private FrameLayout nearRiderPanel;
	
	protected abstract String provideTitle();
    
    protected void showTopPanel(BaseFragment f){
    	replaceFragment(R.id.panel_top,f);
    }

    public void closeDrawers(){
		// The right drawer is touched only when hasRightMenu is set.
		drawerLayout.closeDrawer(leftMenu);
		if(hasRightMenu)
			drawerLayout.closeDrawer(rightMenu);
    }
	
	@Override
	public void onBackPressed() {
		// When a drawer is open, Back closes it and does not leave the screen.
		if(isAnyDrawerOpen()){
			closeDrawers();
			return;
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);	
		contentPanel = (FrameLayout)findViewById(R.id.panel_content);  
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer);
        leftMenu = findViewById(R.id.leftMenu);  
        nearRiderPanel = (FrameLayout)findViewById(R.id.flNearRider);
        
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			
            @Override
            public void onDrawerStateChanged(int newState) {}
            
           @Override
           public void onDrawerSlide(View drawerView, float slideOffset) {
        	   // Left drawer width 300 at offset 0.5 moves the panel 150 px right; the right
        	   // drawer moves it left by the same rule.
        	   float moveFactor;
        	   if(drawerView.getId()==R.id.leftMenu)
        		   moveFactor = (leftMenu.getWidth() * slideOffset);
        	   else if(hasRightMenu){ 
        		   moveFactor = -(rightMenu.getWidth() * slideOffset);
        	   }
        	   else {
        		   return;
        	   }
        	   
        	   findViewById(R.id.panel)
        	   		.setTranslationX(moveFactor);
        	  }

           @Override
           public void onDrawerOpened(View drawerView) {
        	   // Posting defers the refresh to a later pass of the main thread. The lookup relies
        	   // on replaceFragment tagging fragments with their class name.
        	   new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					LnbFragment lnb = (LnbFragment)getSupportFragmentManager().findFragmentByTag(LnbFragment.class.getName());
					lnb.showVersionInfo();
					lnb.updateAlarmOrderLabel();
					lnb.loadAlarmOptions();
					lnb.updateMenuVisibility();
				}
			});
           }

           @Override
           public void onDrawerClosed(View drawerView) {
        	   if(pendingIntent!=null){
        		   startActivity(pendingIntent);
        		   // Cleared so the intent launches once, not on every later close.
        		   pendingIntent = null;
        	   }   
           }
         });
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drawers are closed so the screen comes back with them shut.
		closeDrawers();
	}

	public String getPageTitle(){
        return provideTitle();
    }
    
	protected void replaceFragment (int containerViewId, BaseFragment fragment) {
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    // The class name is used as the tag, so findFragmentByTag can find this fragment again.
	    fragmentTransaction.replace(containerViewId, fragment, fragment.getClass().getName());
	    fragmentTransaction.disallowAddToBackStack();
	    // Does not fail if the state is already saved, but this change can be lost on restore.
	    fragmentTransaction.commitAllowingStateLoss();
	}
	
	public FrameLayout getNearRiderPanel() {
		return nearRiderPanel;
	}
	
	public boolean isAnyDrawerOpen(){
		if(hasRightMenu)
			return drawerLayout.isDrawerOpen(leftMenu)||drawerLayout.isDrawerOpen(rightMenu);
		return drawerLayout.isDrawerOpen(leftMenu);
	}
	
	public void toggleMenu(){
		if(isAnyDrawerOpen()) closeDrawers();
		else openLeftMenu();
	}

	public void openLeftMenu(){
		drawerLayout.openDrawer(leftMenu);
	}
	
	public void hideContentPanel(){
		contentPanel.setVisibility(ViewGroup.GONE);
	}
	
	public void showContentPanel(){
		contentPanel.setVisibility(ViewGroup.VISIBLE);
	}
	
	public void setPendingIntent(Intent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}
	protected void showLeftMenu(BaseFragment f){
    	replaceFragment(R.id.leftMenu,f);
    }
    public void showNearRider(BaseFragment f){
    	replaceFragment(R.id.flNearRider,f);
    }
}
