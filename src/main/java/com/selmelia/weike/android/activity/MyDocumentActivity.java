/*
 * Lists the logged-in user's documents through the SimpleListActivity base. It requests the mydoc
 * list path with the user's id and parses the docList field of the reply into MyDocument items.
 * Each row shows the file name, plus the size in parentheses when a size is present. Tapping a row
 * opens the document's path in the shared web view page for non-teachers. Teachers first get a
 * two-item dialog, to open the document or to pass it to the class notice page.
 */
package com.selmelia.weike.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.clazzcircle.ClassSendNoticeActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.entity.MyDocument;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 云盘（我的文档）：列出我的文档（含收藏的文档），点击可打开；老师可发送到班级
 */
public class MyDocumentActivity extends SimpleListActivity<MyDocument> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupList(R.layout.activity_my_document, R.id.me_list, "云盘");
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        loadList("/mydoc/myDocList.htm", map, "云盘里还没有文档");
    }

    @Override
    protected Object parse(JSONObject jsonObj) {
        return listOf(jsonObj, "docList", MyDocument.class);
    }

    @Override
    protected String labelOf(MyDocument doc) {
        // An empty or null size adds no suffix. For example, name "a.pdf" with size "2MB" shows
        // "a.pdf  (2MB)", and with no size shows just "a.pdf". defaultString turns a null name
        // into an empty string.
        String size = StringUtils.isEmpty(doc.getFileSize()) ? "" : "  (" + doc.getFileSize() + ")";
        return StringUtils.defaultString(doc.getFileName()) + size;
    }

    @Override
    protected void openItem(final MyDocument doc) {
        // Any user type other than TEACHER skips the dialog and opens the document directly.
        if (getLoginedUser().getUserType() != UserType.TEACHER) {
            openDocument(doc);
            return;
        }
        new AlertDialog.Builder(this).setTitle(doc.getFileName())
                .setItems(new String[] {"打开", "发送到班级"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the items array: 0 opens the document, any other
                        // index sends it.
                        if (which == 0) {
                            openDocument(doc);
                        } else {
                            Intent intent = new Intent(MyDocumentActivity.this, ClassSendNoticeActivity.class);
                            // The whole MyDocument is passed to the notice page as an extra under
                            // "share.document".
                            intent.putExtra("share.document", doc);
                            intent.putExtra(ClassSendNoticeActivity.GROUP_ID, ""); // 班级在发送页选择
                            startActivity(intent);
                        }
                    }
                }).show();
    }

    private void openDocument(MyDocument doc) {
        // A missing path shows a short toast and returns, so the web view page never receives an
        // empty URL.
        if (StringUtils.isEmpty(doc.getFilePath())) {
            ToastUtils.displayTextShort(this, "文档地址为空");
            return;
        }
        CommonWebViewActivity.showWebViewPageByUrl(this, doc.getFilePath());
    }
}
