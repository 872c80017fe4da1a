/*
 * Fills a grid with a share's images and makes each cell open the image viewer and, for other
 * users' shares, a long-press anonymous report. The constructor rewrites remote paths into sized
 * variants once and builds one picture-type CollectShare that every cell's click passes to the
 * viewer. getView then picks the load size and viewer mode from the number of images and from
 * whether a path contains "http".
 */
package com.selmelia.weike.android.adapter.clazzcircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.db.CollectShareDao;
import com.selmelia.weike.android.entity.CollectShare;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.model.clazzcircle.ForbiddenWordsModel;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.view.dialog.MultiSelDialog;
import com.selmelia.weike.android.view.imageview.ClassCircleImageView;

public class GridImageAdapter extends MBaseAdapter
{

    private final Context      context;

    private GroupShare               share;
    /**
     * Never null after construction: an empty array for no images, otherwise one entry per input
     * path.
     */
    private String[]           realImagePaths;
    private boolean            isGraduation;
    private String             ownerUserId;
    private ParamWraper        paramWraper;
    private CollectShareDao    collectShareDao;

    public GridImageAdapter(Context context, String[] imagePath, GroupShare share, String ownerUserId,
            boolean isGraduation, ParamWraper param, CollectShareDao collectShareDao)
    {
        this.context = context;
        this.share = share;
        this.ownerUserId = ownerUserId;
        this.isGraduation = isGraduation;
        boolean bo = Validators.isEmpty(imagePath);
        // With no paths the constructor stops here and leaves paramWraper, collectShareDao and
        // collectObj null; getCount is 0, so getView never reads them.
        if (bo)
        {
            realImagePaths = new String[0];
            return;
        }

        this.paramWraper = param;
        this.collectShareDao = collectShareDao;
        // Remote paths become the "s" variant when there are several images and the "m" variant
        // when there is only one; paths without "http" are kept as given.
        if (imagePath.length > 1)
        {
            realImagePaths = new String[imagePath.length];
            for (int i = 0, len = imagePath.length; i < len; i++)
            {
                if (imagePath[i].indexOf("http") == -1)
                {
                    realImagePaths[i] = imagePath[i];
                }
                else
                {
                    realImagePaths[i] = ImageUtils.getImageForType(imagePath[i], "s");
                }
            }
        }
        else
        {
            realImagePaths = new String[1];
            if (imagePath[0].indexOf("http") == -1)
            {
                realImagePaths[0] = imagePath[0];
            }
            else
            {
                realImagePaths[0] = ImageUtils.getImageForType(imagePath[0], "m");

            }
        }
        // Resource type 2 is the picture kind, matching COLLECT_PIC; this call needs paramWraper,
        // which is assigned above.
        collectObj = getCollectObj(share, 2);
    }

    @Override
    public int getCount()
    {

        return realImagePaths.length;
    }

    // 文本收藏
    private final int       COLLECT_TEXT  = 1;
    // 图片收藏
    private final int       COLLECT_PIC   = 2;
    // 语音收藏
    private final int       COLLECT_VOICE = 3;
    // 链接收藏
    private final int       COLLECT_LINK  = 4;
    // 视频收藏
    private final int       COLLECT_VIDEO = 5;
    // 文档收藏
    private final int       COLLECT_DOC   = 6;
    private CollectShare collectObj       = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new cell is inflated on every call and convertView is ignored, so no state carries
        // over between recycled cells.
        View outView = LayoutInflater.from(context).inflate(R.layout.gridview_share_item2, null);
        ClassCircleImageView shareimg = (ClassCircleImageView) outView.findViewById(R.id.shareImage);
        // A single image is shown in mode 1 with the share's picture tip and loaded at IMAGE_N
        // size, whatever the position.
        if (realImagePaths.length == 1)
        {
            shareimg.setImageMode(1, share.getPicsTip());
            BitmapUtils.loadImg4Url(context, shareimg, realImagePaths[0], ImageEnums.IMAGE_N);
        }
        else if (realImagePaths[position].indexOf("http") == -1)
        {
            BitmapUtils.loadImg4Url(context, shareimg, realImagePaths[position], ImageEnums.IMAGE_S);
            shareimg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    ActivityHelper.gotoViewImageActivity(context, 3, position, collectObj,
                            realImagePaths);
                }
            });
        }
        else
        {
            BitmapUtils.loadImg4Url(context, shareimg, realImagePaths[position], ImageEnums.IMAGE_N);
            shareimg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ActivityHelper.gotoViewImageActivity(context, 2, position, collectObj,
                            realImagePaths);
                }
            });

        }

        // Reporting is offered only outside graduation mode and only when the share's author is
        // not ownerUserId; share.getUserId() must not be null here.
        if (!isGraduation && !share.getUserId().equals(ownerUserId))
        {
            initLongPressReport(shareimg, realImagePaths[position]);
        }
        return outView;
    }

    private void initLongPressReport(View view, final String s)
    {
        view.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                MultiSelDialog multiSelDialog = new MultiSelDialog(context);
                multiSelDialog.setItems(new String[] { "匿名举报" }, new MultiSelDialog.OnClickListener() {
                    @Override
                    public void onClick(MultiSelDialog dialog, int which, String text) {

                        // Index 0 is the only item in the dialog, the anonymous report, which is
                        // filed against the whole share id rather than a single image.
                        if(which == 0) {
                            ForbiddenWordsModel.getInstance().showAnonymousReport(context, share.getId());
                        }
                    }
                });
                multiSelDialog.show();
                // Returning true consumes the long press, so the click listener does not
                // fire when the finger lifts.
                return true;
            }
        });
    }

    /**
     * Builds the favourite record for the viewer: source is the share's author, owner is the
     * logged-in user, and fromType is fixed at 1; paramWraper.loginedUser must be set.
     */
    private CollectShare getCollectObj(final GroupShare groupShare, int type)
    {
        CollectShare co = new CollectShare();
        co.setAvatarUrl(groupShare.getHeadIconUrl());
        co.setFromType(1);
        co.setResType(type);
        co.setSourceId(groupShare.getUserId());
        co.setSourceName(groupShare.getRealName());
        co.setUserId(this.paramWraper.loginedUser.getUserId());

        return co;
    }
}
