// Stand-in for the CJT camera library's com.cjt2325.cameralibrary.JCameraView; the app uses only its
// flash modes (the enum k).
package com.cjt2325.cameralibrary;

public class JCameraView {
    /** Flash modes. */
    public enum k {
        ON, OFF, AUTO, TORCH
    }
}
