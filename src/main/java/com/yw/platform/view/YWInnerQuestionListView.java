/*
 * Shows the signed-in user's submitted feedback questions in a pull-to-refresh list, and opens a
 * detail dialog when a row is tapped. initChildView starts the first load. onRefresh and
 * onLoadMore later call getquestionList, which checks the network and the session, optionally
 * clears data, and runs a GetQuestionListAsyncTask. The task fetches the page named by the static
 * page counter, turns the JSON reply into maps appended to the shared data list, and refreshes
 * MyAdapter, which binds those maps to rows. A successful reply also stores a refresh time in
 * preferences, and onRefresh shows it on the next pull.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.platform.base.ResourceExchange;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.platform.view.dialog.CustProgressDialog;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWListView;
import com.yw.platform.view.widget.YWViewID;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Title: InnerQuestionList</p>
 * <p>Description: 问题反馈列表界面</p>
 */
public class YWInnerQuestionListView extends YWFrameInnerView implements View.OnClickListener,
        YWListView.IXListViewListener {
    private final static String TAG = "yw_sdk_YWInnerQuestionListView";
    private YWListView lv;
    private MyAdapter adapter;
    /**
     * mProgressdialog is created once and shown only for a first load. dialog holds the most
     * recent detail dialog so its close button can dismiss it.
     */
    private Dialog mProgressdialog = null, dialog = null;
    private GetQuestionListAsyncTask getQuestionListAsyncTask = null;
    private Context context = null;
    /**
     * Each map carries the keys title, info, createtime, ret_createtime and ret_contents.
     * MyAdapter and the item-click dialog both read them by row index.
     */
    private List<Map<String, Object>> data;
    SharedPreferences share;
    /**
     * Static, so every instance shares it. It is the page number sent with each request, and
     * initVariable and onRefresh set it back to 0.
     */
    private static int page = 0;
    private TextView submitQuestionText;

    @Override
    protected View getBaseView(LayoutInflater inflater) {
        View view = inflater.inflate(mRes.getLayoutId("yw_user_service_question_list"), null);
        return view;
    }

    public YWInnerQuestionListView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void initVariable() {
        isTitleVisible = true;
        isScrollView = false;
        mTitleText = this.getResources().getString(mRes.getStringId("yw_user_service_title"));
        data = new ArrayList<Map<String, Object>>();
        // Reset here because the static counter would otherwise keep the value left by an earlier
        // instance of this view.
        page = 0;
    }

    @Override
    protected void initChildView(View contentView) {
        submitQuestionText = (TextView) this.findViewById(mRes.getIdId("text2"));
        submitQuestionText.setOnClickListener(this);
        lv = (YWListView) findViewById(mRes.getIdId("lv"));
        lv.setPullLoadEnable(true);
        // isFirst true shows the progress dialog, and isClean true starts from an empty list.
        getquestionList(YWControlCenter.getInstance().getUid() + "", true, true);
        lv.setXListViewListener(this);
        lv.setOnItemClickListener(new ListViewListener());
    }

    /**
     * <p>Title: getquestionList</p>
     * <p>Description: 获取问题列表信息</p>
     * @param uid        用户id
     * @param isFirst    是否为第一次获取数据
     * @param isClean    是否刷新清除列表
     * @return GetQuestionListAsyncTask
     */
    private GetQuestionListAsyncTask getquestionList(final String uid, final boolean isFirst, boolean isClean) {
        // Both early exits stop the refresh and load-more indicators so a pull gesture does not
        // keep spinning. Their null return is what onLoadMore reads as "no request sent".
        if (!CommonFunctionUtils.checkNetWork(context)) {
            lv.stopRefresh();
            lv.stopLoadMore();
            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (!isLogin(context)) {
            lv.stopRefresh();
            lv.stopLoadMore();
            Toast.makeText(context, "用户未登录", Toast.LENGTH_SHORT).show();
            return null;
        }
        // The list is emptied before the reply arrives. Pull-load is re-enabled to undo a
        // setPullLoadEnable(false) left by an earlier "no more" reply.
        if (isClean) {
            data.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            lv.setPullLoadEnable(true);
        }
        getQuestionListAsyncTask = new GetQuestionListAsyncTask(uid, isFirst);
        getQuestionListAsyncTask.execute();
        return getQuestionListAsyncTask;
    }

    private class ListViewListener implements AdapterView.OnItemClickListener {

        @Override
        @SuppressLint("InlinedApi")
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // The click position is one ahead of the data index, so tapping position 1 opens data
            // entry 0.
            index -= 1;
            View v = LayoutInflater.from(context).inflate(mRes.getLayoutId("yw_question_dialog"), null);
            dialog = new Dialog(context, mRes.getStyleId("question_dialog"));
            dialog.setContentView(v);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            WindowManager mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = mWM.getDefaultDisplay();
            Window w = dialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // 定义dialog宽度
            lp.width = (int) (display.getWidth() * 0.8);
            // 定义dialog高度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);
            TextView title = (TextView) v.findViewById(mRes.getIdId("title"));
            TextView create_time = (TextView) v.findViewById(mRes.getIdId("create_time"));
            TextView content = (TextView) v.findViewById(mRes.getIdId("content"));
            TextView ret_time = (TextView) v.findViewById(mRes.getIdId("ret_time"));
            TextView ret_content = (TextView) v.findViewById(mRes.getIdId("ret_content"));
            ImageView close = (ImageView) v.findViewById(mRes.getIdId("close"));
            // An empty reply text hides both reply views. Otherwise the reply time and text are
            // shown under the question.
            if (!data.get(index).get("ret_contents").toString().equals("")) {
                ret_time.setVisibility(View.VISIBLE);
                ret_content.setVisibility(View.VISIBLE);
                ret_time.setText("客服回复   " + data.get(index).get("ret_createtime").toString());
                ret_content.setBackgroundResource(mRes.getDrawableId("yw_login_input_fill"));
                ret_content.setText(data.get(index).get("ret_contents").toString());
            } else {
                ret_time.setVisibility(View.GONE);
                ret_content.setVisibility(View.GONE);
            }
            title.setText(data.get(index).get("title").toString());
            create_time.setText("反馈内容   " + data.get(index).get("createtime").toString());
            content.setText(data.get(index).get("info").toString());
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

    }

    /**
     * <p>Title: onRefresh</p>
     * <p>Description: 下拉刷新</p>
     */
    @Override
    public void onRefresh() {
        page = 0;

        if (share == null) {
            share = context.getSharedPreferences("question_data", Context.MODE_PRIVATE);
        }
        // The time shown is the one saved by the last successful load, read before the new request
        // starts.
        lv.setRefreshTime(share.getString("refresh_time", ""));
        // With isFirst false no progress dialog appears, and onPostExecute stops the pull
        // indicators instead.
        getquestionList(YWControlCenter.getInstance().getUid() + "", false, true);

    }

    /**
     * <p>Title: onLoadMore</p>
     * <p>Description: 上拉加载更多</p>
     */
    @Override
    public void onLoadMore() {
        // The page advances before the request, and steps back when no request is sent or it
        // fails; onRefresh resets it to 0.
        page++;
        if (getquestionList(YWControlCenter.getInstance().getUid() + "", false, false) == null) {
            page--;
        }
    }

    /**
     * Finds each TextView on first request and caches it, so a recycled row does not call
     * findViewById again.
     */
    static class ViewHolder {
        private TextView title;
        private View view;
        private TextView time;
        private TextView info;
        private TextView isDeal;
        private ResourceExchange mRes;

        ViewHolder(View view, ResourceExchange mRes) {
            this.view = view;
            this.mRes = mRes;
        }

        public TextView getTitle() {
            if (title == null) {
                title = (TextView) view.findViewById(mRes.getIdId("tv"));
            }
            return title;
        }

        public TextView getTime() {
            if (time == null) {
                time = (TextView) view.findViewById(mRes.getIdId("time"));
            }
            return time;
        }

        public TextView getInfo() {
            if (info == null) {
                info = (TextView) view.findViewById(mRes.getIdId("info"));
            }
            return info;
        }

        public TextView getIsDeal() {
            if (isDeal == null) {
                isDeal = (TextView) view.findViewById(mRes.getIdId("is_deal"));
            }
            return isDeal;
        }
    }

    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row's map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A row layout is inflated only when the list offers no recycled view. Otherwise
                // the holder stored in the tag is reused.
                convertView = mInflater.inflate(mRes.getLayoutId("yw_question_item"), null);
                holder = new ViewHolder(convertView, mRes);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.getTitle().setText((String) data.get(position).get("title"));
            holder.getInfo().setText((String) data.get(position).get("info"));
            holder.getTime().setText((String) data.get(position).get("createtime"));
            // After trimming, a whitespace-only reply also counts as unprocessed ("未处理"). Any
            // other text marks the row as processed ("已处理").
            if (data.get(position).get("ret_contents").toString().trim().equals("")) {
                holder.getIsDeal().setText("未处理");
            } else {
                holder.getIsDeal().setText("已处理");
            }
            return convertView;
        }

    }

    /**
    * 获取问题列表
    * @ClassName: GetQuestionListAsyncTask
    */
    @SuppressLint("NewApi")
    private class GetQuestionListAsyncTask extends AsyncTask<Void, Integer, String> {
        private String uid;
        private boolean isFirst = false;

        public GetQuestionListAsyncTask(String uid, boolean isFirst) {
            this.uid = uid;
            this.isFirst = isFirst;
        }

        @Override
        protected void onPreExecute() {
            // Only a first load shows the progress dialog, and later first loads reuse the same
            // dialog object.
            if (isFirst) {
                if (mProgressdialog == null) {
                    mProgressdialog = new CustProgressDialog(getContext(), mRes.getStyleId("yw_LoginDialog"),
                            "正在获取数据...");
                }
                mProgressdialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // page is read here on the background thread, so it carries any change onLoadMore
                // made before execute.
                result = YWUnseInfoControl.getInstance(getContext()).getQuestionList(uid.trim(), page);
            } catch (Exception e) {
                // Any exception is logged and leaves result null.
                Log.e(TAG, e.toString());
            }
            return result;
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        protected void onPostExecute(String result) {
            try {
                // The reply is compared with the literal text "null", which marks an empty page. A
                // first load reports an empty list. Any other load reports that there is nothing
                // more and disables pull-to-load. A null result makes this call throw, which jumps
                // to the catch below.
                if (result.equals("null") && isFirst) {
                    Toast.makeText(context, "当前提单列表为空", Toast.LENGTH_SHORT).show();
                }
                if (result.equals("null") && !isFirst) {
                    Toast.makeText(context, "无更多提单信息", Toast.LENGTH_SHORT).show();
                    lv.setPullLoadEnable(false);
                }
                if (!result.equals("null")) {
                    JSONArray ja = new JSONArray(result);
                    if (ja.length() > 0) {
                        Map<String, Object> map = null;
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            // After this loop, key holds the last key the iterator returned, and
                            // only that key decides what this object contributes.
                            Iterator<String> it = jo.keys();
                            String key = null;
                            while (it.hasNext()) {
                                key = it.next();
                            }
                            // A "title" object starts a new record map. The "contents",
                            // "createtime" and "ret_createtime" objects add fields to it. A
                            // "ret_contents" object adds the last field and appends the map to
                            // data, so a record enters the list only once its ret_contents object
                            // has been read.
                            if (key.equals("title")) {
                                map = new HashMap<String, Object>();
                                map.put("title", jo.getString("title"));
                            }
                            if (key.equals("contents")) {
                                map.put("info", jo.getString("contents"));
                            }
                            if (key.equals("createtime")) {
                                // The server time is multiplied by 1000, reading it as seconds,
                                // before it becomes a Date. For example, 1500000000 becomes
                                // 1500000000000 milliseconds.
                                String date = format.format(new Date(jo.getLong("createtime") * 1000));
                                map.put("createtime", date);
                            }
                            if (key.equals("ret_createtime")) {
                                String date = format.format(new Date(jo.getLong("ret_createtime") * 1000));
                                map.put("ret_createtime", date);
                            }
                            if (key.equals("ret_contents")) {
                                map.put("ret_contents", jo.getString("ret_contents"));
                                data.add(map);
                            }
                        }
                    }
                    // The first successful reply creates and attaches the adapter. Later replies
                    // only notify it, because it already reads the shared data list.
                    if (adapter == null) {
                        adapter = new MyAdapter(getContext());
                        lv.setAdapter(adapter);
                    } else
                        adapter.notifyDataSetChanged();
                    share = context.getSharedPreferences("question_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = share.edit();
                    Date date = new Date();
                    // The saved time holds only month, day, hour and minute. commit writes it
                    // synchronously before the indicators are stopped.
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                    String d = format.format(date);
                    edit.putString("refresh_time", d);
                    edit.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Reached by a null result from a failed fetch as well as by JSON parsing errors.
                // Both show the same network-error toast.
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                // a failed load-more leaves the page it asked for to the next one
                if (result == null && page > 0) {
                    page--;
                }
            }

            // A first load only closes the progress dialog. Refresh and load-more runs stop both
            // list indicators, whichever gesture started them.
            if (isFirst) {
                CommonFunctionUtils.cancelDialog(mProgressdialog);
            } else {
                lv.stopRefresh();
                lv.stopLoadMore();
            }
            super.onPostExecute(result);

        }
    }

    /**
     * Sets the list height to the sum of each row's measured height, plus dividers between rows,
     * plus 100. Example: 3 rows of 50 pixels with 2-pixel dividers give 150 + 4 + 100 = 254. With
     * no rows, the divider term is negative.
     */
    public void setListViewHeight(YWListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        final int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its own
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height =
                totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 100;
        listView.setLayoutParams(params);
    }

    @Override
    protected void resume(boolean hasData, int requestCode) {

    }

    public boolean isLogin(Context ctx) {
        // The ctx argument is not read. A user counts as logged in when the global user info
        // exists and its session id is non-empty.
        if (YWBaseInfo.gUserInfo == null || TextUtils.isEmpty(YWBaseInfo.gUserInfo.getSessionId())) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the submit-question text is handled. It switches the center view to the
        // question-submission screen.
        if (v == submitQuestionText) {
            YWChangeCenterView.toShowView(getContext(), -1, YWViewID.YW_USER_SERVICE_SUB_QUESTION_VIEW_ID, null);
        }
    }
}
