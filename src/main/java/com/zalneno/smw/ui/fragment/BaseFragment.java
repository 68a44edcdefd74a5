/*
 * Base for the app's fragments. It stores the context and fragment manager on attach, logs
 * lifecycle steps, and in onActivityCreated calls findView and then setListener. While resumed, a
 * fragment sets itself as the hosting BaseActivity's currentFragment. On destroy, that field
 * passes to the fragment tagged with the top back-stack entry's name. pushFragment names both
 * entries and tags after the class's simple name, which is what makes that lookup work. Subclasses
 * supply views, listeners, a page name and key handling.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.utils.LogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.ULog;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {

	private static final String TAG = "BaseFragment";
	protected Context mContext;
	protected View containerView;
	protected Bundle bundle;
	protected FragmentManager fragmentManager;
	protected JSONObject jsonObject;

	public static final String VPCONTENT_FLAG = "#vpcontent";

	@Override
	public void onAttach(Activity activity) {
		// mContext, bundle and jsonObject are created fresh on each attach. Subclasses read
		// mContext in onCreateView and findView.
		fragmentManager = getFragmentManager();
		this.mContext = getActivity();
		bundle = new Bundle();
		jsonObject = new JSONObject();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ULog.setTag(this.getClass().getSimpleName());
		ULog.error("-----onCreate()");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		ULog.setTag(this.getClass().getSimpleName());
		ULog.error("-----onActivityCreated()");
		// findView runs first because subclasses attach listeners in setListener to views that
		// findView assigns. Both run after onCreateView, so the layout is already inflated.
		findView();
		setListener();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		LogUtil.logE(TAG, "onResume( )  ......."+this.getClass().getName());
		FragmentActivity fa = getActivity();
		// Only a BaseActivity host tracks the current fragment; other hosts are left alone.
		if(fa instanceof BaseActivity){
			((BaseActivity)fa).currentFragment = this;
		}
		this.getUmsAgentPageName();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		FragmentActivity fa = getActivity();
		if(fa instanceof BaseActivity){
			// If entries remain on the back stack, currentFragment becomes the fragment tagged
			// with the top entry's name. With an empty stack the field keeps its old value.
			int stackcount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
			if(stackcount>0){
				String stackname = getActivity().getSupportFragmentManager().getBackStackEntryAt(stackcount-1).getName();
				((BaseActivity)fa).currentFragment = (BaseFragment)getActivity().getSupportFragmentManager().findFragmentByTag(stackname);
			}
		  }
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void popBack() {
		popBack(1);
	}

	/**
	 * Calls popBackStack once per requested entry, so zero or a negative count pops nothing.
	 * popBackStack is asynchronous, so the pops take effect later on the main thread.
	 */
	public void popBack(int stackCount) {
		final FragmentManager fm = getFragmentManager();
		if (fm == null) {
			Log.i(TAG, getClass().getSimpleName() + " >> FragmentManager is null");
		} else {
			while (stackCount > 0) {
				fm.popBackStack();
				stackCount--;
			}
		}

	}

	/**
	 * A null fragment is ignored. The back-stack entry is named after the fragment's class, and the
	 * fragment is tagged with that name, which onDestroy looks up.
	 * commitAllowingStateLoss still commits after state is saved, but the change may be lost on
	 * restore.
	 */
	public void pushFragment(int resid, Fragment frag) {
		if (frag != null) {
			// Uses the activity's support manager, the same one onDestroy reads when resolving the
			// top entry.
			final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			// For example, pushing an AboutFragment creates a back-stack entry named
			// "AboutFragment" and tags the fragment "AboutFragment".
			ft.addToBackStack(frag.getClass().getSimpleName());
			ft.replace(resid, frag, frag.getClass().getSimpleName());
			ft.commitAllowingStateLoss();
		}
	}
	
	public void pushFragment(Fragment frag) {
		// The container is the view whose id resolves from the name "fragment_container".
		pushFragment(ResUtil.getResofR(mContext).getId("fragment_container"), frag);
	}

	public boolean isNetworkAvailable() {
		AppContext appContext = null;
		Context context = getActivity();
		// Returns false when the fragment is detached, before the application context is cast.
		if (context == null){
			return  false;
		}
		appContext = (AppContext) context.getApplicationContext();
		return appContext.getNetworkAvailable();
	}

	/**
	 * Detaches the view from its parent, if it has one, so it can be added to another container.
	 * The view itself must not be null.
	 */
	public static void removeParent(final View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

	}
	
	protected abstract void findView();

	protected abstract void setListener();

	public abstract String getUmsAgentPageName();
	
	public abstract boolean onkeyDown(int keyCode, KeyEvent event);


}
