/*
 * onCreate dispatches on the method extra to the album screen, CameraIMActivity, a one-shot
 * location request or the system file picker, and finishes at once for any other method.
 * onActivityResult hands the outcome to the MediaSelector instance and always finishes. State is
 * shared through statics: ImageSelectorManager's selected items for the album and
 * CameraResultCache.paths for the camera, both cleared here after use. The location path finishes
 * from its listener instead.
 */
package com.ralreno.core.network.upfile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.camera.CameraResultCache;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.activity.fc.selectimage.ImageSelectorManager;
import com.ralreno.oncon.activity.fc.selectimage.SelectImageItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocationData;
import unnamed.LocationHelper;
import unnamed.MapLocationListener;
import unnamed.SelectedImageCache;

/**
 * Runs what a page asked MediaSelector for (extra MediaSelector.METHOD_KEY): picks pictures or
 * videos from the album, takes one with the camera, gives a location or picks a file, hands the
 * result to MediaSelector and closes.
 */
public class WeexIFActivity extends BaseActivity {
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_FILE = 3;

    private MapLocationListener locListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A re-created screen already has its request running, so nothing is started again.
            return;
        }
        Intent intent = getIntent();
        String method = intent.getStringExtra(MediaSelector.METHOD_KEY);
        if (MediaSelector.ALBUM_VIEW_METHOD.equals(method)) {
            // Clearing the shared selection first keeps items from an earlier pick out of this
            // one.
            ImageSelectorManager.reset();
            ImageSelectorManager.selectedItems.clear();
            // "1" lets the album show videos and mix them with images; any other value, or none,
            // means images only.
            boolean video = "1".equals(intent.getStringExtra("isSupportVideo"));
            Intent album = new Intent(this, FriendCicleSelectImageActivity.class);
            // Defaults to 9 when the page gives no maxNum.
            album.putExtra("need_select", intent.getIntExtra("maxNum", 9));
            album.putExtra("showVideo", video);
            album.putExtra("canSelectImageAndVideo", video);
            startActivityForResult(album, REQUEST_ALBUM);
        } else if (MediaSelector.CAMERA_VIEW_METHOD.equals(method)) {
            String type = intent.getStringExtra("type");
            Intent camera = new Intent(this, CameraIMActivity.class);
            // "1" asks for a photo and "2" for a video. Any other value sends no type, so
            // CameraIMActivity offers a chooser.
            if ("1".equals(type)) {
                camera.putExtra("type", CameraIMActivity.TYPE_CAPTURE);
            } else if ("2".equals(type)) {
                camera.putExtra("type", CameraIMActivity.TYPE_RECORD);
            }
            startActivityForResult(camera, REQUEST_CAMERA);
        } else if (MediaSelector.SELECT_POSITION_METHOD.equals(method)) {
            locate(intent.getStringExtra("latitude"), intent.getStringExtra("longitude"),
                    intent.getStringExtra("locationStr"));
        } else if (MediaSelector.SELECT_FILE_VIEW_METHOD.equals(method)) {
            Intent file = new Intent(Intent.ACTION_GET_CONTENT);
            file.addCategory(Intent.CATEGORY_OPENABLE);
            file.setType("*/*");
            startActivityForResult(file, REQUEST_FILE);
        } else {
            // An unknown or missing method leaves nothing to do.
            finish();
        }
    }

    /** The place where the phone is; the page's own values when no fix comes. */
    private void locate(final String latitude, final String longitude, final String locationStr) {
        // Kept in a field so that onDestroy can remove it if the screen closes before a fix
        // arrives.
        locListener = new MapLocationListener() {
            @Override
            public void locFinish(LocationData locData) {
                // Removed first so that this one-shot listener is not called again.
                LocationHelper.getInstance().removeListener(this);
                MediaSelector selector = MediaSelector.getInstance();
                // With no selector the location is dropped, but the screen still closes.
                if (selector != null) {
                    // A fix without an address counts as no fix, and the page's own values go
                    // back.
                    if (locData != null && !TextUtils.isEmpty(locData.getAddress())) {
                        selector.returnLocation(String.valueOf(locData.latitude),
                                String.valueOf(locData.longitude), locData.getAddress());
                    } else {
                        selector.returnLocation(latitude, longitude, locationStr);
                    }
                }
                finish();
            }
        };
        LocationHelper.getInstance().startLocationOnce(null, locListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MediaSelector selector = MediaSelector.getInstance();
        boolean ok = resultCode == Activity.RESULT_OK;
        try {
            // A return inside try still runs finally, so the screen closes even with no selector.
            if (selector == null) {
                return;
            }
            if (requestCode == REQUEST_ALBUM) {
                // Copied before the shared list is cleared below; a cancel passes null.
                List<SelectImageItem> items = ok ? new ArrayList<SelectImageItem>(ImageSelectorManager.getSelectedItems()) : null;
                SelectedImageCache.images.clear();
                ImageSelectorManager.selectedItems.clear();
                selector.returnSelectedFiles(items);
            } else if (requestCode == REQUEST_CAMERA) {
                String path = null;
                // Only the first path of the set is used.
                if (ok && CameraResultCache.paths != null && !CameraResultCache.paths.isEmpty()) {
                    path = CameraResultCache.paths.iterator().next();
                }
                // Cleared so that a later camera session does not reuse this path; capturedPaths
                // is left as it is.
                CameraResultCache.paths = null;
                // An .mp4 path goes back as a video item. Anything else, including null on cancel,
                // goes through returnImageInfo.
                if (path != null && path.endsWith(".mp4")) {
                    List<SelectImageItem> items = new ArrayList<SelectImageItem>();
                    items.add(SelectImageItem.video(path, null));
                    selector.returnSelectedFiles(items);
                } else {
                    selector.returnImageInfo(path, "");
                }
            } else if (requestCode == REQUEST_FILE) {
                Uri uri = ok && data != null ? data.getData() : null;
                // The chosen content is copied into the temp directory and the copy's path is
                // returned. A cancel or a missing uri returns null.
                selector.returnFileInfo(uri == null ? null : FileUtils.copyToDir(this, uri, PathUtils.getTempDir(), null));
            }
        } catch (Throwable e) {
            // Errors are logged, and finally still closes the screen.
            Log.error(e);
        } finally {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a listener that is still waiting for a fix, so it does not outlive the screen.
        if (locListener != null) {
            LocationHelper.getInstance().removeListener(locListener);
        }
    }
}
