package com.ralreno.core.util.corpimage;

/**
 * State of the image crop step: skipResult marks one camera result that the head-image flow
 * (PhotoManager) must not process again; PhotoManager clears it when it skips that result.
 */
public class CropImage {
    public static boolean skipResult;
}
