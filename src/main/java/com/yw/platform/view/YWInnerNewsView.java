/*
 * Shows a pull-to-refresh list of news messages for the current app inside the platform's framed
 * view, and keeps a local copy in a database through DBManager. On start and on pull-down refresh,
 * it fetches the first batch with an AsyncTask when the network is up; otherwise it shows what the
 * database holds. Load-more fetches further pages by page number on a plain thread and appends
 * them. All paths fill the shared newslist, which MyAdapter reads by position, and list updates
 * are posted to handlers. Tapping a row opens a dialog with the message text and marks the message
 * read both in memory and in the database.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbenia.mobile.net.RequestParams;
import com.zalbenia.mobile.service.HttpService;
import com.yw.platform.base.ResourceExchange;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWNews;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.data.DBManager;
import com.yw.platform.log.Log;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.platform.view.dialog.CustProgressDialog;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class YWInnerNewsView extends YWFrameInnerView
implements View.OnClickListener,YWListView.IXListViewListener {

	private static final String TAG = "yw_sdk_" + YWInnerNewsView.class.getSimpleName();

	// 进度弹出框
	private Dialog mProgressdialog = null;

	public YWInnerNewsView(Context context) {
		super(context);
	}

	/**
	 * Raw response of the last load-more request; it is written on the worker thread in onLoad and
	 * read in the runnable that onLoad posts.
	 */
	public String newsjson = null;
	private GetNewsAsyncTask getNewsAsyncTask = null;
	public HttpService mHttpService = new HttpService();

	private YWListView lv;
	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(mRes.getLayoutId("yw_news_view"), null);
		return view;
	}

	@Override
	protected void initVariable() {

		isTitleVisible = true;
		isScrollView = false;
		mTitleText = getResources().getString(mRes.getStringId("yw_title_message"));
	}
	private DBManager mgr;
	private Handler aHandler;
	@Override
	protected void initChildView(View contentView) {
		mgr = new DBManager(getContext());
		// Created here so that runnables posted later from the task and the load-more path, such
		// as refreshList and toastNoNetwork, run on this view's thread.
		aHandler = new Handler();
		lv = (YWListView) contentView.findViewById(mRes.getIdId("yw_news_listView"));
		adapter = new MyAdapter(getContext());
		tipsText = (TextView) contentView.findViewById(mRes.getIdId("yw_news_tips"));
		if (CommonFunctionUtils.isNetWorkAvailable(getContext())) {
			getNewsAsyncTask();
		}else {
			// Offline path: stored rows are shown, reversed, which is the same last step the
			// online path applies at the end of onPostExecute.
			newslist = mgr.query();
			Collections.reverse(newslist);
			showNewsList();

		}
	}

	/**
	 * Backing list for MyAdapter. It is replaced, cleared and appended from several paths, and the
	 * adapter is notified after each change.
	 */
	private List<YWNews> newslist = new ArrayList<YWNews>();
	/**
	 * Buffer for one load-more page: it is filled, copied into newslist by addList, then cleared
	 * so the next page starts empty.
	 */
	private List<YWNews> list = new ArrayList<YWNews>();
	public void addList(List<YWNews> news){
		newslist.addAll(news);
	}
	@Override
	public void onClick(View v) {
	}
	private GetNewsAsyncTask getNewsAsyncTask()
	{
		// Each call starts a new task; the field only keeps the most recent one.
		getNewsAsyncTask = new GetNewsAsyncTask();
		getNewsAsyncTask.execute();
		return getNewsAsyncTask;
	}
	/**
	 * 异步
	 */
	@SuppressLint("NewApi")
	private class GetNewsAsyncTask extends AsyncTask<Void, Integer, String> {

		public GetNewsAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is built on first use and reused by later refreshes.
			if (null == mProgressdialog) {
				mProgressdialog = new CustProgressDialog(getContext(),
						ResourceExchange.getInstance(getContext()).getStyleId("yw_LoginDialog"),
						"获取中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		protected String doInBackground(Void... params) {
			// Stays null if getNews throws; onPostExecute then ends up in its catch and shows the
			// no-network toast.
			String result = null;
			YWUnseInfoControl control = new YWUnseInfoControl();
			try {
				result = control.getNews();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String response) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);

			try {
				// A null response throws here and goes to the catch. An empty JSON array means
				// there is no news, so the list is hidden and the tip text is shown.
				if (!response.equals("[]")) {
					Log.v("newtext", "当前游戏有消息1");

					JSONArray jsonArray = new JSONArray(response);//原始内容转为json数组.
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element must have contents, id, title and createtime; a missing key
						// throws, and the remaining elements are skipped. Every fetched item
						// starts unread.
						final JSONObject jsonObj = jsonArray.getJSONObject(i);
						YWNews news = new YWNews();
						news.setContents(jsonObj.get("contents").toString());
						news.setId(jsonObj.get("id").toString());
						news.setTitle(jsonObj.get("title").toString());
						news.setCreatetime(jsonObj.get("createtime").toString());
						news.setIsclick("false");
						newslist.add(news);

						// Saves the current time as month-day hour:minute under refresh_time;
						// onRefresh shows it as the last refresh time.
						newsPrefs = getContext().getSharedPreferences("news_data", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = newsPrefs.edit();
						Date date = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
						String dateString = sdf.format(date);
						edit.putString("refresh_time",dateString);
						edit.commit();
					}
					aHandler.post(refreshList);
					Log.v("newtext", "当前游戏有消息2");
				}else {
					aHandler.post(showNoNews);
				}
				Log.v("newtext", "当前游戏有消息3");
				// Reconciles the fetched batch with the database copy.
				List<YWNews> old = mgr.query();
				Log.v("size",old.size()+"");
				// Empty database: newslist is reversed and stored. For example, server order
				// [A,B,C] is stored as [C,B,A], and the final reverse after the try restores
				// [A,B,C] for display.
				if (old.size() == 0) {
					Log.v("第一次加数据进数据库", "是");
					Collections.reverse(newslist);
					mgr.add(newslist);
				} else {
					// Reversed so that old's first element lines up with newslist's first. Only
					// these two ids are compared: equal ids count as no new news.
					Collections.reverse(old);
					Log.v("aaaa", old.get(0).getId().toString());
					Log.v("bbbb", newslist.get(0).getId().toString());
					if(old.get(0).getId().toString().equals(newslist.get(0).getId().toString())) {
						Log.v("判断有没有新参数", "没有 ");
						// Restores query order and shows the stored rows instead of the fetched
						// ones, so their saved read flags are kept.
						Collections.reverse(old);
						newslist.clear();
						newslist = old;
						aHandler.post(refreshList);
					}else {
						Log.v("判断有没有新参数", "有 ");
						// A different first id replaces the whole table with the fetched list, so
						// every stored read flag goes back to false.
						mgr.deletetable();
						Log.v("db", "已删除");
						Collections.reverse(newslist);
						mgr.add(newslist);
						Log.v("db", "已增加");
						aHandler.post(refreshList);
					}

				} 
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				if (response == null) {
					aHandler.post(toastNoNetwork);
				}
				response = null;
			}	
			// Runs on every path, including after an exception, so the display order is always the
			// reverse of newslist's order at this point.
			Collections.reverse(newslist);
			lv.stopRefresh();
			showNewsList();
			super.onPostExecute(response);
		}

	}

	JSONArray jsonarray = new JSONArray();
	MyAdapter adapter;

	private class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView time;
	}
	/**
	 * Reads the newslist field on every call, so it follows whichever list object the field
	 * currently references.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return newslist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the YWNews at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once and its three child views are cached in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(mRes.getLayoutId("yw_news_view_list"),null);
				holder.img = (ImageView) convertView
						.findViewById(mRes.getIdId("yw_news_img"));
				holder.title = (TextView) convertView
						.findViewById(mRes.getIdId("yw_news_textView1"));
				holder.time = (TextView) convertView
						.findViewById(mRes.getIdId("yw_news_textView2"));
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(newslist.get(position).getTitle().toString());
			// createtime is taken as seconds since the epoch: "1500000000" becomes 1500000000000
			// ms before formatting in the device time zone. A non-numeric value throws
			// NumberFormatException.
			long time = Long.parseLong(newslist.get(position).getCreatetime().toString());  
			long msec = time*1000;  //转换成timemillis
			SimpleDateFormat sdfstr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			String timeText = sdfstr.format(new Date(msec));  
			holder.time.setText(timeText);
			// isclick is a string flag; only the exact value "true" shows the read icon.
			if(newslist.get(position).getIsclick().equals("true")){
				holder.img.setBackgroundResource(mRes.getDrawableId("yw_news_read"));
			}else{
				holder.img.setBackgroundResource(mRes.getDrawableId("yw_news_noread"));
			}
			
			return convertView;
		}
	}
	private Handler mHandler;
	@Override
	protected void resume(boolean hasData, int index) {

	}

	/**
	 * Called after each data change. It rebinds the adapter, registers this view for refresh and
	 * load-more callbacks, and creates mHandler, which onLoad posts to, so load-more needs this to
	 * have run at least once.
	 */
	private void showNewsList(){

		lv.requestLayout();
		adapter.notifyDataSetChanged();
		lv.setPullLoadEnable(true);
		lv.setAdapter(adapter);

		lv.setXListViewListener(this);
		mHandler = new Handler();
		lv.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Redraws the visible rows once scrolling stops.
					lv.invalidateViews();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// 列表点击事件：弹框显示消息内容并标记为已读
		lv.setOnItemClickListener(
				new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						View v = LayoutInflater.from(getContext()).inflate(mRes.getLayoutId("yw_news_get_info"), null);
						final Dialog d =new Dialog(getContext(),mRes.getStyleId("MyDialog"));
						d.setContentView(v);
						d.setCanceledOnTouchOutside(false);
						d.setCancelable(false); 
						d.show();
						WindowManager mWM = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
						Display display = mWM.getDefaultDisplay();
						Window w = d.getWindow();

						WindowManager.LayoutParams lp = w.getAttributes();
						// The dialog is sized after show() to 80% of the display width and 60% of
						// its height, e.g. 1080x1920 gives 864x1152.
						lp.width=(int) (display.getWidth()*0.8); //设置宽度
						lp.height=(int) (display.getHeight()*0.6); //设置高度
						w.setAttributes(lp);
						TextView info = (TextView) v.findViewById(mRes.getIdId("yw_news_textView"));
						ImageView dismiss = (ImageView) v.findViewById(mRes.getIdId("yw_dialog_del_icon"));
						// The code takes the clicked position as one past the newslist index, so
						// position-1 is the message used here.
						info.setText(newslist.get(position-1).getContents().toString());
						newslist.get(position-1).setIsclick("true");
						ImageView readIcon = (ImageView) view.findViewById(mRes.getIdId("yw_news_img"));
						readIcon.setBackgroundResource(mRes.getDrawableId("yw_news_read"));
						YWNews clickedNews = new YWNews();
						clickedNews.id = newslist.get(position-1).getId();
						// The database update is keyed only by id, so only the id is copied into
						// this YWNews.
						mgr.updateisclick(clickedNews);
						List<YWNews> storedNews = mgr.query();
						Collections.reverse(storedNews);
						ArrayList<Map<String, String>> list = new ArrayList<Map<String,String>>();
						Iterator<YWNews> iterator = storedNews.iterator();
						while(iterator.hasNext()){
							YWNews news = iterator.next();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id",news.id);
							map.put("title",news.title);
							map.put("createtime",news.createtime);
							map.put("isclick",news.isclick);
							list.add(map);
						}
						lv.requestLayout();
						adapter.notifyDataSetChanged();
						dismiss.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The dialog cannot be cancelled by touch or back, so this icon is
								// the way to close it.
								if(d!=null){
									d.dismiss();
								}
							}
						});
					}
				}
				);
	}

	private TextView tipsText;
	@Override
	public void onRefresh() {
		if (CommonFunctionUtils.isNetWorkAvailable(getContext())) {	
			if (null == newsPrefs) {
				newsPrefs = getContext().getSharedPreferences("news_data", Context.MODE_PRIVATE);
			}
			lv.setRefreshTime(newsPrefs.getString("refresh_time", ""));
			newslist.clear();
			adapter.notifyDataSetChanged();
			getNewsAsyncTask();
			pags = 0;
		}else {
			// Offline refresh stops the spinner and falls back to the stored rows, shown in the
			// same order as at start-up.
			lv.stopRefresh();
			aHandler.post(toastNoNetwork);
			newslist = mgr.query();
			Collections.reverse(newslist);
			showNewsList();

		}
	}
	SharedPreferences newsPrefs;
	Runnable showNoNews = new Runnable(){
		@Override
		public void run() {
			lv.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			tipsText.setText("没有更多消息");
		}
	};
	Runnable toastNoMoreNews = new Runnable(){
		@Override
		public void run() {
			// After an empty page the load-more footer is switched off until showNewsList enables
			// it again.
			lv.setPullLoadEnable(false);
			Toast.makeText(getContext(), "没有更多消息", Toast.LENGTH_SHORT).show();
		}
	};
	Runnable toastNoNetwork = new Runnable(){
		@Override
		public void run() {
			Toast.makeText(getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
		}
	};
	Runnable refreshList = new Runnable(){
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Page counter, incremented before each request, so the first load-more asks for page 1, then
	 * 2, and so on.
	 */
	private int pags = 0;
	@Override
	public void onLoadMore() {
		if (CommonFunctionUtils.isNetWorkAvailable(getContext())) {
			// The HTTP request runs on this new thread; onLoad posts its results back through
			// mHandler.
			new Thread((new Runnable() {
				public void run() {
					onLoad();
				}

			})).start();
		}else {
			lv.stopRefresh();
			lv.stopLoadMore();
			lv.setRefreshTime("刚刚");
			aHandler.post(toastNoNetwork);
		}
	}

	private void onLoad() {
		RequestParams params = new RequestParams();
		pags++;
		params.put("app_id", YWBaseInfo.gAppId);
		params.put("pags", String.valueOf(pags));
		try {
			// Sends the app id and the page number; a failure leaves newsjson null.
			newsjson = mHttpService.httpPost("http://mobile.platform.example/?m=AppGame&action=NewsSelect", params);
		} catch (Exception e) {

			e.printStackTrace();
			newsjson = null;
		}

		// the request ran on this worker thread; the list is changed on the UI thread
		mHandler.post(new Runnable() {
			public void run() {
				Log.v("newtext", newsjson);
				// A null newsjson does not match here and fails in the JSONArray constructor,
				// which the catch logs.
				if ("[]".equals(newsjson)) {
					Log.v("asd", "没有数据了");
					aHandler.post(toastNoMoreNews);
				}else {
					try {
						Log.v("newtext", "当前游戏有消息");
						JSONArray jsonArray = new JSONArray(newsjson);//原始内容转为json数组.
						Log.e("erre",jsonArray.length()+"");
						for (int i = 0; i < jsonArray.length(); i++) {
							final JSONObject jsonObj = jsonArray.getJSONObject(i);
							YWNews news = new YWNews();
							news.setContents(jsonObj.get("contents").toString());
							news.setId(jsonObj.get("id").toString());
							news.setTitle(jsonObj.get("title").toString());
							news.setCreatetime(jsonObj.get("createtime").toString());
							news.setIsclick("false");
							list.add(news);
						}
						addList(list);
						Log.e("list", list.size()+"");
						Log.e("list", list+"");
						lv.requestLayout();
						adapter.notifyDataSetChanged();
						// The page has already been copied into newslist, so clearing the buffer
						// leaves the shown rows intact.
						list.clear();
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.e("Exception", e.toString());
					}
				}
				// The refresh and load-more indicators are stopped whatever the outcome.
				lv.stopRefresh();
				lv.stopLoadMore();
				lv.setRefreshTime("刚刚");
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the database and consumes the event; repeated or other keys
		// go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			mgr.closeDB();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
