/*
 * Helpers that put tests into a logged-in state by running the app's own code paths. The call
 * order is: server() sets the URL property, then login() runs LoginModel against the database's
 * website config and returns the stored user. messageService() builds on login() to start the
 * user's message service and make it bindable. say() and device() drive the chat side from other
 * clients, with received messages and replies collected into a list the caller provides.
 */
package com.selmelia.weike.android;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.model.LoginModel;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.UUIDUtils;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.apache.mina.core.session.IoSession;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.AppServer;
import stubs.server.ChatServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tests start from a logged-in user the way the app logs in: LoginModel against the stand-in server. */
public final class Session {

    private Session() {
    }

    /** Points the app at the server (call before the app first reads its WebsiteConfig rows). */
    public static AppServer server() throws Exception {
        // The property must be set before the app reads its website config; otherwise the app
        // would use a different address.
        AppServer server = AppServer.start();
        System.setProperty("weike.etohUrl", server.url());
        return server;
    }

    public static LoginedUser login(String phone, String password) {
        LoginUser loginUser = new LoginUser();
        loginUser.setRegionId("000000");
        loginUser.setUsername(phone);
        loginUser.setPassword(password);
        // Uses the website config row for region "000000", the same region set on the login user.
        // The handler posts to the main looper.
        LoginModel model = new LoginModel(AppApplication.getApplication(),
            DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig("000000"), loginUser, false, true,
            new Handler(Looper.getMainLooper()));
        // login() is called directly on the test thread. A failure fails the test with the
        // server's message.
        Results results = model.login();
        assertTrue(results.getMessage(), results.isSuccess());
        // Returns the user that login stored, not a value built from the result.
        return ApplicationConfigHelper.getLastLoginedUserInfo();
    }

    /** Logs the user in and starts the user's message service as MainActivity does, bindable by the screens. */
    public static MsgClientService messageService(String phone, String password) throws Exception {
        LoginedUser user = login(phone, password);
        Intent intent = new Intent(AppApplication.getApplication(), MsgClientService.class).putExtra("LoginUser", user);
        // startCommand(0, 1) passes the flags and the start id. The service receives the logged-in
        // user through the LoginUser extra, as MainActivity supplies it.
        MsgClientService service = Robolectric.buildService(MsgClientService.class, intent).create().startCommand(0, 1).get();
        // Any bind to MsgClientService gets an MBinder of this same instance, so screens and test
        // share one service.
        shadowOf(AppApplication.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(AppApplication.getApplication(), MsgClientService.class), service.new MBinder());
        // Returns only after the service's chat client has logged in; otherwise messages sent at
        // once could be lost.
        Idle.until(() -> service.getMsgClient().isLogined());
        return service;
    }

    /** Sends a text from a user's device as the app does (the sender's name in ext); returns the message id. */
    public static String say(WpcfClient from, String name, ToType toType, String toId, String text) {
        // The text travels as UTF-8 bytes with an empty string and 0 for the last two fields.
        FromClientMsgMessage message = new FromClientMsgMessage(toType, toId, MsgType.TEXT,
            text.getBytes(StandardCharsets.UTF_8), "", 0);
        // The sender's name travels in the ext JSON as {"name": name}.
        message.setExt(new JSONObject().fluentPut("name", name).toJSONString());
        // The generated id is returned so callers can match the server's reply in the collected
        // list.
        String id = UUIDUtils.createId();
        from.sendMessage(id, message.getCommand(), message.getBytes(), toId);
        return id;
    }

    /** Another device of a user on the chat server, collecting the messages and replies it gets. */
    public static WpcfClient device(ChatServer chat, String userId, final List<AbstractMessage> got) throws Exception {
        // Connects as userId to the chat server's address. Messages pushed by the server and
        // replies to this client's requests are both decoded into got, so the caller sees them in
        // one list in arrival order.
        WpcfClient client = new WpcfClient(ChatServer.NAME, null, 0, userId, "", new WpcfClientHandler() {
            @Override
            public void receivedMessage(IoSession session, String addr, String fsId, int msgCode, byte[] body) {
                got.add(AbstractMessage.fromBytes(msgCode, body));
            }

            @Override
            public void messageResponsed(String addr, String fsId, int msgCode, byte[] body) {
                got.add(AbstractMessage.fromBytes(msgCode, body));
            }

            @Override
            public void kickedOutByServer() {
            }
        }, 9, 20, chat.address());
        // The token is the MD5 encoding of the user id, which the chat server must accept for
        // connect to succeed.
        client.setToken(SecurityUtils.encodeByMD5(userId));
        assertTrue(client.connect());
        return client;
    }
}
