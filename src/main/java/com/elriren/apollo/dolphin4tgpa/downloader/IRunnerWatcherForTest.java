/*
 * Test-only callback that is handed a Runnable through onRunnerRun.
 */
package com.elriren.apollo.dolphin4tgpa.downloader;

/**
 * 内部调试接口。
 */
@OnlyForTest
public interface IRunnerWatcherForTest {
    void onRunnerRun(Runnable runner);
}
