/*
 * Plain data object for a single tab, filled entirely by its constructor.
 */
package com.tencent.estv.shadow.common.whitelist;

public class TabBean {

    /**
     * 标签名
     */
    public String name;

    /**
     * 标签ID
     */
    public String id;

    /**
     * 一级tab的id，给二级用的
     */
    public String tabid;

    /**
     * 标签对应的URL
     */
    public String url;

    /**
     * 标签的灰色icon
     */
    public String icon;

    /**
     * 标签的高亮icon
     */
    public String act_icon;

    /**
     * 标签类型
     */
    public int tab_type;

    /**
     * 是否显示红点
     */
    public Boolean isRedPotVisible;

    public int open_type;  //打开方式

    /**
     * Assigns all nine fields as given. isRedPotVisible is a boxed Boolean, so null is accepted
     * and must be checked before unboxing.
     */
    public TabBean(String name, String id, String tabid, String url, String icon,
            String act_icon, int tab_type, Boolean isRedPotVisible, int open_type) {
        this.name = name;
        this.id = id;
        this.tabid = tabid;
        this.url = url;
        this.icon = icon;
        this.act_icon = act_icon;
        this.tab_type = tab_type;
        this.isRedPotVisible = isRedPotVisible;
        this.open_type = open_type;
    }
}
