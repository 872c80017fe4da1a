/*
 * Uploads a small file with QiniuManager while its cached token is one that the stub's upload
 * route has already revoked. The refused upload leads to a new token from
 * /getQiNiuRefreshToken.htm and a second send. The callback then reports success with the stored
 * key, and the stub holds the exact bytes.
 */
package com.selmelia.weike.android.qiniu;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Uploads to the cloud store: a refused token is renewed once and the file is sent again. */
@RunWith(RobolectricTestRunner.class)
public class QiniuManagerTest {

    private AppServer server;
    private ClassCircleRoutes routes;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        routes = new ClassCircleRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRefusedTokenIsRenewedOnceAndTheFileStored() throws Exception {
        LoginedUser user = Session.login("13900000001", "abc123");
        // issueToken followed by revoke gives a token the upload route will refuse. It is placed
        // in QiniuManager's static token, so the first attempt uses it.
        String stale = routes.upload.issueToken("weike");
        routes.upload.revoke(stale);
        QiniuManager.token = stale;
        File file = new File(AppApplication.getApplication().getFilesDir(), "note.amr");
        // The content is a few short bytes, so the byte comparison below proves the stored file is
        // identical.
        Files.write(file.toPath(), "#!AMR\n".getBytes(StandardCharsets.ISO_8859_1));

        Results[] done = new Results[1];
        QiniuManager.instance().uploadAsyncFile(user, file.getPath(), "/upload/class/x/note.amr", false,
            results -> done[0] = results);
        Idle.until(() -> done[0] != null);

        assertTrue(done[0].getMessage(), done[0].isSuccess());
        assertEquals("/upload/class/x/note.amr", done[0].getObject());
        // The stub keys the file without its leading slash, so /upload/class/x/note.amr is kept as
        // upload/class/x/note.amr.
        assertArrayEquals(Files.readAllBytes(file.toPath()), routes.upload.files.get("upload/class/x/note.amr"));
        assertTrue(server.paths().contains("/getQiNiuRefreshToken.htm"));
    }
}
