/*
 * Lets a web page get one photo, taken with the in-app camera or picked from the album, optionally
 * stamped with a watermark, and sends the result back as JSON to a static listener. onCreate adds
 * an invisible watermark view, reads the request from the intent and opens either the camera
 * (source "2", request 20102) or the picker (request 20010). onActivityResult takes the chosen
 * path from the shared selection caches and passes it to the background task. The task saves a PNG
 * and a compressed copy, Base64-encodes the copy, calls the listener and finishes the activity;
 * startActivity must set the listener first.
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cjt2325.cameralibrary.WaterMarkLayout;
import com.ralreno.camera.CallCameraRequest;
import com.ralreno.camera.CameraIMActivity;
import com.ralreno.camera.CameraResultCache;
import com.ralreno.core.util.BitmapUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.StorageDirs;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.activity.fc.selectimage.ImageSelectorManager;
import com.ralreno.oncon.activity.fc.selectimage.SelectImageItem;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SelectedImageCache;
import unnamed.LocationData;
import unnamed.LocationHelper;
import unnamed.MapLocationListener;

public class GetPhoto2Activity extends BaseActivity {

    /**
     * Set by startActivity and read in onPostExecute; because it is static, a second startActivity
     * before the first flow ends replaces the earlier caller's listener.
     */
    private static JSHandlerListener jsHandlerListener;
    CallCameraRequest callCameraReq;
    MapLocationListener locListener;

    /**
     * Added invisibly to topLayout in onCreate so it is laid out and can be captured as a bitmap;
     * its text follows the request flags and the one-shot location fix.
     */
    WaterMarkLayout waterMarkLayout;

	private void showResult(String photoPath)
	{
	   
		// Also runs with an empty path (cancelled or nothing chosen), so the caller still gets a
		// status "0" reply and the activity still finishes.
		new GetPhoto2Task().execute(photoPath);		
		
	}
    
    class GetPhoto2Task extends AsyncTask<String, Integer, JSONObject> {
    	/**
    	 * Captured on the UI thread in onPreExecute because views must be drawn there, then
    	 * recycled in onPostExecute.
    	 */
    	Bitmap watermarkBitmap = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(R.string.wait, true);
            
    		// Any one of the three flags is enough to stamp the watermark; with none set the photo
    		// is used unchanged.
    		if (callCameraReq.position||callCameraReq.currTime||callCameraReq.watermark) {
    			watermarkBitmap = convertViewToBitmap(waterMarkLayout); //转换水印视图为bitmap
    		}
        }

		@Override
        protected JSONObject doInBackground(String... params) {
			JSONObject res = new JSONObject();
			String photoPath = params[0];
			Bitmap photoBitmap = null;
			Bitmap photoBitmapMix = null;
			// An empty path gives status "0" with empty imageType, imagePath and image fields.
			if (TextUtils.isEmpty(photoPath)) {
				try {
					res.put("status","0");
					res.put("imageType", "");
					res.put("imagePath", "");
					res.put("image", "");
				} catch (JSONException e) {
					try {
						res.put("status","0");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Log.error(e);
				}
			} else {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes only the header so outMimeType is known without loading pixels; for
					// "image/jpeg" the reply's imageType becomes "jpeg".
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(photoPath,options);
					final String mimeType = options.outMimeType;
					// Only rate "0" requests the original-size load; the handler's default "1" and
					// any other value pass false.
					boolean isOriginal = "0".equals(callCameraReq.rate);
					//加载并旋转图片
					photoBitmap =  BitmapUtils.loadBitmapRotated(photoPath,isOriginal);
					if (watermarkBitmap!=null) {
						//合并视图与原始图片
						photoBitmapMix = addWatermark(photoBitmap,watermarkBitmap);
					} else {
						photoBitmapMix = photoBitmap;
					}

					// Both file names come from separate currentTimeMillis calls, so the full and
					// the compressed copy may carry different timestamps.
					String cacheFile = StorageDirs.getBaseDir()+"img_" +File.separator+System.currentTimeMillis()+".png";
					BitmapUtils.saveBitmapToFile(cacheFile, photoBitmapMix);
					String miniCacheFile = StorageDirs.getBaseDir()+"mini_" +File.separator+System.currentTimeMillis()+".png";
					//压缩图片
					ThumbnailUtils.createCompress(GetPhoto2Activity.this, new File(cacheFile), new File(miniCacheFile));
					String imageBase64 = "";

					InputStream inputStream = null;
					try {
						inputStream = new FileInputStream(miniCacheFile);
						// The buffer is sized to the file length and filled by a single read call.
						byte[] buffer = new byte[(int) new File(miniCacheFile).length()];

						inputStream.read(buffer);

						inputStream.close();

						imageBase64 = new String(Base64.encode(buffer,Base64.NO_WRAP));
					} catch (Throwable e) {
						Log.error(e);
					} finally {
						try {
							if (inputStream!=null) {
								inputStream.close();
							}
						} catch (Throwable e) {
							Log.error(e);
						}
					}
					res.put("status","1");
					// A null mimeType (header not decodable) throws here and lands in the outer
					// catch, turning the reply into status "0".
					res.put("imageType", mimeType.substring(mimeType.indexOf("/") + 1));
					res.put("imagePath", photoPath);
					res.put("image", imageBase64);
				} catch (Throwable e) {
					try {
						res.put("status","0");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Log.error(e);
				} finally {
					// Both bitmaps are released on success and on failure; without a watermark
					// they are the same object.
					if (photoBitmap!=null) {
						photoBitmap.recycle();
					}
					if (photoBitmapMix!=null) {
						photoBitmapMix.recycle();
					}
				}
			}
            return res;
        }
		
		
		//视图转bitmap
		private Bitmap convertViewToBitmap(View view) {
			// Returns the view's own drawing cache rather than a copy.
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache(true);
			Bitmap bitmap = view.getDrawingCache();

			return bitmap;
		}

		//合并视图与原始图片
		private Bitmap addWatermark(Bitmap first,Bitmap second) {
			// Returns null when the photo could not be loaded.
			if (null == first) {
				return null;
			}
			int width = first.getWidth();
			int height = first.getHeight();

			
			Bitmap newmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);

			
			Canvas cv = new Canvas(newmap);

			cv.drawBitmap(first,0,0,null);
			
			Rect src = new Rect(0,0,second.getWidth(),second.getHeight());//水印图片的完整区域
			
			// The watermark is scaled to the photo's width keeping its aspect ratio and drawn at
			// the top. Example: photo 3000 wide, view 1080x270 gives 3000*270/1080 = 750, so dst
			// is (0,0,3000,750).
			int watermarkHeight = (int)(((float)width*second.getHeight()/second.getWidth()));
			Rect dst = new Rect(0,0,width,watermarkHeight);//顶部，按原图宽度等比缩放水印
			cv.drawBitmap(second,src,dst,null);
			
			cv.save();

			cv.restore();
			return newmap;
		}

		@Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
			// The listener is null only if the activity was started without startActivity.
			if (jsHandlerListener!=null) {
				jsHandlerListener.dealed(result);
			}
			
			if (watermarkBitmap!=null) {
				watermarkBitmap.recycle();
				watermarkBitmap = null;
			}
            hideProgressDialog();
			// The activity has no lasting UI and closes once the reply is delivered.
			finish();
        }
    }

    /**
     * The listener is stored statically because it cannot travel in an Intent; the request travels
     * as a Serializable extra read back in onCreate.
     */
    public static void startActivity(Context ctx, CallCameraRequest callCameraReq, JSHandlerListener jsHandlerListener) {
    	GetPhoto2Activity.jsHandlerListener = jsHandlerListener;
		Intent intent = new Intent(ctx,GetPhoto2Activity.class);
		intent.putExtra("callCameraReq",callCameraReq);
		
		ctx.startActivity(intent);
	}
    
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String photoPath = "";
		// On a cancelled or failed result photoPath stays empty.
		if(resultCode == Activity.RESULT_OK )
		{
			
			// Picker result: only the first selected item is used, and only if its file exists.
			if( 20010 == requestCode)
			{
				//从相册选取的照片--run api
    			List<SelectImageItem> imgPathList = ImageSelectorManager.getSelectedImages();
    			if(imgPathList!=null && imgPathList.size()>0)
    			{
	    			SelectImageItem imageItem = imgPathList.get(0);
	    			if( null != imageItem && !TextUtils.isEmpty(imageItem.path) && (new File(imageItem.path)).exists() )
	    			{
	    				photoPath =  imageItem.path;
	    			}
    			}
    			
    			
    			// Clears the shared selection caches so the next picker session starts empty.
    			SelectedImageCache.images.clear();
    			ImageSelectorManager.selectedItems.clear();
    		   

			}else if( 20102 == requestCode)
			{
				Set<String> paths = CameraResultCache.paths;
				//摄像--run api 
				if(paths!=null && paths.size()>0)
    			{
					// Takes the first path in the set's iteration order.
					Iterator<String> iterator = CameraResultCache.paths.iterator();
    				if (iterator.hasNext()) {
    				    photoPath = iterator.next();
    				}
    			    
    			}
				// Nulled so a later camera run cannot reuse this path.
				CameraResultCache.paths = null;
				
			}
			
			
		}
		
		
		
		

		showResult(photoPath);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.app_getphoto);

    	waterMarkLayout = new WaterMarkLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		waterMarkLayout.setLayoutParams(params);
		waterMarkLayout.setVisibility(View.INVISIBLE);
		ViewGroup topLayout = (ViewGroup) findViewById(R.id.topLayout);
		topLayout.addView(waterMarkLayout);
    	// Read before anything is launched, because its source decides which screen opens.
    	callCameraReq = (CallCameraRequest)getIntent().getSerializableExtra("callCameraReq");
    	
		
    	// Source "2" opens the camera; any other source opens the picker, with its camera button
    	// hidden only for source "1".
    	if ("2".equals(callCameraReq.source)) {
			Intent newIntent = new Intent(GetPhoto2Activity.this, CameraIMActivity.class);
			newIntent.putExtra("callCameraReq",callCameraReq);
			startActivityForResult(newIntent, 20102);
    	} else {

			// Resets the picker's static state before a single-selection session.
			ImageSelectorManager.reset();
			ImageSelectorManager.selectedItems.clear();
			ImageSelectorManager.selectKey = "";
			Intent newIntent = new Intent(GetPhoto2Activity.this,FriendCicleSelectImageActivity.class);
			newIntent.putExtra("need_select",1); //单选照片
			newIntent.putExtra("show_limit_num","1");
			newIntent.putExtra("channel","jsapi_getphoto");
			newIntent.putExtra("showCamera","1".equals(callCameraReq.source)?false:true);
			newIntent.putExtra("showVideo",false);
			newIntent.putExtra("callCameraReq",callCameraReq);
			startActivityForResult(newIntent, 20010);

		}

    	// Requests one location fix; the callback updates the watermark only when the address
    	// differs from the one already shown.
    	if (callCameraReq.position) {
			locListener = new MapLocationListener() {
				@Override
				public void locFinish(LocationData locData) {
					String address = StringUtils.safeString(locData.getAddress());
					if (!address.equals(StringUtils.safeString(waterMarkLayout.getLocation()))) {
						waterMarkLayout.setLocation(address);
					}
				}
			};
			LocationHelper.getInstance().startLocationOnce(null, locListener);
		}
		waterMarkLayout.f(callCameraReq.watermark,callCameraReq.currTime,callCameraReq.position);
		waterMarkLayout.setWatermark(R.drawable.ic_camera_watermark);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		waterMarkLayout.d();
		// The location listener is registered only when position is set, so it is removed only
		// then.
		if (callCameraReq.position) {
			LocationHelper.getInstance().removeListener(locListener);
		}
	}
}
