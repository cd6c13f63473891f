package com.lantevik.LogiHelpV2.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lantevik.LogiHelpV2.app.fragment.FragmentInfo;

public abstract class OrderFragment extends Fragment {
    int slot;
    View rootView;

    public View getRootView() {
        // Dereferences rootView, so this throws until setRootView has been called.
        this.rootView.getId();
        return this.rootView;
    }

    public int getSlot() {
        return this.slot;
    }

    public abstract FragmentInfo getListener();

    public abstract void onViewReady();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return null;
    }

    public void setRootView(View view) {
        // onViewReady runs on every call, not only the first.
        this.rootView = view;
        this.onViewReady();
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }
}
