package com.ralreno.camera;

import java.io.Serializable;

/**
 * What a web page asked of the camera: the source ("1" album, "2" camera), the quality ("0"
 * original), the marks to draw on the photo (time, position, watermark) and the camera flags.
 */
public class CallCameraRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public String source;
    public String rate = "1";
    public boolean currTime;
    public boolean position;
    public boolean watermark;
    public int flags;
    public boolean flag;
}
