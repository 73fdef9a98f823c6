/*
 * Nested data model for per-product tab settings. product_tab_list holds EntryTab items, and each
 * EntryTab has a jump configuration and a list of first-level tabs that in turn hold TabBean
 * sub-tabs. It has no logic, and all fields are public.
 */
package com.tencent.estv.shadow.common.whitelist;

import java.util.List;

/**
 * 获取大厅显示tab的类
 */
public class TabConfigBean {

    public String             tab_extra;

    public List<EntryTab> product_tab_list; // 产品列表

    /**
     * This and the other nested types are non-static inner classes, so creating an instance needs
     * an enclosing TabConfigBean.
     */
    public class PrimaryTabList {        // 一级TAB

        public String             name;
        public String             id;
        public String             tab_id;
        public int                tab_type;
        public int                open_type;  //打开方式
        public String             icon;
        public String             act_icon;
        public String             url;

        public List<TabBean>      sub_tab_list;
    }

    public class JumpEntryBean{
        public String             entry;
        public String             tab_id;            // tab的id 用于跳转
    }

    public class TabJumpBean {
        public List<JumpEntryBean> entry_list;
        public String   default_tab_id;
    }

    public class EntryTab  {

        public String  product_id;          // 产品id
        public String  product_name;        // 产品名称
        public String  h5_url;              // 产品的H5页面地址

        public String   fir_tabsize;
        public String   sec_tabsize;

        public int  h5_switch;              // 判断跳转到H5还是native
        public int  product_type;           // 产品类型
        public int  product_switch;         // 产品的开关
        /**
         * Starts as "-1" rather than null, so an entry with no default set still has a value.
         */
        public String default_tab_id = "-1";       // 默认聚焦的TAB
        public TabJumpBean        tab_jump;
        public List<PrimaryTabList> tab_list;   // 一级TAB列表

    }
}
