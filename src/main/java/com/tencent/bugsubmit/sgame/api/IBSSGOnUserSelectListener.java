package com.tencent.bugsubmit.sgame.api;

import com.tencent.bugsubmit.sgame.bean.BSSGUser;

/**
 * Implementers must handle all three events; extend BSSGDefaultOnUserSelectListener to override
 * only some of them.
 */
public interface IBSSGOnUserSelectListener {

    /**
     * 当从历史列表选中用户时，用户skey会更新，此时调用
     *
     * @param user 选中的用户
     */
    void onHistoryUserSelect(BSSGUser user);

    /**
     * 当表单用户账号好检测成功时调用
     *
     * @param user 选中的用户
     */
    void onSelect(BSSGUser user);

    /**
     * 当移除该用户后调用
     *
     * @param user 被移除的用户
     */
    void onRemove(BSSGUser user);
}
