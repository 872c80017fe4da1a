package com.selmelia.weike.android.activity.subscription;

import com.selmelia.weike.android.activity.clazzcircle.Views;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.db.Pagination;
import com.selmelia.weike.android.util.JsonRespHandleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.server.AppServer;
import stubs.server.SubscriptionRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionMsgListActivityTest {

    private AppServer server;
    private SubscriptionRoutes routes;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        routes = new SubscriptionRoutes(server);
        routes.addAccount("p1", "实验小学校园之声", "学校新闻");
        routes.addMessage("p1", "m1", 1, "", "欢迎关注校园之声", "");
        routes.addMessage("p1", "m2", 3, "春季运动会", "运动会安排", server.url() + "/article.htm?msgId=m2");
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFollowedAccountListsItsMessagesAndAMenuFetchesOne() throws Exception {
        routes.follows.put("t1", Collections.singleton("p1"));
        routes.menus.put("p1", new JSONObject(true).fluentPut("menuEnable", 1).fluentPut("updatestamp", "1")
            .fluentPut("subMenuList", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("menuName", "本周食谱")
                .fluentPut("eventType", 3).fluentPut("content", "m3"))));
        // 聊天服务器的关注列表应答和消息推送由 socket 处理代码存入本地
        JsonRespHandleUtils.handlePublicAttentedInfoRespMessage(routes.attentedJson("t1"), "t1", null);
        JsonRespHandleUtils.handlePublicMsgDetailsMessage(routes.msgDetailsJson("p1"), "t1");
        routes.addMessage("p1", "m3", 1, "", "周一：红烧鱼", "");

        // 首页的公众号列表打开消息列表的方式（MyGridAdapter）
        Intent intent = new Intent().putExtra("publicId", "p1");
        SubscriptionMsgListActivity activity = Robolectric.buildActivity(SubscriptionMsgListActivity.class, intent)
            .setup().get();
        Idle.until(() -> Views.withText(activity, "本周食谱") != null);
        String texts = Views.texts(activity);
        assertTrue(texts, texts.contains("实验小学校园之声"));
        assertTrue(texts, texts.contains("欢迎关注校园之声"));
        assertTrue(texts, texts.contains("春季运动会"));

        ((android.view.View) Views.withText(activity, "本周食谱").getParent()).performClick();
        Idle.until(() -> Views.texts(activity).contains("周一：红烧鱼"));
        assertEquals(3, DBManager.getSubMsgDetailDaoAdapter().getSubMsgDetails("p1", "t1",
            new Pagination(0, 5, false)).size());
    }

    @Test
    public void anAccountNotFollowedIsRefused() {
        Robolectric.buildActivity(SubscriptionMsgListActivity.class, new Intent().putExtra("publicId", "p1")).setup();
        assertEquals("没有该公众号信息", ShadowToast.getTextOfLatestToast());
    }
}
