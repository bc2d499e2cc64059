/*
 * Configuration for the web tabs and related pages. Each field defaults to a CustomerAppConstants
 * value, so a missing setting keeps the built-in one. tabRootUrl compares a loaded URL with the
 * tab URLs after cutting both at their query or fragment.
 */
package com.cyraren.baobao.personcontact.model;

import com.cyraren.baobao.CustomerAppConstants;

/**
 * 宝通配置（应用配置中的 baotongConfig），默认值取自 CustomerAppConstants
 */
public class BaoTongConf {

    private String baoTongRestApiHost = CustomerAppConstants.BaotongRestApiHost;
    private String tab1AccessUrl = CustomerAppConstants.Home;
    private String tab2AccessUrl = CustomerAppConstants.Zhufu;
    private String tab4AccessUrl = CustomerAppConstants.Team;
    private String tab5AccessUrl = CustomerAppConstants.Attention;
    private String blessingUrl = CustomerAppConstants.Zhufu;
    private String birthdayUrl = CustomerAppConstants.BirthdayUrl;
    /**
     * Holds the default tab labels; iconPath stays null for all of them.
     */
    private TabItem tabItem = new TabItem();

    public static class TabItem {
        public TabButton btn1 = new TabButton("首页");
        public TabButton btn2 = new TabButton("祝福");
        public TabButton btn3 = new TabButton("客户");
        public TabButton btn4 = new TabButton("团队");
        public TabButton btn5 = new TabButton("关注");
    }

    public static class TabButton {
        public String name;
        /** 图标地址前缀，为空时使用本地图标 */
        public String iconPath;

        public TabButton() {
        }

        /**
         * Package-private; only TabItem uses it, to set the default labels.
         */
        TabButton(String name) {
            this.name = name;
        }
    }

    public String getBaoTongRestApiHost() {
        return baoTongRestApiHost;
    }

    public TabItem getTabItem() {
        return tabItem;
    }

    public String getTab1AccessUrl() {
        return tab1AccessUrl;
    }

    public String getTab2AccessUrl() {
        return tab2AccessUrl;
    }

    public String getTab4AccessUrl() {
        return tab4AccessUrl;
    }

    public String getTab5AccessUrl() {
        return tab5AccessUrl;
    }

    public String getBlessingUrl() {
        return blessingUrl;
    }

    public String getBirthdayUrl() {
        return birthdayUrl;
    }

    /**
     * 是否为web tab的根链接（忽略参数和锚点，tab链接加载前替换过btUserId={}）
     */
    public boolean tabRootUrl(String url) {
        // No tab 3 URL is held, so only these four are compared.
        String path = withoutQuery(url);
        // Both sides are trimmed the same way, so "a/b?x=1" matches a tab URL "a/b?btUserId={}".
        return path.equals(withoutQuery(tab1AccessUrl))
                || path.equals(withoutQuery(tab2AccessUrl))
                || path.equals(withoutQuery(tab4AccessUrl))
                || path.equals(withoutQuery(tab5AccessUrl));
    }

    private static String withoutQuery(String url) {
        // Cuts at whichever of '?' and '#' comes first. "a/b#top?x" and "a/b?x#top" both give
        // "a/b", and a URL with neither is kept whole.
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int hash = url.indexOf('#');
        if (hash >= 0 && hash < end) {
            end = hash;
        }
        return url.substring(0, end);
    }
}
