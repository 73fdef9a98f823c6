/*
 * Holds a list of popup entries, each with frequency, display, media and priority settings and a
 * selection flag, alongside per-key daily and total counters.
 */
package com.tencent.estv.shadow.common.whitelist;

import java.util.HashMap;
import java.util.List;

public class SlugPopupBean {
    public List<SlugPopupItemBean> popup_cfg_list;
    public HashMap<String, Integer> dailyCountMap; //每日计数
    public HashMap<String, Integer> totalCountMap; //总计数

    /**
     * Numeric fields are boxed Integers, so an unset value is null and unboxing it throws.
     */
    public static class SlugPopupItemBean{
        public String id;
        public Integer frequency_type;
        public Integer frequency_cnt;
        public String vid;
        public String jump_url;
        public String close_btn;
        public String win_desc;
        public String win_pic_url;
        public Integer win_type;
        public String  win_title;
        public Integer screen_direction;
        public Integer priority;
        public boolean  selectStatus;
    }
}
