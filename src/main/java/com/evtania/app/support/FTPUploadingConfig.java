package com.evtania.app.support;

import java.io.Serializable;

/**
 * FTP上传配置：文档编辑完成后上传到FTP服务器
 */
public class FTPUploadingConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String serverAddress;
    /**
     * The constructor always overwrites this with the port it is given, so 21 only matters before
     * construction finishes.
     */
    private int serverPort = 21;
    private String login;
    private String password;
    private String serverFolder = "/";
    private String createdDirectoriesPermissions = "755";

    public FTPUploadingConfig(String serverAddress, int serverPort, String login, String password, String serverFolder) {
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.login = login;
        this.password = password;
        // A null folder keeps the "/" default, so objects built here never report a null folder.
        if (serverFolder != null) {
            this.serverFolder = serverFolder;
        }
    }

    public FTPUploadingConfig setCreatedDirectoriesPermissions(String permissions) {
        this.createdDirectoriesPermissions = permissions;
        return this;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getServerFolder() {
        return serverFolder;
    }

    public String getCreatedDirectoriesPermissions() {
        return createdDirectoriesPermissions;
    }
}
