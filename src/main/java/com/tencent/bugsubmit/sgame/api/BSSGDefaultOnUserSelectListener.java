package com.tencent.bugsubmit.sgame.api;

import com.tencent.bugsubmit.sgame.bean.BSSGUser;

/**
 * Every callback has an empty default, so implementers override only the events they need.
 */
public interface BSSGDefaultOnUserSelectListener extends IBSSGOnUserSelectListener {

    /**
     * 当从历史列表选中用户时，用户skey会更新，此时调用
     *
     * @param user 选中的用户
     */
    default void onHistoryUserSelect(BSSGUser user) {

    }

    /**
     * 当表单用户账号好检测成功时调用
     *
     * @param user 选中的用户
     */
    default void onSelect(BSSGUser user) {

    }

    /**
     * 当移除该用户后调用
     *
     * @param user 被移除的用户
     */
    default void onRemove(BSSGUser user) {

    }
}
