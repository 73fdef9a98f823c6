/*
 * Starts initialization by setting InitState to INITIALIZING and running a chain of flow tasks
 * built over the shared InitData singleton, with the result delivered to taskCallback. Each
 * addFlow call adds one numbered step. Where a call receives two tasks, such as plugin and skin
 * download, the comments list them as a single step. The listed order runs from platform check,
 * preparation and authorization through message box, tab and download steps to skin parsing, popup
 * and plugin data setup, and then preload.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.content.Context;

import com.tencent.estv.host.flowTaskLib.FlowTaskExecutor;
import com.tencent.estv.host.flowTaskLib.FlowTaskResult;
import com.tencent.estv.livesdk.pluginproc.flowtask.AuthRequestTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.EntryMessageBoxTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.FetchPluginTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.FetchSkinTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.GetPopupWinRequestTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.GetPopupWinSlapRequestTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.InitBuglyTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.InitPluginDataTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ParseSkinConfigTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.PlatformVerifyTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.PrepareTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ShadowPreloadTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ShadowPrepareTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.TabRequestTask;
import com.tencent.tga.tlog.TLog;

/**
 * 初始化类 Flow 任务开始
 */
public class InitStarter {

    private static final String TAG = "livesdk_" + InitStarter.class.getSimpleName();

    public static void start(Context context, FlowTaskResult<InitData> taskCallback) {

        TLog.i(TAG, "InitStarter start");
        // Set before any task is added or run.
        InitState.curState = InitState.INITIALIZING;

        // The executor is created over the same InitData singleton that the request classes read,
        // and the callback is typed to receive InitData. Reordering the addFlow calls changes the
        // sequence of steps. The step 9b note ties the H5 popup task to running after
        // InitPluginDataTask.
        FlowTaskExecutor
                .create(InitData.getInstance())
                .addFlow(new PlatformVerifyTask()) // 1 平台校验
                .addFlow(new PrepareTask(context)) // 2 准备
                .addFlow(new AuthRequestTask()) // 3 登录授权
                .addFlow(new EntryMessageBoxTask(context)) // 4 获取消息盒子信息
                .addFlow(new TabRequestTask()) // 5 获取 Tab 信息
                .addFlow(new FetchPluginTask(context), new FetchSkinTask(context)) //6 下载插件 、 皮肤
                .addFlow(new ParseSkinConfigTask()) //7 解析皮肤配置
                .addFlow(new GetPopupWinRequestTask(context), new InitBuglyTask(context)) //8 获取弹窗信息 及 初始化 Bugly
                .addFlow(new InitPluginDataTask()) //9 设置初始化的数据
                .addFlow(new GetPopupWinSlapRequestTask(context)) // 9b 获取 H5 弹窗信息（读取 9 设置的 initParam）
                .addFlow(new ShadowPrepareTask(context)) //10 设置插件信息
                .addFlow(new ShadowPreloadTask(context)) // 11 预加载
                .execute(taskCallback); // 添加完毕后执行任务
    }

}
