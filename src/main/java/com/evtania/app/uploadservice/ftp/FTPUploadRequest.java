/*
 * Uploads each queued file over FTP with Apache Commons Net, into a per-file remote folder created
 * level by level when missing. The serverUrl inherited from UploadRequest holds the server address
 * and is connected with the given port. One upload call connects, logs in, switches to passive
 * binary mode and stores files in list order, returning to the login directory before each.
 * Optional permissions, kept in a map keyed by the added UploadFile, are applied with SITE CHMOD
 * to the file and to folders created for it. Progress flows through ProgressInputStream into
 * onBytesWritten.
 */
package com.evtania.app.uploadservice.ftp;

import android.content.Context;
import android.util.Log;

import com.evtania.app.uploadservice.ServerResponse;
import com.evtania.app.uploadservice.UploadRequest;
import com.evtania.app.uploadservice.UploadTaskParameters;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * FTP 上传：登录后把文件存入服务器上的指定目录（目录不存在时逐级创建）。
 */
public class FTPUploadRequest extends UploadRequest<FTPUploadRequest> {

    private static final String TAG = "RH-FTPUpload";

    private final int port;
    /**
     * Anonymous login with an empty password unless setUsernameAndPassword is called; a null
     * password there becomes empty.
     */
    private String username = "anonymous";
    private String password = "";
    private boolean compressedFileTransfer;
    private final Map<UploadTaskParameters.UploadFile, UnixPermissions> permissions = new HashMap<>();

    /**
     * @param serverAddress FTP 服务器地址
     * @param port          FTP 服务器端口
     */
    public FTPUploadRequest(Context context, String serverAddress, int port) {
        super(context, serverAddress);
        this.port = port;
    }

    public FTPUploadRequest setUsernameAndPassword(String username, String password) {
        this.username = username;
        this.password = password != null ? password : "";
        return this;
    }

    public FTPUploadRequest useCompressedFileTransferMode(boolean compressed) {
        this.compressedFileTransfer = compressed;
        return this;
    }

    /**
     * @param filePath     本地文件路径
     * @param remoteFolder 服务器上的目标目录
     * @param permissions  上传后文件及新建目录的权限，可为 null
     */
    public FTPUploadRequest addFileToUpload(String filePath, String remoteFolder, UnixPermissions permissions)
            throws FileNotFoundException {
        // A null folder becomes empty, which leaves the file in the login directory.
        addFile(filePath, remoteFolder != null ? remoteFolder : "");
        // The entry addFile just appended is the list's last element, and that instance becomes
        // the map key.
        UploadTaskParameters.UploadFile added = params.getFiles().get(params.getFiles().size() - 1);
        if (permissions != null) {
            this.permissions.put(added, permissions);
        }
        return this;
    }

    @Override
    protected ServerResponse upload() throws Exception {
        FTPClient ftp = new FTPClient();
        ftp.setConnectTimeout(15000);
        try {
            ftp.connect(serverUrl, port);
            // Checks the server's greeting reply before attempting login.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                throw new IOException("FTP 服务器拒绝连接: " + ftp.getReplyString());
            }
            if (!ftp.login(username, password)) {
                throw new IOException("FTP 登录失败: " + ftp.getReplyString());
            }
            // Passive mode has the client open each data connection to a port the server names;
            // binary type sends bytes without line-ending conversion.
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            // 服务器不支持压缩模式时保持流模式
            if (compressedFileTransfer && !ftp.setFileTransferMode(FTP.COMPRESSED_TRANSFER_MODE)) {
                Log.w(TAG, "FTP 服务器不支持压缩传输模式: " + ftp.getReplyString());
            }
            // The login directory is remembered so each file's relative folder resolves from it,
            // not from the previous file's folder.
            String home = ftp.printWorkingDirectory();
            for (UploadTaskParameters.UploadFile f : params.getFiles()) {
                if (home != null) {
                    ftp.changeWorkingDirectory(home);
                }
                UnixPermissions perms = permissions.get(f);
                enterFolder(ftp, f.getRemoteName(), perms);
                String name = f.getFile().getName();
                InputStream in = new ProgressInputStream(new FileInputStream(f.getFile()));
                try {
                    // storeFile reads the stream to its end, so onBytesWritten sees every file
                    // byte; a false result becomes an IOException and so a retry.
                    if (!ftp.storeFile(name, in)) {
                        throw new IOException("FTP 上传失败: " + ftp.getReplyString());
                    }
                } finally {
                    in.close();
                }
                if (perms != null) {
                    ftp.sendSiteCommand("CHMOD " + perms + " " + name);
                }
            }
            // The reply text is captured before logout replaces it; the returned code is the
            // logout reply's.
            String reply = ftp.getReplyString();
            ftp.logout();
            return new ServerResponse(ftp.getReplyCode(), reply != null ? reply.getBytes(Charset.forName("UTF-8")) : null);
        } finally {
            // Disconnect errors are swallowed so they do not replace an exception already thrown
            // by the body.
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Walks the path one segment at a time, starting at the root for absolute paths; empty
     * segments from leading, trailing or doubled slashes are skipped. Example: "/a/b" changes to
     * /, enters a (creating it if needed), then b.
     */
    private static void enterFolder(FTPClient ftp, String folder, UnixPermissions perms) throws IOException {
        if (folder.startsWith("/")) {
            ftp.changeWorkingDirectory("/");
        }
        for (String part : folder.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (!ftp.changeWorkingDirectory(part)) {
                // Only newly created folders get CHMOD; folders that already exist keep their
                // permissions.
                if (!ftp.makeDirectory(part)) {
                    throw new IOException("无法创建 FTP 目录 " + part + ": " + ftp.getReplyString());
                }
                if (perms != null) {
                    ftp.sendSiteCommand("CHMOD " + perms + " " + part);
                }
                if (!ftp.changeWorkingDirectory(part)) {
                    throw new IOException("无法进入 FTP 目录 " + part + ": " + ftp.getReplyString());
                }
            }
        }
    }

    /**
     * 读取文件时报告上传进度
     */
    private class ProgressInputStream extends FilterInputStream {

        /**
         * An inner class so reads can call the enclosing request's onBytesWritten;
         * FilterInputStream's read(byte[]) delegates to the three-argument read, so bytes are
         * counted once.
         */
        ProgressInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b != -1) {
                onBytesWritten(1);
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            // Only positive counts are reported; -1 at end of stream adds nothing.
            if (n > 0) {
                onBytesWritten(n);
            }
            return n;
        }
    }
}
