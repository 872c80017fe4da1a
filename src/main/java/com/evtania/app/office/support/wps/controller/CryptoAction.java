package com.evtania.app.office.support.wps.controller;

import android.content.Context;

/**
 * 文档加解密实现。
 * <p>宿主应用在 meta-data "kt.crypto_impl" 中配置实现类的类名（需有公共无参构造方法），
 * 文档服务在开始打开文档时用它判断文件是否加密。</p>
 */
public interface CryptoAction {

    /**
     * @param context  上下文
     * @param filePath 文档本地路径
     * @param fileId   文档标识
     * @return 文件已加密时返回 true
     */
    boolean isFileEncrypted(Context context, String filePath, String fileId);
}
