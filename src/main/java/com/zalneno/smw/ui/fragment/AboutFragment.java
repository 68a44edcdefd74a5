/*
 * Shows an about screen with the app version and a service phone number for the selected city.
 * Tapping the number places a call, and the left title button pops back. onCreateView inflates the
 * layout, then the base class calls findView before setListener, so tvTel exists by the time a
 * listener is attached. Each resume reports a page view with the active account's user id and the
 * stored city code.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

public class AboutFragment extends BaseFragment implements OnClickListener{
	View root;
	TitleView titleView;
	private TextView tvTel;//服务热线
	ImageView qcImg;//二维码
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("about_fragment"), container, false);
		titleView = new TitleView(root);
		return root;
	}

	@Override
	protected void findView() {
		titleView.setLeftResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		titleView.setRightButtonEnabled(false);
		titleView.setTitleText("关于");
		titleView.setDividerVisibility(View.VISIBLE);
		TextView tvVersion = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_version"));
		tvVersion.setText("v"+CommonUtil.getVersion(mContext));
		tvTel = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_tel"));
		// The city is looked up by the code stored under "selected_city_code". When no city
		// matches, or the matched city has no service number, the fixed default number is kept.
		CityListModel selectedCityModel = CityListDbAdapter.getInstance(getActivity()).searchSingleCityByCode(SpUtils.getStringToSp(mContext, "selected_city_code"));
		String serviceTelNum = "0000-12345678";
		if(selectedCityModel!=null){
			serviceTelNum = selectedCityModel.getServiceTel();
			serviceTelNum = serviceTelNum==null?"0000-12345678":serviceTelNum;
		}
		tvTel.setText(serviceTelNum);
	}

	@Override
	protected void setListener() {
		titleView.setLeftOnClicklistener(this);
		tvTel.setOnClickListener(this);
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The title bar's left button and tvTel share this listener, so any view other than tvTel
		// is handled as back.
		if(v == tvTel){
			// The dialled number is whatever text tvTel shows, which is either the city's number
			// or the default set in findView.
			Uri callUri = Uri.parse("tel:"+tvTel.getText());  
            Intent callIntent = new Intent(Intent.ACTION_CALL,callUri);  
            startActivity(callIntent);  
		}else{
			popBack();
		}
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// userId stays empty when no account is active.
		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if(userModel!=null){
			userId = userModel.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		// The entry time is taken on each resume, so every return to this page records a new
		// timestamp.
		Long entryTime = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(), "m0524", cityId,
				CommonUtil.getVersion(getActivity()), "", userId, "我_关于", AboutFragment.class.getSimpleName(), entryTime);
		
	}

}
