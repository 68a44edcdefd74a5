/*
 * Displays a bundled agreement text under a title that matches the chosen text, and the left title
 * button pops back. onCreateView reads the choice from the arguments. findView sets the title and
 * starts LoadingHtml, which reads the raw resource off the main thread and passes the text to
 * content in onPostExecute.
 */
package com.zalneno.smw.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.ResUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Shows one of two bundled agreement texts. The constructor flag picks the register/privacy text
 * when true and the real-name text otherwise; it is kept in the arguments, which a restored
 * fragment gets back.
 */
public class AgreementFragment extends BaseFragment implements OnClickListener{

	View root;
	TitleView titleView;
	boolean register;
	TextView content;//协议正文
	/**
	 * The no-argument constructor sets no arguments, so onCreateView resolves register to false
	 * and the real-name text is shown.
	 */
	public AgreementFragment(){
	}
	public AgreementFragment(boolean isRegisterTips){
	    register=isRegisterTips;
	    Bundle args=new Bundle();
	    args.putBoolean("register", isRegisterTips);
	    setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The field is overwritten here, so the arguments decide which text loads, not the value
		// the constructor assigned.
		register=getArguments()!=null&&getArguments().getBoolean("register");
		root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("agreement_fragment"), container, false);

		titleView = new TitleView(root);
		return root;
	}

	@Override
	protected void findView() {
		titleView.setLeftResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		titleView.setTitleText("我的南通"+(register?"注册及隐私协议":"实名认证服务协议"));
		titleView.setDividerVisibility(View.VISIBLE);
		titleView.setRightButtonEnabled(false);
		// content must be assigned before the task starts, because onPostExecute writes into it.
		content=(TextView)root.findViewById(ResUtil.getResofR(mContext).getId("tv_content"));
		new LoadingHtml().execute();
	}

	@Override
	protected void setListener() {
		titleView.setLeftOnClicklistener(this);
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}
	
	@Override
	public void onClick(View v) {
		popBack();	
	}
	
	class LoadingHtml extends AsyncTask<Void, CharSequence, CharSequence> {
		
		@Override
        protected CharSequence doInBackground(Void... params) {
            // 具体获取数据过程 (子线程)
		    int resid;
			if(register){
			    resid=ResUtil.getResofR(mContext).getRaw("nantong_register_agrement");
			}else{
			    resid=ResUtil.getResofR(mContext).getRaw("nantong_realname_agrees");
			}
		    // The worker thread reaches resources through the hosting activity, so the fragment
		    // must still be attached when the task runs.
		    InputStream in=getActivity().getResources().openRawResource(resid);
		    StringBuilder sb=new StringBuilder(1024);
		    try {
			    BufferedReader reader=new BufferedReader(new InputStreamReader(in, "utf-8"));
                String line;
                while((line = reader.readLine()) != null) {
                    // readLine strips line endings, so each line gets a '\n' back. A three-line
                    // text therefore ends with three newlines, including a trailing one.
                    sb.append(line).append('\n');
                }
                reader.close();
                in.close();
		    } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }
		    // An empty read becomes null, and setText with null leaves the TextView empty.
		    if(sb.length()==0){
		        sb=null;
		    }
		    return sb;
        }
		
		@Override
        protected void onPostExecute(CharSequence result) {
            // 根据获取的result设置控件 (UI线程)
		    if(content!=null){
                content.setText(result);
            }
        }
		
	}
}
