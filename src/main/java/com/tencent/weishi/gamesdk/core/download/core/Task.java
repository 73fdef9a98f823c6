package com.tencent.weishi.gamesdk.core.download.core;

/**
 * A unit of work that a DownloadDispatcher runs on a worker thread and that can be cancelled,
 * paused and resumed from other threads.
 */
public interface Task {

    void execute();

    void cancel();

    void pause();

    void resume();
}
