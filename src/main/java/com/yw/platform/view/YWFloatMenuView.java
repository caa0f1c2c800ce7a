package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbenia.mobile.net.RequestParams;
import com.zalbenia.mobile.service.HttpService;
import com.yw.platform.YWPlatform;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWNews;
import com.yw.platform.data.DBManager;
import com.yw.platform.log.Log;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class YWFloatMenuView extends YWFrameInnerView {
	Context  mContext;
	int times = 0;
	private PopupWindow popupWindow;
	private WindowManager mWM = null;
	private WindowManager.LayoutParams mWMParams=null;
	public static View win=null;
	  public ImageView imageView;
	  public TextView newscount;
	private List<YWNews> folatnews = new ArrayList<YWNews>();
	private List<YWNews> newslastest = new ArrayList<YWNews>();
	private DBManager mgr;
	boolean isShow=false;
	String newsjson = null;
	int tag=0;
	int windowCount=1;
	Handler handler;
	public YWFloatMenuView(Context context,int x,int y)
    {
		super(context);
        mContext=context;
    }
	int newY=0;
	int oldOffsetX;
	int oldOffsetY;
	public void showFloatButton()
    {
		
		// The global flags keep to one button at a time. showMenuView clears gIsFloat, and the
		// menu handlers clear gFloatWindowManager before calling showFloatButton() again.
		if(!YWBaseInfo.gIsFloat&&YWBaseInfo.gFloatWindowManager==null){
		mWM=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		win=LayoutInflater.from(mContext).inflate(mRes.getLayoutId("yw_float_layout"),null);
		
		imageView = (ImageView) win.findViewById(mRes.getIdId("showbtn"));
		win.setBackgroundColor(Color.TRANSPARENT);
		newscount = (TextView) win.findViewById(mRes.getIdId("showbtn_txt_news"));
		
		final WindowManager wm = mWM;
		YWBaseInfo.gFloatWindowManager=wm;
		mWMParams =new WindowManager.LayoutParams();
		
		mWMParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

		// These flags let key input, and touches outside this small window, reach the app
		// underneath.
		mWMParams.flags =WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		mWMParams.gravity =Gravity.LEFT | Gravity.TOP;
		mWMParams.x=0;
		// newY of 0 means no saved height, so the button starts at y=200. Otherwise it reopens
		// where it was last tapped.
		if(newY==0){
			mWMParams.y=200;	
		}else{
			mWMParams.y=newY;	
		}
		mWMParams.width=120;
		mWMParams.height=120;
		mWMParams.format=PixelFormat.TRANSLUCENT;
		wm.addView(win, mWMParams);
		win.setOnTouchListener(new View.OnTouchListener() {
			float lastX;
			float lastY;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				float x = event.getX();
				float y = event.getY();
				// tag 0 means no drag is in progress, so the window position is captured as the
				// gesture start. A MOVE sets tag to 1, which keeps later events from overwriting
				// it.
				if(tag == 0){
				oldOffsetX = mWMParams.x;
                oldOffsetY = mWMParams.y;
				}
				if (action == MotionEvent.ACTION_DOWN) {
					if(popupWindow!=null){
				    popupWindow.dismiss();
					}
					lastX = x;
					lastY = y;
					
				} else if (action == MotionEvent.ACTION_MOVE) {
					// Event coordinates are relative to the window, so the offset from the down
					// point moves the window. For example, down at x=40 and a move reported at 55
					// shifts it 15 px right.
					mWMParams.x += (int) (x - lastX);
					mWMParams.y += (int) (y - lastY);
					tag=1;
					mWM.updateViewLayout(win, mWMParams);
				} else if (action == MotionEvent.ACTION_UP) {
					int newOffsetX = mWMParams.x;
                    int newOffsetY = mWMParams.y;
					// On release the button snaps back to the left edge and keeps its vertical
					// offset.
					mWMParams.x=0;
					mWMParams.y+= (int) (y - lastY);
					mWM.updateViewLayout(win, mWMParams);
					// a release close to where the touch started counts as a tap
					if (Math.abs(oldOffsetX - newOffsetX) < 25
                            && Math.abs(oldOffsetY - newOffsetY) < 25) {
						// A tap counts only if the offset is under 25 px on both axes; 10 right
						// and 20 down still counts. The height is saved so the menu and the next
						// button open at the same place. Both branches open the menu; only isShow
						// differs.
						newY=mWMParams.y;
						if(isShow==true){	
						wm.removeView(win);
						newslastest.clear();
						showMenuView();
						isShow=false;
						}else{
						wm.removeView(win);
						newslastest.clear();
						showMenuView();
						isShow=true;
						}
					}else{
						// After a drag, tag is reset so the next gesture captures a fresh start
						// position.
						tag=0;
					}
				}

				
				
				// Returning false leaves the event unconsumed.
				return false;
			}
		});
		YWBaseInfo.gIsFloat = true;
		
		// The news check runs only while times is 0. getnewslatest increments times, so rebuilding
		// the button afterwards does not check again. It runs on its own thread and posts the
		// badge back to this thread through handler.
		if(times==0){
			handler=new Handler();
			new Thread(checkNewMsg).start();
			}
		}else{
			Log.d("xuanfu", "exist");
		}
	}
	public void showMenuView(){
	    YWBaseInfo.gIsFloat = false;
		mWM=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		win=LayoutInflater.from(mContext).inflate(mRes.getLayoutId("yw_float_menu"),null);
		imageView = (ImageView) win.findViewById(mRes.getIdId("showbtn"));
		newscount2 = (TextView) win.findViewById(mRes.getIdId("message_txt_news"));
		// The menu badge copies the button badge and is shown only when the button badge is
		// visible.
		if(newscount.getVisibility()==View.GONE){
			newscount2.setVisibility(View.GONE);			
		}else{
			newscount2.setVisibility(View.VISIBLE);			
			newscount2.setText(newscount.getText().toString());
		}
		win.setBackgroundColor(Color.TRANSPARENT);
		final WindowManager menuWindowManager=mWM;
		System.out.println("YWBaseInfo.gFloat  "+YWBaseInfo.gFloatWindowManager);
		mWMParams = new WindowManager.LayoutParams();
		mWMParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mWMParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWMParams.x = 0;
		mWMParams.y = newY;
		// The menu window has a fixed size of 1200x150 px, at the left edge and the saved height.
		mWMParams.width = 1200;
		mWMParams.height = 150;
		mWMParams.format = PixelFormat.TRANSLUCENT;
		    	
		menuWindowManager.addView(win, mWMParams);
		ImageView showbtn = (ImageView) win.findViewById(mRes.getIdId("showbtn"));
		showbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each item removes the menu and clears gFloatWindowManager, so showFloatButton() passes its
				// guard and adds the button again.
				menuWindowManager.removeView(win);
				YWBaseInfo.gFloatWindowManager=null;
				showFloatButton();
			}
		});
        ImageView yw_news = (ImageView) win.findViewById(mRes.getIdId("yw_news"));
		yw_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindowManager.removeView(win);
				YWBaseInfo.gFloatWindowManager=null;
				showFloatButton();
				YWChangeCenterView.toShowView(mContext, -1, YWViewID.YW_NEWS_VIEW_ID,null);
				// mgr is the database opened in getnewslatest. Opening the news view also hides
				// both badges.
				mgr.closeDB();
				newscount.setVisibility(View.GONE);
				newscount2.setVisibility(View.GONE);
			}
		});
        ImageView yw_uservice = (ImageView) win.findViewById(mRes.getIdId("yw_uservice"));
		yw_uservice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindowManager.removeView(win);
				YWBaseInfo.gFloatWindowManager=null;
				showFloatButton();
				YWChangeCenterView.toShowView(mContext, -1, YWViewID.YW_USER_SERVICE_VIEW_ID,null);
				
			}
		});
        ImageView yw_personal = (ImageView) win.findViewById(mRes.getIdId("yw_personal"));
		yw_personal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindowManager.removeView(win);
				YWBaseInfo.gFloatWindowManager=null;
				showFloatButton();
				YWPlatform.getInstance().ywEditUserInfo(mContext);
			
				
			}
		});
		ImageView yw_exit = (ImageView) win.findViewById(mRes.getIdId("yw_float_exit"));
		yw_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(win!=null){
					menuWindowManager.removeView(win);
				}
					// Exit clears both flags and leaves no window, so the next showFloatButton() call builds
					// the button from scratch.
					YWBaseInfo.gIsFloat = false;
					YWBaseInfo.gFloatWindowManager=null;				
			}
		});
	    }
	
	private TextView newscount2;
	
	Runnable checkNewMsg = new Runnable() {

		@Override
		public void run() {
			getnewslatest();
		}
	};

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		return null;
	}
	@Override
	protected void initVariable() {
	}
	@Override
	protected void initChildView(View convertView) {
	}
	@Override
	protected void resume(boolean hasData, int viewId) {
	}
	
	/**
	 * Sends the id of the last row from the local news table and gets back a count of newer items.
	 */
	private void getnewslatest() {
		times++;
		mgr = new DBManager(getContext());
		HttpService httpService = new HttpService();
		folatnews=mgr.query();
		mgr.closeDB();
		// With an empty table no request is made.
		if (folatnews.size() != 0) {
			try {
				RequestParams params = new RequestParams();
				params.put("app_id", YWBaseInfo.gAppId);
				params.put("id", folatnews.get(folatnews.size()-1).getId().toString());
				newsjson = httpService.httpPost("http://mobile.platform.example/?m=AppGame&action=NewsSelectCount",params);
				System.out.println("result:" + newsjson);
				// The "app_id not found" reply or "0" leaves the badge unchanged. Any other reply
				// text is shown as the count, as is.
				if(newsjson.equals("app_id不存在！"))
				{
					Log.v("back", "app_id不存在！");
				}else
				{
					if (newsjson.equals("0")) {
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								newscount.setVisibility(View.VISIBLE);
								newscount.setText(newsjson);
							}
						});
					}
				}
			} catch (Exception e) {
				// Network or parse failures are only logged, and the badge keeps its state.
				Log.v("Exception", e.toString());
			}
			
		} else {
			Log.v("Exception", "当前数据库没有内容");
		}
	}
	
}
