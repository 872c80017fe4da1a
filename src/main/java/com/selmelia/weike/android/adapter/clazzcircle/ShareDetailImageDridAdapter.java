/*
 * Fills the share-detail grid with a share's images, one reusable ShareDetailImageDridItem per
 * cell. Each cell is an inner class that reads the adapter's paths, share and user id while
 * binding. It loads the "m" variant when there is a single image and the given path otherwise. A
 * tap opens the image viewer at the tapped position. A long press offers an anonymous report
 * unless the share belongs to userId. A null path array counts as zero cells.
 */
package com.selmelia.weike.android.adapter.clazzcircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.model.clazzcircle.ForbiddenWordsModel;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.view.dialog.MultiSelDialog;
import com.selmelia.weike.android.view.imageview.ClassCircleImageView;

public class ShareDetailImageDridAdapter extends MBaseAdapter
{

    private final Context context;
    private final String  imagePath[];
    private GroupShare          share;
    private String        userId;

    public ShareDetailImageDridAdapter(Context context, String imagePath[], GroupShare share, String userId)
    {
        this.context = context;
        this.imagePath = imagePath;
        this.share = share;
        this.userId = userId;
    }

    @Override
    public int getCount()
    {
        return imagePath == null ? 0 : imagePath.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = new ShareDetailImageDridItem(context);
        }

        if (convertView instanceof ShareDetailImageDridItem)
        {
            ((ShareDetailImageDridItem) convertView).bind(position);
        }

        return convertView;
    }

    /**
     * Non-static inner class, so each cell reads imagePath, share, userId and context from its
     * adapter at bind time.
     */
    public class ShareDetailImageDridItem extends FrameLayout
    {

        private ClassCircleImageView conterImageView;

        public ShareDetailImageDridItem(Context context)
        {
            super(context);
            // Inflating into this FrameLayout makes the layout's root a child of the cell, so
            // shareImage is found inside it.
            inflate(context, R.layout.gridview_share_item2, this);
            conterImageView = (ClassCircleImageView) findViewById(R.id.shareImage);
        }

        public void bind(final int position)
        {
            // A single image always shows imagePath[0] as the "m" variant in mode 1 with the
            // share's picture tip; several images load each path as given at IMAGE_S size.
            if (imagePath.length == 1)
            {
                conterImageView.setImageMode(1, share.getPicsTip());
                BitmapUtils.loadImg4Url(context, conterImageView, ImageUtils.getImageForType(imagePath[0], "m"), ImageEnums.IMAGE_N);
            }
            else
            {
                BitmapUtils.loadImg4Url(context, conterImageView, imagePath[position], ImageEnums.IMAGE_S);
            }

            // The click listener is replaced on each bind so it carries the position this recycled
            // cell now shows.
            conterImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ActivityHelper.gotoViewImageActivity(context, 2, position, imagePath);
                }
            });

            // share.getUserId() must not be null here; own shares get no report option.
            if (!share.getUserId().equals(userId))
            {
                showDialogForLongPressed(conterImageView, new String[] { "匿名举报" }, share.getId());
            }
            else
            {
                // Clearing the listener keeps a recycled cell from offering a report that an
                // earlier bind attached.
                conterImageView.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Attaches the report dialog to a view; the captured messages become the dialog items and
     * forbiddenId is the share id the report is filed against.
     */
    private void showDialogForLongPressed(View imageView, final String[] messages, final String forbiddenId)
    {
        imageView.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                MultiSelDialog multiSelDialog = new MultiSelDialog(context);
                multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener()
                {
                    @Override
                    public void onClick(MultiSelDialog dialog, int which, String text)
                    {
                        // The choice is matched by its label rather than by index, so only the
                        // item whose text equals "匿名举报" files a report, and any other label does
                        // nothing.
                        if("匿名举报".equals(text))
                        {
                            ForbiddenWordsModel.getInstance().showAnonymousReport(context, forbiddenId);
                        }
                    }
                });
                multiSelDialog.show();
                // Returning true consumes the long press, so the click listener does not fire
                // afterwards.
                return true;
            }
        });
    }
}
