// Stand-in for vivo push's switch-state callback.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
