/*
 * Runs a prepaid-card payment screen that fills its card-type list from a remote channel list and
 * submits the card for payment in the background. initChildView shows a loading dialog and starts
 * getCardThread; that thread parses the pipe-separated reply into parallel id, code and type-name
 * arrays and posts mUpdateResults back through cwjHandler to fill the type spinner. resume reads
 * the amount, exchange rate and coin name from the transfer info; changeCardValueSpinner uses the
 * amount to limit which face values are offered. A pay click copies the inputs into mPayInfo,
 * validates them, and toPay looks up the selected type's id and code by spinner position before
 * calling the pay control.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.platform.YWCallBackListener;
import com.yw.platform.base.ResourceExchange;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWPayControl;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.platform.utils.HttpClientApi;
import com.yw.platform.view.assist.YWViewCheckInput;
import com.yw.platform.view.dialog.CustProgressDialog;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;

public class YWInnerCard19PayView extends YWFrameInnerView implements View.OnClickListener{
    
    private static final String TAG = "yw_sdk_YWInnerCard19PayView";
    
    private Spinner mCardTypeSpinner;
    private Spinner mValueChoiceSpinner;
    private EditText mCardIdEdit;
    private EditText mCardPwdEdit;
    private EditText mCardMoneyEdit;
    private TextView mShowGameCoin,mShowExchaneRato;
    private Button mPayButton;
    
    /**
     * Spinner position of the chosen card type; it picks the face-value array in
     * changeCardValueSpinner and is the index into mCardIdItems and mCardPmItems in
     * doInBackground.
     */
    private int mCardType = 0;
    /**
     * Amount requested by the caller via resume; when positive, the value spinner only lists face
     * values at or above it.
     */
    private int mInitValue = 0;
    private boolean isConfirmPay = false;
    
    /**
     * Coins per unit of money; getResultShowText multiplies by it and getExchangeRatoShowText
     * shows it as "rate:1".
     */
    private int mExchangeRato = 10;
    
    private YWTransferInfo mPayInfo;
    private int mPayMoney;
    
    private AsyncTask<Integer, Integer, YWReturnInfo> mPayAsyncTask = null;
    /**
     * One dialog field serves both the loading and the paying phase; mUpdateResults sets it to
     * null, so the next onPreExecute builds a new one.
     */
    private Dialog mProgressdialog = null;
    
    private  String mCoinName = null;
    
    public String mCardInfo = "";
    /** 构造器 */
    public YWInnerCard19PayView(Context context) {
        super(context);        
    }   
    
    /**
     * Comma-joined accumulators built in getCardThread; they are appended to, never reset, before
     * being split into the item arrays.
     */
    private String mCardId = "";
    private String mCardCode = "";
    private String mCardTypes = "";
    private String mCardName = ""; 
    
    @Override
    protected View getBaseView(LayoutInflater inflater) {
        return inflater.inflate(mRes.getLayoutId("yw_pay_card_view"), null);
    }

    @Override
    protected void initVariable() {
        isTitleLeftVisible = true;
        mTitleText = this.getResources().getString(mRes.getStringId("yw_pay"));
        isScrollView = true;
    }
    
    /**
     * Static, so it is shared by every instance and stops a second loading thread from starting
     * while one is still running.
     */
    private static boolean isLoadingCardType=false;
    /**
     * Sends a blocking GET through HttpClientApi, decodes the body as gbk and returns it trimmed;
     * it must run off the UI thread, which getCardThread ensures.
     */
    private String getCardtype() throws Exception {
        HttpClient httpClient  = HttpClientApi.CreateHttpClient();
        HttpClientApi httpClientApi = new HttpClientApi(httpClient);
        StringBuilder response = new StringBuilder();
        httpClientApi.getRequest("https://change.19ego.cn/channel.jsp?merchant_id=YOUR_MERCHANT_ID", null, response, "gbk");
        return response.toString().trim();
    }
    
    /**
     * Loads the card list on a worker thread and always posts mUpdateResults at the end, so the
     * loading dialog closes on success and on failure alike.
     */
    public void getCardThread(){
        if(!isLoadingCardType){
        isLoadingCardType = true;
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    // The raw reply is cached in YWBaseInfo.g19payCardType, so only the first
                    // successful load hits the network; an empty cache means fetch again.
                    if("".equals(YWBaseInfo.g19payCardType)){
                        mCardInfo = getCardtype();
                        YWBaseInfo.g19payCardType = mCardInfo;
                    }else{
                        mCardInfo = YWBaseInfo.g19payCardType;
                    } 
                    
                    if(!"".equals(mCardInfo)){
                    // Records come in groups of four fields, and field 2 of each group is not
                    // used. For example, "a|b|c|d|e|f|g|h" gives ids "a,e", codes "b,f" and type
                    // names "d,h", so index k in each array describes the same card type.
                    String cardInfos[] = mCardInfo.split("\\|");
                    //得到卡名ID 以及卡号
                    for(int i = 0;i<cardInfos.length;i++){
                        if(i%4==0){
                            mCardId += cardInfos[i] + ",";
                        }
                    }
                    //得到卡密
                    for(int i = 1;i<cardInfos.length;i=i+4){
                        mCardCode += cardInfos[i] + ",";
                    }
                    for(int i = 3;i<cardInfos.length;i=i+4){
                        mCardTypes += cardInfos[i] + ",";
                    }
                    // Drops the trailing comma added by the loops above; the types string is also
                    // trimmed before it is split.
                    mCardId  = mCardId.substring(0,mCardId.length()-1);
                    mCardCode = mCardCode.substring(0,mCardCode.length()-1);
                    mCardTypes = (mCardTypes.substring(0,mCardTypes.length()-1)).trim();
                    mCardTypItems = mCardTypes.split(",");
                    mCardIdItems = mCardId.split(",");
                    mCardPmItems = mCardCode.split(",");
                    }
                } catch (Exception ex) {
                    // On any failure the cache is cleared, so the next call retries the request
                    // instead of reusing a bad value.
                    Log.e(TAG, "get cardType error:"+ex.getMessage());
                    mCardInfo = "";
                    YWBaseInfo.g19payCardType = "";
                }
                // Clearing the flag before posting lets a later call start a new load once this
                // one has finished.
                isLoadingCardType = false;
                cwjHandler.post(mUpdateResults);
            }
        }).start();
        }
    }
    
    @Override
    protected void initChildView(View v) {
        // Created only when none exists; the loading text shows until mUpdateResults cancels it.
        if(mProgressdialog==null){
            mProgressdialog = new CustProgressDialog(getContext(), ResourceExchange.getInstance(getContext()).getStyleId("yw_LoginDialog"), "加载数据中...");
        }
        mProgressdialog.show();
        getCardThread();
        
        
        mCardTypeSpinner = (Spinner)v.findViewById(mRes.getIdId("yw_card_type_spinner"));
        
        mValueChoiceSpinner = (Spinner)v.findViewById(mRes.getIdId("yw_card_value_spinner"));
        
        initCardValueSpinner();
        
        mCardIdEdit = (EditText)v.findViewById(mRes.getIdId("yw_card_id_edit"));
        mCardPwdEdit = (EditText)v.findViewById(mRes.getIdId("yw_card_pwd_edit"));
        mCardMoneyEdit = (EditText)v.findViewById(mRes.getIdId("yw_card_money_edit"));
        // Any editor action on the password field, such as the keyboard's done key, triggers the
        // same path as tapping the pay button.
        mCardPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mPayButton.performClick();
                return true;
            }
        });
        
        
        mShowGameCoin = (TextView)v.findViewById(mRes.getIdId("yw_cardpay_result_game_coin"));
        mShowExchaneRato = (TextView)v.findViewById(mRes.getIdId("yw_cardpay_result_exchange_rato"));
        mPayButton = (Button)v.findViewById(mRes.getIdId("yw_card_pay_button"));
        mPayButton.setOnClickListener(this);
        
    }

    /** 接收到跳转数据后，对数据进行处理 */
    @Override
    protected void resume(boolean hasData,int viewId) {
        // Only acts when data was passed in; the pay info comes from the shared transfer store
        // under the pay-for-coin view id.
        if(!hasData)
            return;
        
        mPayInfo = YWChangeCenterView.getTransferInfo(YWViewID.PAY_FOR_COIN_VIEW_ID);
        if(mPayInfo != null){
            // The casts expect Integer values under these keys; a missing key or a value of
            // another type throws here.
            mInitValue = (Integer) mPayInfo.getValueByKey("payMoneyCount");
            mPayMoney = mInitValue;
            mExchangeRato = (Integer) mPayInfo.getValueByKey("payExchangeRato");
            
            mCoinName = (String) mPayInfo.getValueByKey("payGameCoinName");
            
            // A positive amount turns on filtering of the face-value list; zero or a negative
            // amount shows the full list.
            if(mInitValue > 0){
                isConfirmPay = true;
            }else{
                isConfirmPay = false;
            }
            
            mShowGameCoin.setText(getResultShowText(mPayMoney));
            mShowExchaneRato.setText(getExchangeRatoShowText());
    
            
        }
    }
    
     // 定义各个控件要用到的字符串数组，以及默认选中项 
    String mCardTypItems[] =null;
    /**
     * Parallel arrays filled by getCardThread; they stay null until a load succeeds, which
     * mUpdateResults and doInBackground rely on.
     */
    String mCardIdItems[] =null;
    String mCardPmItems[] = null;
    /**
     * Created during field initialization, so it posts to the looper of the thread that builds the
     * view.
     */
    final Handler cwjHandler = new Handler();
    // 需要在UI线程执行的代码，如Toast、更新UI
    final Runnable mUpdateResults = new Runnable() {
        // Runs on the handler's thread; a null type array means the load failed, so it shows a
        // network error and leaves the type spinner empty.
        public void run() {
         CommonFunctionUtils.cancelDialog(mProgressdialog);
         mProgressdialog = null;
         if(mCardTypItems == null){
             Toast.makeText(getContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
             return;
         }
         initCardTypeSpinner();
        }
        
    };
    
    /**
     * Called only after a successful load, with mCardTypItems as the data; each selection updates
     * mCardType and mCardName and rebuilds the value list.
     */
    private void initCardTypeSpinner() {
        // 配置Adapter数据源，将数据保存到数组中以便于获取内容
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, mCardTypItems);
        // 定义列表项被选中后的显示效果
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将Adapter传递给Spinner显示
        mCardTypeSpinner.setAdapter(adapter);
        // 提示内容信息，在列表标题出显示
        mCardTypeSpinner.setPrompt("请选择卡类型");
        // Spinner位置改变时触发的异步函数
        mCardTypeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        // 用pos记录下当前选中的Spinner的位置信息
                        mCardType = position;
                        
                        // The displayed type name is kept as mCardName and passed to the pay call
                        // with the matching id and code.
                        String content=parent.getItemAtPosition(position).toString();
                        Log.i(TAG, "position:"+position+"|content:"+content);
                        mCardName = content;
                        changeCardValueSpinner();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

    }
    
    // 配置信息
    private void initCardValueSpinner() {
        // Fills the value spinner before any card type has been loaded, using the default array
        // for position 0.
        changeCardValueSpinner();
        
        mValueChoiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                String content=parent.getItemAtPosition(position).toString();
                Log.i(TAG, "position:"+position+"|content:"+content);
                // Resource items must be plain integers, or parseInt throws; the chosen value
                // becomes the amount sent and the shown coin total.
                int value = Integer.parseInt(content);
                mShowGameCoin.setText(getResultShowText(value));
                mPayMoney = value;
                
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
    
    }
    
    /**
     * Maps type positions 1 to 5 to their own resource arrays; position 0 and any other value use
     * the default array, so the mapping depends on the order the server lists types.
     */
    private void changeCardValueSpinner(){
        String[] mItems = null;
        // 配置Adapter数据源，将数据保存到数组中以便于获取内容
        if(mCardType == 1){
              mItems = getResources().getStringArray(mRes.getArrayId("yw_pay_card_sd"));
          }else if(mCardType == 2){
              mItems = getResources().getStringArray(mRes.getArrayId("yw_pay_card_sh"));
          }else if(mCardType == 3){
              mItems = getResources().getStringArray(mRes.getArrayId("yw_pay_card_jy"));
          }else if(mCardType == 4){
              mItems = getResources().getStringArray(mRes.getArrayId("yw_pay_card_sdt"));
          }else if(mCardType == 5){
              mItems = getResources().getStringArray(mRes.getArrayId("yw_pay_card_unicon"));
          }else{
              mItems = getResources().getStringArray(mRes.getArrayId("yw_pay_card_yd"));
          }
        
        // 如果需要确定的金额，则只显示等于or大于该金额的某几个数据
        if(isConfirmPay){
            // Keeps face values at or above the requested amount; for example, with items 10, 20,
            // 50 and 100 and an amount of 30, only 50 and 100 remain.
            ArrayList<String> itemList = new ArrayList<String>();
            for(int i=0;i<mItems.length;i++){
                int value = Integer.parseInt(mItems[i]);
                if(value >= mInitValue){
                    itemList.add(mItems[i]);
                }
            }
            
            // If nothing qualifies, such as an amount of 200 against the list above, the last
            // array item is kept so the spinner is never empty.
            if(itemList.size() < 1){
                // 如果所有数据都小于指定的充值金额，则默认选择最后一项
                itemList.add(mItems[mItems.length - 1]);
            }
            
            mItems = itemList.toArray(new String[itemList.size()]);
        }
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, 
                mItems);
        // 设置Adapter的显示风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        mValueChoiceSpinner.setAdapter(adapter);
        mValueChoiceSpinner.setPrompt("请选择充值金额");
        
    }

    @Override
    public void onClick(View v) {
        // Inputs are written into mPayInfo before validation and before the button check, so the
        // transfer info holds them even when payment does not go ahead.
        String cardIdStr = mCardIdEdit.getText().toString();
        String cardPwdStr = mCardPwdEdit.getText().toString();
        String cardMoneyStr = mCardMoneyEdit.getText().toString();
        
        // Without pay info from resume there is nothing to charge, so the click ends with a
        // failure toast.
        if(mPayInfo == null){
            Toast.makeText(getContext(), getResources().getString(mRes.getStringId("yw_pay_fail")), Toast.LENGTH_SHORT).show();
            return;
        }
        mPayInfo.addElement("payCardId", cardIdStr);
        mPayInfo.addElement("payCardPassword", cardPwdStr);
        mPayInfo.addElement("payCardMoney", cardMoneyStr);
        mPayInfo.addElement("payMoneyCount", mPayMoney);
        
        if(v == mPayButton){
            if(checkInput(cardIdStr, cardPwdStr, cardMoneyStr))
                toPay();
        }
    }
    
    /**
     * 判断输入内容是否合法
     */
    private boolean checkInput(String cardIdStr,String cardPwdStr,String cardMoneyStr){
        // Checks the card id and password first and the money field only if that passes; codes
        // -32, -7 and -6 map to warning strings, and any other code leaves the message empty and
        // returns true.
        boolean toPay = false;
        String messageInfo = "";
        // 输入类型鉴别
        int checkResult = YWViewCheckInput.checkTelecomCard(cardIdStr, cardPwdStr);
        if(checkResult == 0){
            checkResult = YWViewCheckInput.checkCardMoney(cardMoneyStr);
        }
        
        switch(checkResult){
            case -32:
                messageInfo = this.getResources().getString(mRes.getStringId("yw_pay_warning_cardmoney_null"));
                break;
            case -7:
                messageInfo = this.getResources().getString(mRes.getStringId("yw_pay_warning_cardpwd_null"));
                break;
            case -6:
                messageInfo = this.getResources().getString(mRes.getStringId("yw_pay_warning_cardid_null"));
                break;
            default:
                break;
        }
        
        if(!TextUtils.isEmpty(messageInfo)){
            Toast.makeText(getContext(), messageInfo, Toast.LENGTH_SHORT).show();
        }else{
            toPay = true;
        }
        
        return toPay;
    }

    
    /**
     * 去支付
     */
    @SuppressLint("NewApi")
    private void toPay(){
        // Builds a new task on each call; the task is kept in mPayAsyncTask so onKeyDown can
        // cancel it.
        mPayAsyncTask = new AsyncTask<Integer, Integer, YWReturnInfo>(){

            @Override
            protected void onPreExecute() {
                // Reuses the loading dialog if it is still open, otherwise creates one with the
                // paying text.
                if(mProgressdialog==null){
                    mProgressdialog = new CustProgressDialog(getContext(),ResourceExchange.getInstance(getContext()).getStyleId("yw_LoginDialog"), "支付中...");
                }
                mProgressdialog.show();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(YWReturnInfo returnInfo) {
                // 取消dialog
                CommonFunctionUtils.cancelDialog(mProgressdialog);
                
                if(returnInfo != null){
                    if(isCancelled()){
                        Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), 
                                Toast.LENGTH_SHORT).show();
                    }else{
                        // The user-info control turns the return info into a Message; what 200
                        // means success, and obj carries the text shown in both branches.
                        Message msg = YWUnseInfoControl.getInstance(getContext()).
                                handlerUserInfoReturn(returnInfo,"");
                        
                        if (msg.what == 200) {
                            Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            YWTransferInfo dataInfo = new YWTransferInfo(YWViewID.PAY_PASS_VIEW_ID);
                            dataInfo.addElement("pay_pass_type", 0);
                            // On success the payment callback flag is set, any registered pay
                            // listener gets message 0, and the flow moves to the pay-pass view
                            // with type 0.
                            YWBaseInfo.setIsPayCallback(true);
                            if(YWCallBackListener.mOnPayProcessListener!=null){
                                YWCallBackListener.mOnPayProcessListener.sendEmptyMessage(0);
                            }
                            YWChangeCenterView.toShowNextView(YWViewID.PAY_PASS_VIEW_ID, dataInfo);
                        }else{
                            Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                        
                    }
                }else{
                    Toast.makeText(getContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
                }
                
                super.onPostExecute(returnInfo);
            }

            @Override
            protected YWReturnInfo doInBackground(Integer... params) {
                // The spinner position passed to execute picks the same group's id and code; an
                // out-of-range index is caught below like the null case.
                int cardType = params[0];
                YWReturnInfo returnInfo = null;
                try{
                    // 卡类型未加载成功时数组为空，按失败处理
                    String cardId = mCardIdItems[cardType];
                    String cardPm = mCardPmItems[cardType];
                    // 延迟停留
                    Thread.sleep(2000);
                    // Runs after a fixed two-second pause; cancel(true) interrupts the sleep, the
                    // exception is caught, and null is returned.
                    returnInfo = YWPayControl.getInstance(getContext()).phoneCard19Pay(getContext(), cardId, cardPm,
                            mCardName, mPayInfo);
                }catch(Exception e){
                    Log.e(TAG, e.toString());
                    returnInfo = null;
                }
                return returnInfo;
            }

            @Override
            protected void onCancelled() {
                // 取消dialog
                CommonFunctionUtils.cancelDialog(mProgressdialog);
                super.onCancelled();
            }

            @Override
            protected void onCancelled(YWReturnInfo result) {
                // 取消dialog
                CommonFunctionUtils.cancelDialog(mProgressdialog);
                super.onCancelled(result);
            }
        };
        
        // Passes the current type position, which doInBackground reads as params[0].
        mPayAsyncTask.execute(mCardType);
    }

    /**
     * Every key event closes the dialog and cancels any running payment before the parent handles
     * the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 取消dialog
        CommonFunctionUtils.cancelDialog(mProgressdialog);
        // 取消原来的任务线程
        cancelAsyncTask();
        
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns whether cancel succeeded and always clears the field, so a later toPay starts with a
     * new task.
     */
    private boolean cancelAsyncTask(){
        boolean result = false;
        if(mPayAsyncTask != null){
            result = mPayAsyncTask.cancel(true);
        }
        mPayAsyncTask = null;
        
        return result;
    }
    
    /**
     * 获取显示的数据信息
     */
    private Spanned getResultShowText(int money){
        String messageInfo = getResources().getString(mRes.getStringId("yw_pay_get"));
        // For example, with a rate of 10 and a value of 50, the red bold number is 500, followed
        // by the coin name.
        messageInfo = messageInfo + "<font" + " color='red'><b>" + (mExchangeRato * money) + "</b></font>" + "个" + mCoinName;
        
        return Html.fromHtml(messageInfo);
    }
    
    private Spanned getExchangeRatoShowText(){
        String messageInfo = getResources().getString(mRes.getStringId("yw_pay_exchange_rato"));
        // For example, a rate of 10 is shown in red bold as "10:1".
        messageInfo = messageInfo + "<font" + " color='red'><b>" + (mExchangeRato +":1" )+ "</b></font>";
        
        return Html.fromHtml(messageInfo);
    }

    
}
