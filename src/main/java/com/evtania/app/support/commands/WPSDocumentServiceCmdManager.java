/*
 * Registry shared across the process that holds at most one command per concrete class. addCommand
 * replaces any earlier command of the same class. filter returns the first registered command that
 * is an instance of the requested class, or else a fallback command that only logs an error, so
 * callers can call execute without a null check.
 */
package com.evtania.app.support.commands;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档命令管理器：保存已安装的命令，按类型取出执行
 */
public class WPSDocumentServiceCmdManager {

    private static WPSDocumentServiceCmdManager instance;

    private final List<WPSDocumentServiceCommand> commands = new ArrayList<>();

    private WPSDocumentServiceCmdManager() {
    }

    public static synchronized WPSDocumentServiceCmdManager getInstance() {
        if (instance == null) {
            instance = new WPSDocumentServiceCmdManager();
        }
        return instance;
    }

    public synchronized void addCommand(WPSDocumentServiceCommand command) {
        // 同一类型的命令只保留最新的一个
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (commands.get(i).getClass() == command.getClass()) {
                commands.remove(i);
            }
        }
        commands.add(command);
    }

    public synchronized void clear() {
        commands.clear();
    }

    /**
     * 取出指定类型的命令；未安装时返回一个只记录日志的空命令
     */
    public synchronized WPSDocumentServiceCommand filter(final Class<? extends WPSDocumentServiceCommand> clazz) {
        for (WPSDocumentServiceCommand command : commands) {
            // isInstance also matches subclasses, so a subclass registered earlier can be returned
            // when its parent class is requested.
            if (clazz.isInstance(command)) {
                return command;
            }
        }
        // The fallback has a null context, is built fresh on every miss and is never stored.
        return new WPSDocumentServiceCommand(null) {
            @Override
            public String getAction() {
                return clazz.getSimpleName();
            }

            @Override
            public void execute(CommandParameters params, Object callback) {
                Log.e("WPS命令", "命令未安装(文档服务未连接?): " + clazz.getSimpleName());
            }
        };
    }
}
