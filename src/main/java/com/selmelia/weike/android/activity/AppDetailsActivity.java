/*
 * Shows one app's details, fetched from the server by the appId in the launching Intent, and lets
 * the user open or download that app and buy its wares. onCreate sizes the header and calls init,
 * which wires the buttons and starts getWareDetails; its success callback stores appInfo, sets
 * isSetup, fills the views through appShow and attaches a WareAdapter. A row's buy click runs
 * getWare (fetch ware info, show the order dialog), then pay (create the order), which either
 * marks the ware bought at once for a non-positive price or hands the signed order to
 * MobileSecurePayer, whose result returns through PayHandler. The fields index, wareBuy and
 * isShowOrderWare carry the chosen row across these asynchronous steps.
 */
package com.selmelia.weike.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.alipay.MobileSecurePayer;
import com.selmelia.weike.android.asynctask.AlipayCheckSignTask;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.AppInfo;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.Ware;
import com.selmelia.weike.android.entity.WareInfo;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.InitTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.model.UserLogModel;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.WareOrderDialogUtils;
import com.selmelia.weike.android.view.NewProgressDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDetailsActivity extends BaseActivity {
    
    @InjectView(R.id.topArea)
    private RelativeLayout topArea;
    
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    
    @InjectView(R.id.appName)
    private TextView appName;
    
    @InjectView(R.id.appbuy)
    private RelativeLayout appbuy;
    
    @InjectView(R.id.appTitle)
    private TextView appTitle;
    
    @InjectView(R.id.appList)
    private RelativeLayout appList;
    
    @InjectView(R.id.openWareList)
    private TextView openWareList;
    
    @InjectView(R.id.appDetails)
    private TextView appDetails;
    
    @InjectView(R.id.appImageLayout)
    private LinearLayout appImageLayout;
    
    @InjectView(R.id.appIcon)
    private ImageView appIcon;
    
    @InjectView(R.id.appBg)
    private ImageView appBG;
    
    @InjectView(R.id.appDownLoad)
    private Button appDownLoad;
    
    @InjectView(R.id.wareList)
    private ListView wareList;
    
    @InjectView(R.id.title)
    private TextView title;
    
    /**
     * Created only when the fetched app has wares; pay and PayHandler call notifyDataSetChanged on
     * it after a purchase so the row's button changes.
     */
    private WareAdapter wareAdapter;
    
    private String appId;
    
    /**
     * True for web-view apps or when the app's package is installed; it picks the download
     * button's label and whether a click launches the app or opens the download URL.
     */
    private boolean isSetup = false;
    
    /**
     * Once set by the expand link, getCount returns every ware instead of at most
     * FRIST_MAX_ROWNUM; nothing in this class sets it back to false.
     */
    private boolean isOpen = false;
    
    /**
     * Set on a buy click and cleared by the dialog's OK and cancel listeners or a failed ware
     * fetch, so a second buy click is ignored while a fetch or order dialog is pending.
     */
    private boolean isShowOrderWare = false;
    
    /**
     * Pixel sizes computed once in onCreate: dp135 by dp200 sizes each screenshot, dp10 is its
     * margin, and realPx296 is the height of the header and background image.
     */
    private int dp10, dp70, dp200, dp135, realPx296;
    
    /**
     * Buy button of the row last clicked; disabled on click and re-enabled by the pay callbacks or
     * PayHandler when the flow ends.
     */
    private Button wareBuy;
    
    /**
     * Null until getWareDetails succeeds; the download button checks for null, and the pay paths
     * read its ware list by index.
     */
    private AppInfo appInfo;
    
    /**
     * Rows shown before expanding: with 5 wares getCount returns 3 until the expand link is
     * clicked, then 5.
     */
    private static int FRIST_MAX_ROWNUM = 3;
    
    /**
     * Passed to MobileSecurePayer.pay together with message code 1, which is the case PayHandler
     * handles.
     */
    private PayHandler payHandler = new PayHandler(this);
    
    /**
     * Static so the static PayHandler can dismiss it; each onCreate replaces it with a dialog
     * bound to the new activity.
     */
    private static NewProgressDialog progressDialog = null;
    
    /**
     * List position of the ware being bought, set on the buy click; after a successful purchase
     * pay or PayHandler sets that ware's status to 1. Static so PayHandler can read it.
     */
    private static int index;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_details);
        
        // Must be read before init, because getWareDetails sends it as the appId request parameter
        // and the launch and download-log paths use it.
        appId = this.getIntent().getStringExtra("appId");
        
        dp10 = (int)DisplayUtils.getPxByDp(this, 10);
        dp70 = (int)DisplayUtils.getPxByDp(this, 70);
        dp200 = (int)DisplayUtils.getPxByDp(this, 200);
        dp135 = (int)DisplayUtils.getPxByDp(this, 135);
        realPx296 = DisplayUtils.getRealPx(this, 296);
        // The header gets its fixed height before data arrives; appShow later gives the background
        // image the same realPx296 height.
        topArea.getLayoutParams().height = realPx296;
        progressDialog = new NewProgressDialog(this);
        // Runs after all sizes and the dialog exist, since appShow and pay use them from callbacks
        // that init sets up.
        init();
    }
    
    private void init() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AppDetailsActivity.this.finish();
            }
        });
        
        appDownLoad.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // appInfo is null until the fetch succeeds, so an early click only shows a
                // "loading, please wait" toast.
                if (appInfo != null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("loginParam", appInfo.getLoginParam());
                    map.put("appFixedValue", appInfo.getAppFixedValue());
                    // Web-view apps always go through startApp with the last flag true; native
                    // apps go through startApp with false only when their package was found
                    // installed.
                    if (appInfo.getInitType() == InitTypeEnum.WEBVIEW.getValue()) {
                        startApp(AppDetailsActivity.this, appId, appInfo.getAppPackage(), appInfo.getAppUrl(), null, map, null, true);
                    } else {
                        
                        if (isSetup) {
                            startApp(AppDetailsActivity.this, appId, appInfo.getAppPackage(), appInfo.getAppUrl(), null, map, null, false);
                        } else {
                            // Not installed: the download is logged for this user and app, then
                            // the download URL is opened in whatever activity handles ACTION_VIEW.
                            UserLogModel log = new UserLogModel(getLoginedUser().getWebsiteConfig());
                            log.logDownload(getLoginedUser().getTicket(), getLoginedUser().getUserId(), appId);
                            
                            Uri uri = Uri.parse(appInfo.getDownloadUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // startActivity throws when no activity can handle the URI; the catch
                            // turns that into a short "download redirect failed" toast instead of
                            // a crash.
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.displayTextShort(AppDetailsActivity.this, "下载地址跳转失败！");
                            }
                        }
                    }
                } else {
                    ToastUtils.displayTextShort(AppDetailsActivity.this, "加载中请稍后...");
                }
            }
            
        });
        
        openWareList.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Setting isOpen makes getCount return every row; the ListView height is then
                // recomputed so the extra rows show, and the link hides because the list can only
                // be expanded once.
                if (!Validators.isEmpty(appInfo.getWareList())) {
                    isOpen = true;
                    wareAdapter.notifyDataSetChanged();
                    setListViewHeightBasedOnChildren(wareList);
                    openWareList.setVisibility(View.GONE);
                }
            }
        });
        
        getWareDetails();
    }
    
    /** 获取应用数据 */
    private void getWareDetails() {
        // Each request in this class follows the same pattern: dataCallback turns the response
        // JSON into an entity, successCallback receives it via result.getObject(), failCallback
        // gets the error message.
        BaseHttpTask appHttpTask = new BaseHttpTask(this, true);
        appHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Results result) {
                appInfo = (AppInfo)result.getObject();
                if (appInfo != null) {
                    // Web-view apps need no install, so they count as set up; others are checked
                    // by package name on the device.
                    if (appInfo.getInitType() == InitTypeEnum.WEBVIEW.getValue()) {
                        isSetup = true;
                    } else {
                        isSetup = ContextUtils.isAvilible(AppDetailsActivity.this, appInfo.getAppPackage());
                    }
                    // Called after isSetup is decided, because appShow uses it for the button
                    // label.
                    appShow(appInfo);
                    if (!Validators.isEmpty(appInfo.getWareList())) {
                        wareAdapter = new WareAdapter(AppDetailsActivity.this, appInfo.getWareList());
                        wareList.setAdapter(wareAdapter);
                        setListViewHeightBasedOnChildren(wareList);
                        // With 4 wares three rows show and the expand link appears; with 3 or
                        // fewer all rows show and the link is hidden.
                        if (appInfo.getWareList().size() > FRIST_MAX_ROWNUM) {
                            openWareList.setVisibility(View.VISIBLE);
                        } else {
                            openWareList.setVisibility(View.GONE);
                        }
                    } else {
                        // With no wares the link stays visible to display the "no wares" text that
                        // appShow sets; its click then does nothing.
                        openWareList.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        
        appHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextLong(AppDetailsActivity.this, "获取数据失败：" + result.getMessage());
            }
        });
        
        appHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getAppInfo(jsonObject);
            }
        });
        
        // The three Params go in a fixed order: login ticket, request URL, then the form parameter
        // map.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/app/getAppInfo.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appId", appId);
        paramsMap.put("userId", getLoginedUser().getUserId());
        Params param3 = new Params(paramsMap);
        
        appHttpTask.execute(param1, param2, param3);
    }
    
    /** 显示应用数据 */
    private void appShow(AppInfo info) {
        // The app name fills both the page title and the name field.
        appName.setText(info.getAppName());
        title.setText(info.getAppName());
        appTitle.setText(info.getAppTitle());
        // The background is loaded only when a URL is present, at the large image size.
        if (!Validators.isEmpty(info.getBgPic())) {
            appBG.getLayoutParams().height = realPx296;
            BitmapUtils.loadImg4Url(this, appBG, info.getBgPic(), ImageEnums.IMAGE_L);
        }
        appDownLoad.setText(isSetup ? "打开" : "下载");
        
        // An empty ware list hides both the purchase header and the list area.
        if (info.getWareList().size() == 0) {
            appbuy.setVisibility(View.GONE);
            appList.setVisibility(View.GONE);
        }
        
        openWareList.setText(Validators.isEmpty(info.getWareList()) ? "暂无商品" : "展开全部+");
        
        // Three icon sources: empty name uses the bundled default, a name starting with "app_" is
        // looked up as a drawable resource by that name, and anything else is loaded as a small
        // image from a URL.
        if (Validators.isEmpty(info.getAppIcon())) {
            appIcon.setImageResource(R.drawable.icon_learing_app);
        } else if (info.getAppIcon().startsWith("app_")) {
            // getIdentifier returns 0 when no drawable has that name.
            int resId = getResources().getIdentifier(info.getAppIcon(), "drawable", "com.selmelia.weike");
            appIcon.setImageResource(resId);
        } else {
            BitmapUtils
                .loadImg4Url(this, appIcon, info.getAppIcon(), ImageEnums.IMAGE_S);
        }
        
        appDetails.setText(Validators.isEmpty(info.getAppDetail()) ? "无" : info.getAppDetail());
        
        // appImages is a comma-separated list: "a.jpg,,b.jpg" splits into three entries with an
        // empty middle one, and an empty string yields one empty entry.
        String[] images = info.getAppImages().split(",");
        
        // Large-size paths are built first so the full-screen viewer gets the same order and
        // indexes as the thumbnails.
        final String[] realImagePaths = new String[images.length];
        int pathIndex = 0;
        for (String imageUrl : images) {
            realImagePaths[pathIndex++] = ImageUtils.getImageForType(imageUrl, "l");
        }
        int showIndex = 0;
        // One thumbnail view is added per entry, even an empty one, so showIndex stays aligned
        // with realImagePaths; empty entries are just hidden.
        for (String imageUrl : images) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp135, dp200);
            layoutParams.setMargins(dp10, dp10, 0, dp10);
            appImageLayout.addView(imageView);
            imageView.setLayoutParams(layoutParams);
            
            BitmapUtils.loadImg4Url(this, imageView, imageUrl, ImageEnums.IMAGE_S);
            
            addClickEvent(imageView, realImagePaths, showIndex++);
            
            if (imageUrl.length() == 0) {
                imageView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * A separate method so each listener captures its own final showIndex while sharing one path
     * array; a click opens the image viewer at that index.
     */
    private void addClickEvent(ImageView imageView, final String[] realImagePaths, final int showIndex) {
        
        imageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                ActivityHelper.gotoViewImageActivity(AppDetailsActivity.this, 2, showIndex, realImagePaths);
            }
        });
        
    }
    
    /**
     * Adapter over the app's ware list; rows reuse their views via ListViewHolder, and the visible
     * count depends on isOpen.
     */
    private class WareAdapter extends BaseAdapter {
        
        private Context context;
        
        private List<Ware> wareList;
        
        public WareAdapter(Context context, List<Ware> wareList) {
            this.context = context;
            this.wareList = wareList;
        }
        
        @Override
        public int getCount() {
            int count;
            // Example: 2 wares gives 2 either way; 7 wares gives 3 while collapsed and 7 once
            // isOpen is true.
            if (isOpen) {
                count = wareList.size();
            } else {
                if (wareList.size() < FRIST_MAX_ROWNUM) {
                    count = wareList.size();
                } else {
                    count = FRIST_MAX_ROWNUM;
                }
            }
            return count;
        }
        
        @Override
        public Object getItem(int arg0) {
            return null;
        }
        
        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ListViewHolder listViewHolder;
            // Views are inflated only when there is none to recycle; the child lookups are cached
            // in a holder stored as the view's tag.
            if (convertView == null) {
                listViewHolder = new ListViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_app_unit_item, null);
                listViewHolder.wareNum = (TextView)convertView.findViewById(R.id.wareNum);
                listViewHolder.wareName = (TextView)convertView.findViewById(R.id.wareName);
                listViewHolder.wareBuy = (Button)convertView.findViewById(R.id.wareBuy);
                convertView.setTag(listViewHolder);
            } else {
                listViewHolder = (ListViewHolder)convertView.getTag();
            }
            
            // Final copies so the click listener below can use this row's button and ware.
            final ListViewHolder viewHolder = listViewHolder;
            final Ware ware = wareList.get(position);
            // Rows are numbered from 1, so position 0 shows "1.".
            listViewHolder.wareNum.setText((position + 1) + ".");
            listViewHolder.wareName.setText(ware.getWareName());
            // Status 0 shows a green "buy" button; any other status shows a gray "bought" button
            // when buyAgain is 0, or an orange "renew" button otherwise.
            if (ware.getStatus() == 0) {
                listViewHolder.wareBuy.setText("购买");
                listViewHolder.wareBuy.setTextColor(getResources().getColor(R.color.color_login_green));
                listViewHolder.wareBuy.setBackgroundResource(R.drawable.rounded_white_53b53e_button);
            } else {
                if (ware.getBuyAgain() == 0) {
                    listViewHolder.wareBuy.setText("已购买");
                    listViewHolder.wareBuy.setTextColor(Color.parseColor("#cccccc"));
                    listViewHolder.wareBuy.setTextColor(getResources().getColor(R.color.color_hint_gray));
                    listViewHolder.wareBuy.setBackgroundResource(R.drawable.rounded_white_999999_button);
                } else {
                    listViewHolder.wareBuy.setText("续购");
                    listViewHolder.wareBuy.setTextColor(getResources().getColor(R.color.color_ff9a16));
                    listViewHolder.wareBuy.setBackgroundResource(R.drawable.rounded_white_ff9a16_button);
                }
            }
            
            // The listener is set on every bind because a recycled view may now show a different
            // ware.
            listViewHolder.wareBuy.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    if (!isShowOrderWare) {
                        isShowOrderWare = true;
                        // index and wareBuy are stored before the request so later callbacks know
                        // which row and button belong to this purchase; the button stays disabled
                        // until the flow ends.
                        index = position;
                        LogUtils.debug("appdetails", "WareAdapter--" + index);
                        wareBuy = viewHolder.wareBuy;
                        wareBuy.setEnabled(false);
                        getWare(ware.getWareId(), ware.getWareName(), ware.getStatus(), ware.getBuyAgain());
                    }
                }
            });
            
            return convertView;
        }
    }
    
    /**
     * Caches a row's number, name and buy button so getView avoids repeated findViewById calls.
     */
    private class ListViewHolder {
        
        TextView wareNum;
        
        TextView wareName;
        
        Button wareBuy;
        
    }
    
    /**
     * Fetches one ware's purchase info and shows the order dialog; OK starts pay with the chosen
     * price and months, cancel just closes. Both listeners re-enable a button and clear
     * isShowOrderWare.
     */
    private void getWare(final String wareId, final String wareName, final int status, final int buyAgin) {
        BaseHttpTask wareHttpTask = new BaseHttpTask(this, false);
        wareHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Results result) {
                final WareInfo info = (WareInfo)result.getObject();
                // The row's ware name is copied onto the fetched info before the dialog shows it.
                info.setWareName(wareName);
                
                WareOrderDialogUtils.show(AppDetailsActivity.this, info, status, buyAgin, new WareOrderDialogUtils.OkOnclickListner() {
                    
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which, double price, String months, Button wareBuy) {
                        // Here wareBuy is the button the dialog passes in, shadowing the field;
                        // the cancel listener below uses the field.
                        wareBuy.setEnabled(true);
                        pay(wareName, wareId, price, months);
                        dialog.dismiss();
                        isShowOrderWare = false;
                    }
                }, new WareOrderDialogUtils.CancelOnclickListner() {
                    
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        wareBuy.setEnabled(true);
                        dialog.dismiss();
                        isShowOrderWare = false;
                    }
                });
            }
        });
        
        wareHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextLong(AppDetailsActivity.this, "获取数据失败：" + result.getMessage());
                // Clearing the guard lets the user click a buy button again after a failed fetch.
                isShowOrderWare = false;
            }
        });
        
        wareHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getWareInfo(jsonObject);
            }
        });
        
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/app/getWareInfo.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("wareId", wareId);
        paramsMap.put("userId", getLoginedUser().getUserId());
        Params param3 = new Params(paramsMap);
        
        wareHttpTask.execute(param1, param2, param3);
    }
    
    private void pay(final String wareName, final String wareId, final double price, final String months) {
        
        // Without a network the method stops before showing the progress dialog or sending any
        // request.
        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort(this, "发送失败，请先连接Wifi或蜂窝网络");
            return;
        }
        // Stays visible until a success or failure callback, or PayHandler, dismisses it.
        ProgressDialogUtils.show("正在提交订单，请稍后...", progressDialog);
        
        BaseHttpTask addOrderHttpTask = new BaseHttpTask(this, false);
        addOrderHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Results result) {
                // A positive price needs payment: the server returns order, signature and
                // sign-type strings, joined as orderinfo&sign="S"&sign_type="T", for example
                // a=1&sign="xyz"&sign_type="T".
                if (price > 0) {
                    Map<String, String> data = (Map<String, String>)result.getObject();
                    String orderinfo = data.get("orderinfo");
                    String signinfo = data.get("signinfo");
                    String signtype = data.get("signtype");
                    String info = orderinfo + "&sign=\"" + signinfo + "\"&sign_type=\"" + signtype + "\"";
                    
                    LogUtils.debug("orderInfo:", info);
                    
                    MobileSecurePayer msp = new MobileSecurePayer();
                    // A true return means the payment was started; the outcome arrives later as a
                    // message with code 1 in PayHandler.
                    boolean bRet = msp.pay(info, payHandler, 1, AppDetailsActivity.this);
                    if (bRet) {
                        // Shown again while payment runs; PayHandler dismisses it when the result
                        // message arrives.
                        ProgressDialogUtils.show("正在提交订单，请稍后...", progressDialog);
                    } else {
                        wareBuy.setEnabled(true);
                        ToastUtils.displayTextShort(AppDetailsActivity.this, "支付失败");
                        ProgressDialogUtils.dismiss(progressDialog);
                    }
                } else {
                    // Zero or negative price: creating the order completes the purchase, so the
                    // ware at index is marked status 1 and the refresh redraws that row's button
                    // as bought or renew.
                    LogUtils.debug("appdetails", "pay--" + index);
                    wareBuy.setEnabled(true);
                    ((Ware)appInfo.getWareList().get(index)).setStatus(1);
                    wareAdapter.notifyDataSetChanged();
                    ToastUtils.displayTextShort(AppDetailsActivity.this, "购买成功");
                    ProgressDialogUtils.dismiss(progressDialog);
                }
            }
        });
        
        addOrderHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                wareBuy.setEnabled(true);
                ToastUtils.displayTextShort(AppDetailsActivity.this, "支付失败");
                ProgressDialogUtils.dismiss(progressDialog);
            }
        });
        
        addOrderHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getOrderInfo(jsonObject);
            }
        });
        
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/order/createOrder.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("wareId", wareId);
        paramsMap.put("wareName", wareName);
        // The double is sent as text, so 12.5 becomes "12.5".
        paramsMap.put("price", "" + price);
        paramsMap.put("months", months);
        Params param3 = new Params(paramsMap);
        
        addOrderHttpTask.execute(param1, param2, param3);
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Static with a weak reference, so a message still queued after the activity closes does not
     * keep it in memory.
     */
    private static class PayHandler extends Handler {
        
        private final WeakReference<AppDetailsActivity> mActivity;
        
        public PayHandler(AppDetailsActivity activity) {
            mActivity = new WeakReference<AppDetailsActivity>(activity);
        }
        
        @Override
        public void handleMessage(final Message msg) {
            try {
                // get() returns null once the activity has been garbage collected.
                final AppDetailsActivity activity = mActivity.get();
                String ret = (String)msg.obj;
                switch (msg.what) {
                    case 1: {
                        ProgressDialogUtils.dismiss(progressDialog);
                        try {
                            // The status is cut from between "resultStatus={" and "};memo=":
                            // "resultStatus={9000};memo={...}" gives "9000". If either marker is
                            // missing, substring throws and the inner catch reports failure.
                            String tradeStatus = "resultStatus={";
                            int imemoStart = ret.indexOf("resultStatus=");
                            imemoStart += tradeStatus.length();
                            int imemoEnd = ret.indexOf("};memo=");
                            final String status = ret.substring(imemoStart, imemoEnd);

                            // The whole result string goes to the sign check, which runs with the
                            // logged-in user and the app's info id and fixed value.
                            AlipayCheckSignTask alipayCheckSignTask = new AlipayCheckSignTask(activity, true, activity.getLoginedUser(), activity.appInfo.getInfoId(), activity.appInfo.getFixedValue());
                            Params params = new Params();
                            params.setObject(ret);

                            final Handler handler = this;
                            alipayCheckSignTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                @Override
                                public void successCallback(Results result) {
                                    // A check result of 1 shows a "order info was tampered with"
                                    // toast; otherwise status "9000" marks the ware at index as
                                    // bought, and any other status shows "not successful".
                                    Integer retVal = Integer.parseInt(result.getObject().toString());
                                    if (retVal == 1) {
                                        ToastUtils.displayTextShort(activity, "您的订单信息已被非法篡改。");
                                    } else {
                                        if (status.equals("9000")) {
                                            LogUtils.debug("appdetails", "PayHandler--" + index);
                                            ((Ware)activity.appInfo.getWareList().get(index)).setStatus(1);
                                            activity.wareAdapter.notifyDataSetChanged();
                                            ToastUtils.displayTextShort(activity, "购买成功。");
                                        } else {
                                            ToastUtils.displayTextShort(activity, "操作未成功！");
                                        }
                                    }
                                    // The buy button is re-enabled whichever branch ran.
                                    activity.wareBuy.setEnabled(true);
                                    handler.handleMessage(msg);
                                }
                            });

                            alipayCheckSignTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                                @Override
                                public void failCallback(Results result) {
                                    // A failed sign check re-enables the button and shows an
                                    // "operation failed" toast without changing the ware's status.
                                    activity.wareBuy.setEnabled(true);
                                    ToastUtils.displayTextLong(activity, "操作失败！");
                                }
                            });

                            alipayCheckSignTask.execute(params);
                        } catch (Exception e) {
                            LogUtils.debug("appdetails", "PayHandler" + ret);
                            activity.wareBuy.setEnabled(true);
                            ToastUtils.displayTextLong(activity, "操作未成功！");
                        }
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
