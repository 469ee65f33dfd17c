/*
 * Service tab screen that sends taps on six icons to other screens. The news, flow-query and
 * common-problems icons open MyWebViewActivity with a title and the URL of a hash route in a web
 * page under Constant.API_HOST. Each such URL carries the stored access token, a timestamp,
 * version 1, a method name and an MD5 signature that HttpCrypto computes over those same four
 * values. The other icons start activities directly with no extras. The fragment registers with
 * the EventBus once its activity is created and unregisters in onDestroy.
 */
package com.fennovel.app.yunche.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.yunche.activity.AfterSaleActivity;
import com.fennovel.app.yunche.activity.MyWebViewActivity;
import com.fennovel.app.yunche.activity.ReportCarLosedActivity;
import com.fennovel.app.yunche.activity.UnbindDeviceActicity;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ServiceFragment extends BaseFragment implements View.OnClickListener  {

	
	public ServiceFragment() {}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    // A null parent means the XML root's layout parameters are not applied against the
	    // container.
	    View view = inflater.inflate(R.layout.fragment_service, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// EventBus looks for onEvent-prefixed methods, such as onEventMainThread below, when it
		// registers; this is paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this the default bus would keep a reference to the destroyed fragment and keep
		// delivering events to it.
		EventBus.getDefault().unregister(this);
	}	
	
	@Override
	public void initNavigationBar() {
		mNavigation.setNavTitle("服务");
		mNavigation.hiddenLeftView(true);
	}

	/**
	 * Events posted on the bus reach here on the main thread and are ignored.
	 */
	public void onEventMainThread(EventBusModel event){
	}

	/**
	 * Only the six ids listed reach this switch; any other id falls to default and does nothing.
	 */
	@OnClick({R.id.ivLosted, R.id.ivFlow, R.id.ivNews, R.id.ivFeedBack,R.id.ivQuestion,R.id.ivUnbind})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivNews:
				Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
				intent.putExtra("title", "资讯");
				// One timestamp string goes into both the signed map and the URL, so the page can
				// send values that match the signature.
				String newstimestamp = DateToStringUtils.timeStamp2Date(System.currentTimeMillis(), null);
				int ver = 1;
				String method="queryAppNewsList";
				// The signed map holds exactly accessToken, timestamp, method and ver; for example
				// method "queryAppNewsList" and ver "1". The URL repeats these four, so a change
				// to one side must be mirrored on the other or the signature no longer matches.
				Map<String, String> newsId2sign = new HashMap<String, String>();
				newsId2sign.put("accessToken",SharedPre.getInstance(MainApplication.getInstance()).getToken());
				newsId2sign.put("timestamp",newstimestamp);
				newsId2sign.put("method",method);
				newsId2sign.put("ver",ver+"");
				String appID = "YOUR_APP_SECRET";
				// The map, the app key literal and the algorithm name "md5" go to HttpCrypto,
				// which returns the sign value.
				String sign = HttpCrypto.getInstance(getActivity()).signRequest(newsId2sign,appID,"md5");
				// The query string follows the "#/Information/" fragment, so the web page reads
				// these values and they are not sent as ordinary server query parameters.
				String news = Constant.API_HOST+"static/public/cloudCar/index.html#/Information/?accessToken="+SharedPre.getInstance(MainApplication.getInstance()).getToken()+"&sign="+sign+"&timestamp="+newstimestamp+"&ver="+ver+"&method="+method;

				intent.putExtra("url", news);
				startActivity(intent);
				break;
			case R.id.ivFeedBack:
				startActivity(AfterSaleActivity.class);
				break;
			case R.id.ivFlow:
				// Same signing scheme as news, with method "getCarListSim" and the "#/Flowquery/"
				// route.
				Intent intent1 = new Intent(getActivity(), MyWebViewActivity.class);
				intent1.putExtra("title", "流量查询");
				String flowstimestamp = DateToStringUtils.timeStamp2Date(System.currentTimeMillis(), null);
				int version = 1;
				String flowmethod="getCarListSim";
				Map<String, String> map = new HashMap<String, String>();
				map.put("accessToken",SharedPre.getInstance(MainApplication.getInstance()).getToken());
				map.put("timestamp",flowstimestamp);
				map.put("method",flowmethod);
				map.put("ver",version+"");
				String AppID = "YOUR_APP_SECRET";
				String Flowsign = HttpCrypto.getInstance(getActivity()).signRequest(map,AppID,"md5");
				String flow = Constant.API_HOST+"static/public/cloudCar/index.html#/Flowquery/?accessToken="+SharedPre.getInstance(MainApplication.getInstance()).getToken()+"&sign="+Flowsign+"&timestamp="+flowstimestamp+"&ver="+version+"&method="+flowmethod;


				intent1.putExtra("url", flow);
				startActivity(intent1);
				break;
			case R.id.ivLosted:
				// Lost-car reporting opens with no extras.
				Intent intent2 = new Intent(getActivity(), ReportCarLosedActivity.class);
				startActivity(intent2);
				break;
			case R.id.ivQuestion:
				// Same signing scheme, with method "queryAppProblemList" and the
				// "#/commonproblem/" route; the intent is built after the URL.
				String qtimestamp = DateToStringUtils.timeStamp2Date(System.currentTimeMillis(), null);
				int qver = 1;
				String qmethod="queryAppProblemList";
				Map<String, String> qid2sign = new HashMap<String, String>();
				qid2sign.put("accessToken",SharedPre.getInstance(MainApplication.getInstance()).getToken());
				qid2sign.put("timestamp",qtimestamp);
				qid2sign.put("method",qmethod);
				qid2sign.put("ver",qver+"");
				String qappID = "YOUR_APP_SECRET";
				String qsign = HttpCrypto.getInstance(getActivity()).signRequest(qid2sign,qappID,"md5");
				String qnews = Constant.API_HOST+"static/public/cloudCar/index.html#/commonproblem/?accessToken="+SharedPre.getInstance(MainApplication.getInstance()).getToken()+"&sign="+qsign+"&timestamp="+qtimestamp+"&ver="+qver+"&method="+qmethod;
				Intent intent8 = new Intent(getActivity(), MyWebViewActivity.class);
				intent8.putExtra("title", "常见问题");
				intent8.putExtra("url", qnews);
				startActivity(intent8);
				break;
			case R.id.ivUnbind:
				Intent intent3 = new Intent(getActivity(), UnbindDeviceActicity.class);
				startActivity(intent3);
				break;
			default:
				break;
		}
	}
}
