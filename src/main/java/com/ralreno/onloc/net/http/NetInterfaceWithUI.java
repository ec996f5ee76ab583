package com.ralreno.onloc.net.http;

import android.content.Context;

/**
 * NetInterface 的异步形式：请求在后台线程发出，结束后在该线程回调 listener.finish（调用方自行切回界面线程）。
 */
public class NetInterfaceWithUI {

    public interface NetInterfaceListener {
        void finish(NetInterfaceStatusDataStruct result);
    }

    private final NetInterface netInterface;
    private final NetInterfaceListener listener;

    public NetInterfaceWithUI(Context context, NetInterfaceListener listener) {
        this.netInterface = new NetInterface(context);
        this.listener = listener;
    }

    private abstract class Request extends Thread {
        abstract NetInterfaceStatusDataStruct call();

        @Override
        public void run() {
            NetInterfaceStatusDataStruct result = call();
            if (listener != null) {
                listener.finish(result);
            }
        }
    }

    public void missionActiveGet() {
        new Request() {
            NetInterfaceStatusDataStruct call() {
                return netInterface.missionActiveGet();
            }
        }.start();
    }

    public void missionViewGet(final int taskId, final String taskNumber) {
        new Request() {
            NetInterfaceStatusDataStruct call() {
                return netInterface.missionViewGet(taskId, taskNumber);
            }
        }.start();
    }

    public void customerInfoGetById(final String custNumber, final int custId) {
        new Request() {
            NetInterfaceStatusDataStruct call() {
                return netInterface.customerInfoGetById(custNumber, custId);
            }
        }.start();
    }
}
