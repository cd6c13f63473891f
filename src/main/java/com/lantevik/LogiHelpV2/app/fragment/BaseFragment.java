/*
 * Fragment base that casts its host to BaseDrawerActivity and must report a FragmentInfo.
 */
package com.lantevik.LogiHelpV2.app.fragment;

import androidx.fragment.app.Fragment;

import com.lantevik.LogiHelpV2.BaseDrawerActivity;

public abstract class BaseFragment extends Fragment{

	protected BaseDrawerActivity getBaseActivity(){
		return ((BaseDrawerActivity)getActivity());
	}
	
	public abstract FragmentInfo getFragmentInfo();
}
