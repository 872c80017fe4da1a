/*
 * Shows the user's collected items in a pull-to-refresh list backed by a local table behind
 * CollectShareDao. On start, stored rows are shown at once if there are any. Otherwise a progress
 * dialog appears and the server list is requested, after which the whole list is reread from the
 * DAO. Pulling down or up pages through the list, using the creation time of the first or last
 * item as the "salt" form field. Long-pressing a row offers report, copy and delete; a delete is
 * applied to the list and the table only after the server accepts it. A result from request 1321
 * puts a newly collected item at the top. The pause and destroy callbacks stop audio and video.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.adapter.MyCollectionAdapter;
import com.selmelia.weike.android.adapter.clazzcircle.ParamWraper;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.CollectShareDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.CollectShare;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.model.clazzcircle.ForbiddenWordsModel;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.VoicePlayingBgUtil;
import com.selmelia.weike.android.video.VideoPlayerModel;
import com.selmelia.weike.android.view.NewProgressDialog;
import com.selmelia.weike.android.view.dialog.MultiSelDialog;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionActivity extends BaseActivity {
    public final String TAG = getClass().getSimpleName();

    /**
     * Threshold used by checkData: with fewer items than this, pull-up paging is turned off.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Shared with the adapter for voice playback, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    private Handler handler;

    private VoicePlayingBgUtil playBgUtil;

    private VideoPlayerModel videoPlayerModel;

    /**
     * Replaced by a new list from the DAO after each server load. The adapter is handed that same
     * list, which the delete callback depends on when it edits the list in place.
     */
    private List<CollectShare> collectList;
    
    private List<CollectShare> localCollectList;

    private CollectShareDao collectShareDao;

    private ParamWraper paramWraper;

    /**
     * Resolved once when the activity object is constructed, before onCreate, and used for the
     * user id, ticket and base URL of every request.
     */
    private final LoginedUser loginedUser = getLoginedUser();

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.collectionListView)
    private PullToRefreshListView collectionListView;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    
    @InjectView(R.id.noResult)
    private RelativeLayout noResult;
    

    private ListView mListView;

    private MyCollectionAdapter adapter;

    private NewProgressDialog newProgressDialog;
    
    private final int REQUEST_COLLECT_LINK = 1321;

    /**
     * Media, video and DAO objects are created with the activity, so they already exist when
     * onCreate builds the ParamWraper and the adapter; playBgUtil posts through the same Handler.
     */
    public MyCollectionActivity() {
        mediaPlayer = new MediaPlayer();
        handler = new Handler();
        playBgUtil = new VoicePlayingBgUtil(handler);
        videoPlayerModel = new VideoPlayerModel();
        collectList = new ArrayList<CollectShare>();
        localCollectList = new ArrayList<CollectShare>();
        collectShareDao = DBManager.getCollectShareDao();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	int REQUEST_COLLECT_LINK = 1321;
    	int EXTERNAL_COLLECT_SUCC = 1;
    	String COLLECT_OBJ = "collectObj";
    	String COLLECT_RESULT = "collectResult";
    	// Any result other than RESULT_OK returns here, whatever the request code, so super never
    	// receives it.
    	if (resultCode != RESULT_OK) {
            return;
        }
    	
    	// For request 1321 with collectResult 1, the serialized collectObj is inserted at index 0
    	// so it appears first, and checkData updates the empty view and pull modes. If the adapter
    	// was never built, the result is dropped.
    	if (REQUEST_COLLECT_LINK == requestCode) {
	    	int collectResult = 0;
	    	CollectShare collectObj = null;
	    	if (null != data) {
	    		collectResult = data.getIntExtra(COLLECT_RESULT, 0);
		        if(collectResult == EXTERNAL_COLLECT_SUCC){
		            
		            if(adapter != null) {
		            	collectObj = (CollectShare) data.getSerializableExtra(COLLECT_OBJ);
		            	
		            	if (null != collectObj) {
		            		collectList.add(0, collectObj);
		            		adapter.notifyDataSetChanged();
		            		checkData();
		            	}
		            }
		            
		        } 
	    	}
    	} else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collection);
        title.setText("收藏");
        // 返回
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initParamWraper();
        initData();
    }

    private void initParamWraper() {
        paramWraper = new ParamWraper();
        paramWraper.loginedUser = loginedUser;
        paramWraper.videoPlayerModel = videoPlayerModel;
        paramWraper.userType = loginedUser.getUserType().getValue();
    }

    private void initData() {

        // Local rows are shown at once with no request. With none, getServerList(true, true, 0)
        // shows a dialog while loading and then builds the adapter.
        localCollectList = collectShareDao.getAllCollectShareList(loginedUser.getUserId());
        if (!Validators.isEmpty(localCollectList)) {
        	collectList.addAll(localCollectList);
            initCollectList(collectList);
        } else {
            String msg = "正在加载，请稍后";
            newProgressDialog = new NewProgressDialog(this, msg);
            newProgressDialog.show();
            getServerList(true, true, 0);
        }

    }

    /**
     * The adapter calls onLongPress for item views, passing the options to show and the item's
     * collectType. Returning true from onLongClick consumes the long press.
     */
    private void initCollectList(final List<CollectShare> collectList) {
        adapter = new MyCollectionAdapter(this, collectList, paramWraper, mediaPlayer, playBgUtil, new MyCollectionAdapter.LongPressListener() {

            @Override
            public void onLongPress(View view, final CollectShare _collectShare, final String[] items, final int collectType) {
                view.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        if (view instanceof TextView) {
                            view.setTag(false);
                        }
                        MultiSelDialog dialog = new MultiSelDialog(MyCollectionActivity.this);
                        dialog.setItems(items, new MultiSelDialog.OnClickListener() {

                            @Override
                            public void onClick(MultiSelDialog dialog, int index, String item) {

                                if ("匿名举报".equals(item)) {
                                    ForbiddenWordsModel.getInstance().showAnonymousReport(MyCollectionActivity.this, _collectShare.getId());
                                } else if (collectType == 1 && "复制".equals(item)) {
                                    ClipboardUtils.copyText(MyCollectionActivity.this, _collectShare.getContent());
                                } else if ("删除".equals(item)) {
                                    BaseHttpTask task = new BaseHttpTask(MyCollectionActivity.this, false);
                                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                                        @Override
                                        public void successCallback(Results rs) {
                                            // Deletion is applied locally only after the server
                                            // confirms: the id is searched in the current list
                                            // (the last match wins), and the row
                                            // and the table entry are removed only if found.
                                            List<CollectShare> currentList = MyCollectionActivity.this.collectList;
                                            int removeIndex = -1;
                                            for (int i = 0; i < currentList.size(); i++) {
                                                CollectShare temp = currentList.get(i);
                                                // A long-pressed item whose id is null never
                                                // matches, so removeIndex stays -1 and nothing is
                                                // removed.
                                                if (_collectShare.getId() != null && temp.getId().equals(_collectShare.getId())) {
                                                    removeIndex = i;
                                                }
                                            }

                                            if (removeIndex != -1) {
                                                currentList.remove(removeIndex);
                                                adapter.setNotifyDataSetChanged(currentList);
                                                collectShareDao.removeOneCollectShare(loginedUser.getUserId(), _collectShare.getId());
                                                checkData();
                                            }
                                        }
                                    });
                                    // On failure the list and the table are left unchanged and no
                                    // message is shown.
                                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                        @Override
                                        public void failCallback(Results rs) {

                                        }
                                    });
                                    Params params = new Params(paramWraper.loginedUser.getTicket());

                                    String url = paramWraper.loginedUser.getWebsiteConfig().getEtohUrl() + "/collect/remove.json";
                                    Params p = new Params(url);

                                    Map<String, String> requestMap = new HashMap<String, String>();
                                    requestMap.put("id", _collectShare.getId());
                                    requestMap.put("userId", loginedUser.getUserId());
                                    Params p2 = new Params(requestMap);

                                    task.execute(params, p, p2);

                                }
                            }
                        });
                        dialog.show();
                        return true;
                    }
                });
            }
        });
        // The adapter goes on the inner ListView; the wrapper only handles the pull gestures.
        mListView = collectionListView.getRefreshableView();
        mListView.setAdapter(adapter);

        collectionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshCollectShareList(false, EventTypeEnum.PAGE_DOWN.getValue());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With one item or none, there is nothing to page past, so the pull-up spinner is
                // simply stopped without a request.
                if (collectList.size() <= 1) {
                    collectionListView.onRefreshComplete();
                } else {
                    refreshCollectShareList(false, EventTypeEnum.PAGE_UP.getValue());
                }
            }
        });
        checkData();
    }

    /**
     * Audio and video are stopped before reloading because the rows they play in may be rebuilt.
     * Only page-up and page-down event types lead to a request.
     */
    private void refreshCollectShareList(boolean isFromPush, int eventType) {
        if (mediaPlayer != null) {
            adapter.setMediaplayerPause();
        }
        if (null != videoPlayerModel && null != videoPlayerModel.getPlayerView()) {
            videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
            videoPlayerModel.setBackGroundVisible(View.VISIBLE);
            videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
            videoPlayerModel.stopVideo();
            videoPlayerModel.getPlayerView().setIsCanceled(true);
        }

        if (eventType == EventTypeEnum.PAGE_DOWN.getValue() || eventType == EventTypeEnum.PAGE_UP.getValue()) {
            getServerList(false, false, eventType);
        }
    }

    /**
     * isInEmpty means the caller showed newProgressDialog and the list was empty. isInitList
     * chooses between building the adapter and updating it. In the startup path both are true.
     */
    private void getServerList(final boolean isInEmpty, final boolean isInitList, int eventType) {
        BaseHttpTask task = new BaseHttpTask(MyCollectionActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results rs) {

                // The list is rebuilt from the DAO, not from the parsed response, so the rows
                // shown are whatever the table holds after getCollectList has run with the same
                // DAO.
                collectList = collectShareDao.getAllCollectShareList(loginedUser.getUserId());

                if(isInitList){
                    initCollectList(collectList);
                }else{
                    adapter.setNotifyDataSetChanged(collectList);
                }

                collectionListView.onRefreshComplete();
                if (isInEmpty) {
                    // The dialog is dismissed after 200 ms. checkData is skipped when isInitList
                    // is true because initCollectList already called it.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            newProgressDialog.dismiss();
                            if (!isInitList) {
                                checkData();
                            }
                        }
                    }, 200);

                }
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results rs) {
                // The dialog and toast only concern the startup load; the refresh indicator is
                // stopped in every case so a failed pull does not keep spinning.
                if (isInEmpty) {
                    newProgressDialog.dismiss();
                    ToastUtils.displayTextShort(MyCollectionActivity.this, "请求失败");
                }

                collectionListView.onRefreshComplete();
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {

                return JsonEntityUtils.getCollectList(jsonObject, collectShareDao, loginedUser.getUserId());

            }
        });

        Params params = new Params(loginedUser.getTicket());

        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/collect/list.json";
        Params p = new Params(url);

        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("userId", loginedUser.getUserId());
        requestMap.put("eventType", String.valueOf(eventType));
        // PAGE_UP sends the creation time of the last item and PAGE_DOWN that of the first; for
        // rows timed 500, 400 and 300, pull-up sends "300" and pull-down "500". Other event types
        // send an empty salt. Both page branches read the list by index, so they rely on checkData
        // disabling pulls when the list is empty.
        String salt = "";
        if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
            CollectShare collectShare = collectList.get(collectList.size() - 1);
            salt = String.valueOf(collectShare.getCreationTime());
        } else if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
            CollectShare collectShare = collectList.get(0);
            salt = String.valueOf(collectShare.getCreationTime());
        }
        requestMap.put("salt", salt);
        Params p2 = new Params(requestMap);

        task.execute(params, p, p2);

    }

    /**
     *@Description: 检查是否有数据
     */
    private void checkData() {
        // With 0 items the empty view shows and pulling is disabled; with 7, only pull-down works;
        // with 10 or more, both directions work.
        if (collectList == null || collectList.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
            collectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            noResult.setVisibility(View.GONE);
            if (collectList.size() < PAGE_SIZE) {
                collectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
            	collectionListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    /**
     * The IllegalStateException from stop or reset is caught so that release still runs before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (null != videoPlayerModel) {
            videoPlayerModel.stopVideo();
        }
        if (null != mediaPlayer) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Audio is stopped and reset rather than paused, the voice playing background is stopped and
     * video is paused, so nothing keeps playing while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        playBgUtil.stopPlay();
        if (null != videoPlayerModel) {
            videoPlayerModel.pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != adapter) {
            // Redraws the rows so any playing indicators reflect the playback that onPause
            // stopped.
            adapter.notifyDataSetChanged();
        }
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
        }
    }
}
