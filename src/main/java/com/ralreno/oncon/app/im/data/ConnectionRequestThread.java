/*
 * Runs IM connect and disconnect requests one at a time on its own thread. submit keeps only the
 * newest task in the queue and interrupts the thread. run takes each task and passes it to
 * handleRequest, which either wakes the heartbeat or logs the connection out and then pauses 500
 * ms. quit sets the volatile quitRequested flag and interrupts: an interrupt while the flag is set
 * ends the loop, and any other interrupt just sends it back to take. Errors from a task are logged
 * and the loop goes on.
 */
package com.ralreno.oncon.app.im.data;

import com.ralreno.core.util.Log;

import java.util.concurrent.BlockingQueue;

public class ConnectionRequestThread extends Thread {

    private BlockingQueue<ConnectTask> requestQueue;

    /**
     * quit sets this; run and sleepQuietly read it after an interrupt to tell a quit apart from a
     * wake-up.
     */
    public volatile boolean quitRequested = false;

    public ConnectionRequestThread(BlockingQueue<ConnectTask> requestQueue) {
        this.requestQueue = requestQueue;
    }

    private void handleRequest(ConnectTask task) {
        try {
            if (ConnectTask.ACTION_CONNECT.equals(task.action)) {
                Log.debugWithTag("IMDebugger", "XMPPConnection连接管理线程处理连接开始");
                ImCoreManager.getInstance().wakeupHeartbeat(task.keepSession, task.silent);
                Log.debugWithTag("IMDebugger", "XMPPConnection连接管理线程处理连接结束");
            } else if (ConnectTask.ACTION_DISCONNECT.equals(task.action)) {
                Log.debugWithTag("IMDebugger", "XMPPConnection连接管理线程处理断开开始");
                ImCoreManager.getInstance().getConnection().logout(task.clearSession, task.sendLogout, task.forceClose);
                Log.debugWithTag("IMDebugger", "XMPPConnection连接管理线程处理断开结束");
            }
            // Pause after each task. submit interrupts the thread, which cuts this pause short
            // when a new task arrives.
            sleepQuietly(500L);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    private void sleepQuietly(long delay) {
        try {
            sleep(delay);
        } catch (InterruptedException e) {
            Log.debugWithTag("IMDebugger", "XMPPConnection连接管理线程唤醒");
            if (quitRequested) {
                // Restores the interrupt so the next take in run throws and the loop breaks;
                // otherwise a quit during this pause would be swallowed and the thread would block
                // in take.
                Thread.currentThread().interrupt();
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public synchronized void submit(ConnectTask task) {
        try {
            if (!quitRequested) {
                // Only the newest request is kept, so a connect still waiting when a disconnect is
                // submitted is dropped.
                requestQueue.clear();//abandon unfinished task
                requestQueue.add(task);
            }
            this.interrupt(); //线程有可能处于sleep/wait，因此需要唤醒它
        } catch (Throwable e) {
            Log.error(e);
        }

    }

    public void quit() {
        try {
            quitRequested = true;
            this.interrupt();
        } catch (Throwable e) {
            Log.error(e);
        }

    }

    @Override
    public void run() {

        while (true) {
            try {
                ConnectTask task = this.requestQueue.take();
                handleRequest(task);
            } catch (InterruptedException e) {
                if (quitRequested) {
                    Log.debugWithTag("IMDebugger", "XMPPConnection连接管理线程退出");
                    break;
                } else {
                    Log.debugWithTag("IMDebugger", "XMPPConnection连接管理线程唤醒");
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        } // end while

    }
}
