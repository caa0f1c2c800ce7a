/*
 * Lets the user choose one of four payment channel rows and moves to that channel's view,
 * recording the chosen payment_id in the shared transfer info for the coin purchase. resume
 * fetches that transfer info from YWChangeCenterView, so it has to run before any row is clicked.
 * For the 19pay row, the card type is cached in YWBaseInfo; if it is still empty, it is fetched
 * over HTTP on a background thread before the view switches.
 */
package com.yw.platform.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.utils.HttpClientApi;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

import org.apache.commons.httpclient.HttpClient;

/**
 * @Description: 充值中心
 */
public class YWInnerPayCenterView extends YWFrameInnerView implements
        View.OnClickListener {

    public YWInnerPayCenterView(Context context) {
        super(context);
    }

    @Override
    protected View getBaseView(LayoutInflater inflater) {
        View view = inflater.inflate(mRes.getLayoutId("yw_payway_list"), null);
        return view;
    }


    // 支付渠道
    private RelativeLayout mAlipayLayout;
    private RelativeLayout mYbpayLayout;
    private RelativeLayout m19PayLayout;
    private RelativeLayout mMo9PayLayout;
    // 用户的支付信息
    private YWTransferInfo mPayInfo = null;

    // 进度弹出框
    private Dialog mProgressdialog = null;


    @Override
    protected void initVariable() {

        isTitleVisible = true;
        isScrollView = true;
        mTitleText = getResources().getString(mRes.getStringId("yw_pay"));
    }

    @Override
    protected void initChildView(View contentView) {

        mAlipayLayout = (RelativeLayout) contentView.findViewById(mRes.getIdId("yw_pay_way_alipay"));
        mYbpayLayout = (RelativeLayout) contentView.findViewById(mRes.getIdId("yw_pay_way_yb"));
        m19PayLayout = (RelativeLayout) contentView.findViewById(mRes.getIdId("yw_pay_way_19pay"));
        mMo9PayLayout = (RelativeLayout) contentView.findViewById(mRes.getIdId("yw_pay_way_mo9"));

        mAlipayLayout.setOnClickListener(this);
        mYbpayLayout.setOnClickListener(this);
        m19PayLayout.setOnClickListener(this);
        mMo9PayLayout.setOnClickListener(this);
    }

    @Override
    protected void resume(boolean hasData, int index) {

        // Every click handler writes into this object, so it has to be set before the first click.
        mPayInfo = YWChangeCenterView.getTransferInfo(YWViewID.PAY_FOR_COIN_VIEW_ID);
    }

    @Override
    public void onClick(View v) {

        // Channel rows map to payment ids: Alipay 1, the yb row 4, 19pay 5, mo9 8. Each is stored,
        // then the matching view is shown.
        if (v == mAlipayLayout) {
            // 支付宝
            mPayInfo.addElement("payment_id", 1);
            YWChangeCenterView.toShowNextView(YWViewID.PAY_ALIPAY_VIEW_ID, null);
        } else if(v == mYbpayLayout){
            mPayInfo.addElement("payment_id", 4);
            YWChangeCenterView.toShowNextView(YWViewID.PAY_YB_BAK_VIEW_ID, null);
        }else if(v==m19PayLayout){
            try {
                //进入面板之前获取卡片类型
                if (!"".equals(YWBaseInfo.g19payCardType)) {
                    mPayInfo.addElement("payment_id", 5);
                    YWChangeCenterView.toShowNextView(YWViewID.PAY_19PAY_VIEW_ID, null);
                }
                else {
                    // 网络请求放到后台线程，完成后回到UI线程进入面板；失败时面板自己再取并提示
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On failure the static value is left as it was, and the panel
                                // still opens below.
                                YWBaseInfo.g19payCardType = getCardtype();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Posted back to this view's thread because the transfer info and the
                            // view switch are changed there, not on the worker thread.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mPayInfo.addElement("payment_id", 5);
                                    if (mProgressdialog != null) {
                                        mProgressdialog.dismiss();
                                    }
                                    YWChangeCenterView.toShowNextView(YWViewID.PAY_19PAY_VIEW_ID, null);
                                }
                            });
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(v==mMo9PayLayout){
        	mPayInfo.addElement("payment_id", 8);
            YWChangeCenterView.toShowNextView(YWViewID.PAY_Mo9PAY_VIEW_ID, null);
        }
    }


    /**
     * Fetches the card type with a GET request that has no parameters, decodes the body as GBK and
     * trims it. Any exception reaches the caller, which catches it in the worker thread.
     */
    private String getCardtype() throws Exception {
        String url = "https://change.19ego.cn/channel.jsp?merchant_id=YOUR_MERCHANT_ID";
        HttpClient client = HttpClientApi.CreateHttpClient();
        HttpClientApi api = new HttpClientApi(client);
        StringBuilder output = new StringBuilder();
        api.getRequest(url, null, output, "gbk");
        return output.toString().trim();
    }
}
