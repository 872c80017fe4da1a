/*
 * Shows a dialog pinned to the top of the screen that lists permission explanations, one title and
 * content pair per row, and dismisses it again. permissionInfoDialog builds and shows the dialog
 * and returns it, or returns null when the activity is missing or finishing. The caller passes
 * that dialog, with the same activity, back to dismiss. Rows come from PermissionInfoAdapter,
 * which binds each PermissionInfo into a Holder.
 */
package com.selmelia.weike.android.util.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.permission.bean.PermissionInfo;
import com.selmelia.weike.android.util.DisplayUtils;

import java.util.List;

public class PermissionDialog {


	public static void dismiss(Activity activity, Dialog dialog){
		// Nothing happens when the activity is gone or no dialog was created, for example when
		// permissionInfoDialog returned null; the dialog is dismissed only if it is still showing.
		if (activity == null || activity.isFinishing() || dialog == null){
			return;
		}
		if (dialog.isShowing()){
			dialog.dismiss();
		}
	}

	public static Dialog permissionInfoDialog(Activity activity,List<PermissionInfo> permissionInfos){
		if (null == activity){
			return null;
		}
		if (activity.isFinishing()){
			return null;
		}
		Dialog dialog = new Dialog(activity, R.style.permission_dialog);
		// The back key can cancel the dialog, but a touch outside it cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// 设置布局
		dialog.setContentView(R.layout.permission_dialog);

		Window window = dialog.getWindow();
		if (window != null){
			window.setGravity(Gravity.TOP);
			WindowManager.LayoutParams lp = window.getAttributes();
			// The width is the screen width minus 30dp in pixels, truncated to int; for example, a
			// 1080px screen at 3x density gives 1080 - 90 = 990. The height wraps the list.
			lp.width = (int)(DisplayUtils.getDisplayMetrics().widthPixels - DisplayUtils.getPxByDp(30));
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}

		RecyclerView recycleView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
		PermissionInfoAdapter adapter = new PermissionInfoAdapter(activity, permissionInfos);
		recycleView.setAdapter(adapter);
		// The RecyclerView needs a layout manager before it can lay out any rows; here it is set
		// after the adapter and before show().
		recycleView.setLayoutManager(new LinearLayoutManager(activity));
		dialog.show();
		return dialog;
    }



    private static class Holder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView contentTv;

        public Holder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.titleTv);
            contentTv = (TextView) itemView.findViewById(R.id.contentTv);
        }
    }

    private static class PermissionInfoAdapter extends RecyclerView.Adapter<Holder> {

        private final List<PermissionInfo> explainList;
        private final LayoutInflater mInflater;

        public PermissionInfoAdapter(Context context, List<PermissionInfo> explainList) {
            this.explainList= explainList;
            this.mInflater = LayoutInflater.from(context);
        }


        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with no parent, so the item root's layout_* attributes are ignored
            // and the layout manager supplies default params.
            View v = mInflater.inflate(R.layout.item_permission_info, null);
            Holder holder = new Holder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            PermissionInfo bean = explainList.get(position);
            // A null entry still counts toward getItemCount but is hidden (GONE). VISIBLE is set
            // again on other rows, because a recycled holder may have been hidden earlier.
            if (bean == null){
				holder.itemView.setVisibility(View.GONE);
                return;
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
			String title = bean.getTitle();
			String content = bean.getContent();
			holder.titleTv.setText(title);
			holder.contentTv.setText(content);

        }

        @Override
        public int getItemCount() {
            // A null or empty list (as judged by Validators.isEmpty) yields zero rows, so
            // onBindViewHolder is never reached for it.
            return Validators.isEmpty(explainList) ? 0 : explainList.size();
        }
    }


}
