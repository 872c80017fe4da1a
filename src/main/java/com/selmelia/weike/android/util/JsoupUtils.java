/*
 * Pulls the next address out of a WiFi gateway's login response, given as HTML or as WISPr XML,
 * and returns null when none is found.
 */
package com.selmelia.weike.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * WiFi认证页面解析
 */
public class JsoupUtils {

    private static final Pattern LOCATION = Pattern.compile("location(?:\\.href)?\\s*=\\s*['\"]([^'\"]+)['\"]");

    private static final Pattern REFRESH_URL = Pattern.compile("url=([^;\"']+)", Pattern.CASE_INSENSITIVE);

    /**
     * 认证网关返回的跳转地址：meta refresh、脚本中的 location，或第一个链接
     */
    public static String getHrefFromHtmlForWIFI(String html) {
        if (html == null || html.length() == 0) {
            return null;
        }
        Document doc = Jsoup.parse(html);
        Element refresh = doc.select("meta[http-equiv~=(?i)refresh]").first();
        if (refresh != null) {
            Matcher m = REFRESH_URL.matcher(refresh.attr("content"));
            if (m.find()) {
                return m.group(1).trim();
            }
        }
        // Scans the raw text, so the first quoted location or location.href assignment anywhere in
        // it matches.
        Matcher m = LOCATION.matcher(html);
        if (m.find()) {
            return m.group(1);
        }
        Element link = doc.select("a[href]").first();
        // The href is returned as written, not resolved against any base address.
        return link == null ? null : link.attr("href");
    }

    /**
     * WISPr XML 中的登录地址(LoginURL)
     */
    public static String getHrefFromXMLForWIFI(String xml) {
        if (xml == null || xml.length() == 0) {
            return null;
        }
        Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
        // Tries the exact tag name first, then the all-lowercase form.
        Element login = doc.select("LoginURL").first();
        if (login == null) {
            login = doc.select("loginurl").first();
        }
        return login == null ? null : login.text().trim();
    }
}
