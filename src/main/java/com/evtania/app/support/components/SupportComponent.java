/*
 * Contract for components that install and uninstall against a Context supplied through a
 * ContextCallback.
 */
package com.evtania.app.support.components;

/**
 * 辅助组件：随 DocumentsAgent 连接安装，断开时卸载
 */
public interface SupportComponent {

    void install(ContextCallback contextCallback);

    void uninstall(ContextCallback contextCallback);
}
