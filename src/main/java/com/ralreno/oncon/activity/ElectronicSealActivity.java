/*
 * Lets the user handwrite a seal on top of the bitmap held by the layout's image view, using the
 * doodle library, and hands the result to GetElectronicSeal. initView styles the title and
 * toolbar, then calls initDoodle. initDoodle builds a DoodleView over that bitmap, hidden at
 * first, and initView then shows it. Toolbar colour and size choices go straight to the view's
 * pen. The save button calls save(), and the library's onSaved callback stores the image in
 * savedBitmap and returns it on a worker thread. Back and the left title button return null
 * instead.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodleParams;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.IDoodleListener;

import com.ralreno.core.util.js.GetElectronicSeal;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.photoedit.view.DrawToolBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.Doodle;
import unnamed.DoodleSelectableItem;

/**
 * 电子印章
 */
public class ElectronicSealActivity extends BaseActivity {
  public static final int MAX_SEAL_SIZE = 3;

  TitleView                titleView;
  DrawToolBar toolBar;

  /** 涂鸦 */
  private DoodleParams doodleParams;
  // 画图布局
  RelativeLayout       imageLayout;
  /**
   * After initDoodle, doodleView and doodle point to the same DoodleView. doodleView is typed as
   * the Doodle interface and is used for pen settings, while doodle is used for view operations.
   */
  private Doodle doodleView;
  private DoodleView doodle;

  /**
   * Gesture listener bound to doodle. onReady reads it to apply mSupportScaleItem, so it must be
   * assigned before that callback runs.
   */
  private DoodleOnTouchGestureListener touchDetector;
  ImageView            sealImage;

  ImageView            backHistory;
  TextView             cleanButton;
  /**
   * Written by onSaved on the callback's thread and read by the worker thread in
   * returnElectronicAsync.
   */
  Bitmap               savedBitmap;
  /**
   * Colour picks reach the pen only while this equals 2, its initial value.
   */
  public int                toolMode               = 2;
  // 印章颜色定义
  private int[]             drawColors             = new int[] { R.color.font_label, R.color.drawcolor2, R.color.drawcolor3, R.color.drawcolor4, R.color.drawcolor5, R.color.drawcolor9,
      R.color.sky_blue, R.color.drawcolor12 };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // initView must run before setListeners, because the listeners attach to toolBar, backHistory,
    // cleanButton and doodleView, and initView assigns all of them.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_electronic_seal);

    initView();
    setListeners();
  }

  private void initView() {
    imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
    // Must be found before initDoodle, which casts this view's drawable to get the bitmap to draw
    // on.
    sealImage = (ImageView) findViewById(R.id.imageView);
    titleView = (TitleView) findViewById(R.id.title_layout);
    titleView.titleLayout.setBackgroundResource(R.color.js_electronicSeal_title_detail_bg);

    // title RIGHT1
    titleView.rightTextView.setBackgroundResource(R.drawable.js_electronicseal_title_tvright_bg);
    titleView.rightTextView.setTextColor(getResources().getColor(R.color.js_electronicSeal_title_tvRight_text));
    titleView.rightTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.js_electronicSeal_title_tvRight_paddingL), getResources().getDimensionPixelSize(
        R.dimen.js_electronicSeal_title_tvRight_paddingT), getResources().getDimensionPixelSize(R.dimen.js_electronicSeal_title_tvRight_paddingR), getResources()
        .getDimensionPixelSize(R.dimen.js_electronicSeal_title_tvRight_paddingB));
    // These margins are written into the title view's existing layout params during onCreate,
    // before the first layout pass.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.rightTextView.getLayoutParams();
    lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.js_electronicSeal_title_tvRight_marginR);
    lp.topMargin = getResources().getDimensionPixelSize(R.dimen.js_electronicSeal_title_tvRight_marginT);
    lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.js_electronicSeal_title_tvRight_marginB);
    // title RIGHT2
    titleView.rightTextView2.setTextColor(getResources().getColor(R.color.js_electronicSeal_title_tvRight2_text));
    titleView.rightTextView2.setPadding(getResources().getDimensionPixelSize(R.dimen.js_electronicSeal_title_tvRight_paddingL), getResources().getDimensionPixelSize(
        R.dimen.js_electronicSeal_title_tvRight_paddingT), getResources().getDimensionPixelSize(R.dimen.js_electronicSeal_title_tvRight_paddingR), getResources()
        .getDimensionPixelSize(R.dimen.js_electronicSeal_title_tvRight_paddingB));
    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) titleView.rightTextView2.getLayoutParams();
    lp2.rightMargin = getResources().getDimensionPixelSize(R.dimen.js_electronicSeal_title_tvRight2_marginR);
    lp2.topMargin = getResources().getDimensionPixelSize(R.dimen.js_electronicSeal_title_tvRight2_marginT);
    lp2.bottomMargin = getResources().getDimensionPixelSize(R.dimen.js_electronicSeal_title_tvRight2_marginB);

    titleView.titleLayout.setBackgroundResource(R.color.js_electronicSeal_title_detail_bg);
    titleView.titleLayout.setBackgroundResource(R.color.js_electronicSeal_title_detail_bg);
    
    // Labels the first right title button; its click reaches onClick and runs saveAndFinish.
    titleView.setRightValue(getString(R.string.js_electronicSeal_title_tvRight_text));
    
    toolBar = (DrawToolBar) findViewById(R.id.draw_bar);
    toolBar.setColorlist(drawColors);
    backHistory = (ImageView) findViewById(R.id.backHis);
    cleanButton = (TextView) findViewById(R.id.tv_clean);

    // Needs sealImage and imageLayout already assigned. It leaves doodle hidden, and the check
    // below makes it visible once the brush is set.
    initDoodle();
    toolBar.penMenuLayout.setVisibility(View.VISIBLE); // 画笔菜单始终显示
    backHistory.setVisibility(View.GONE); // 隐藏撤销按钮
    toolBar.setVisibility(View.VISIBLE); // 显示工具栏布局
    // 涂鸦参数配置
    doodle.setPen(DoodlePen.BRUSH); // 画笔样式
    if (doodle.getVisibility() != View.VISIBLE) {
      doodle.setVisibility(View.VISIBLE);
    }

  }

  /**
   * The null check plus synchronized means only the first call builds the view; any later call
   * returns at once.
   */
  private synchronized void initDoodle() {
    if (doodle != null) {
      return;
    }

    doodleParams = new DoodleParams();
    // Only these four fields are set. mPaintPixelSize, mZoomerScale, mMinScale, mMaxScale and
    // mIsDrawableOutside keep their DoodleParams defaults and are read further down.
    doodleParams.mIsFullScreen = true;
    doodleParams.mPaintUnitSize = 3;
    doodleParams.mPaintColor = getResources().getColor(R.color.font_label);
    doodleParams.mSupportScaleItem = false;
    
    Drawable drawable = sealImage.getDrawable();
    // The layout's imageView must hold a BitmapDrawable. Any other drawable fails this cast, and a
    // missing one fails on getBitmap. Its bitmap is handed to DoodleView.
    Bitmap imgBit = ((BitmapDrawable) drawable).getBitmap();
    doodle = new DoodleView(this, imgBit, new IDoodleListener() {
          @Override
          public void onReady(Doodle readyView) { // 画笔样式、大小、颜色配置
            // Paint size is chosen in priority order: unit size times the view's unit size, then
            // the pixel size, then the view's current size. Example: mPaintUnitSize 3 with a view
            // unit size of 2.5 gives 7.5. doodleView and touchDetector are assigned only after DoodleView's
            // constructor returns, so this callback must run after initDoodle finishes.
            float paintSize = 0;
            if (doodleParams.mPaintUnitSize > 0) {
              paintSize = doodleParams.mPaintUnitSize * doodleView.getUnitSize();
            }
            if (paintSize <= 0) {
              if (doodleParams.mPaintPixelSize > 0) {
                paintSize = doodleParams.mPaintPixelSize;
              } else {
                paintSize = doodleView.getSize();
              }
            }

            doodleView.setSize(paintSize);
            // The seek bar takes an int, so the size is truncated; a paint size of 7.5 shows as 7.
            toolBar.sizeSeekBar.setProgress((int) (paintSize));
            doodleView.setPen(DoodlePen.BRUSH);
            doodleView.setShape(DoodleShape.HAND_WRITE);

            DoodleColor color;
            color = new DoodleColor(doodleParams.mPaintColor);
            doodleView.setColor(color);
            // A zoomer scale of zero or less hides the zoomer button, but the same value is still
            // passed to setZoomerScale.
            if (doodleParams.mZoomerScale <= 0) {
              findViewById(R.id.btn_zoomer).setVisibility(View.GONE);
            }
            doodleView.setZoomerScale(doodleParams.mZoomerScale);
            touchDetector.setSupportScaleItem(doodleParams.mSupportScaleItem);
          }

          @Override
          public void onSaved(Doodle savedView, Bitmap savedImg, Runnable dismissLoading) {
            // The bitmap is stored in the field before the worker thread starts, so the thread
            // reads this image.
            savedBitmap = savedImg;
            returnElectronicAsync(); // 返回印章到浏览器
          }
        });
    doodleView = doodle;

    // Both selection callbacks are empty, so selecting or creating items has no effect here.
    touchDetector = new DoodleOnTouchGestureListener(doodle, new DoodleOnTouchGestureListener.ISelectionListener() {
      @Override
      public void onSelectedItem(Doodle doodle, DoodleSelectableItem item, boolean outOfTextAction) {
      }
      @Override
      public void onCreateSelectableItem(Doodle doodle, float x, float y) {
      }
    });
    // Wraps the gesture listener in a touch detector and makes it the view's default, so touches
    // on doodle reach touchDetector.
    DoodleTouchDetector defaultTouchDetector = new DoodleTouchDetector(getApplicationContext(), touchDetector);
    doodle.setDefaultTouchDetector(defaultTouchDetector);
    doodleView.setIsDrawableOutside(doodleParams.mIsDrawableOutside);
    doodle.setVisibility(View.GONE);
    // 设置画图view位置
    LinearLayout.LayoutParams doodleparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.FILL_PARENT);
    // The view fills imageLayout and sits above the seal image view in the same layout.
    imageLayout.addView(doodle, doodleparams);
    
    doodleView.setDoodleMinScale(doodleParams.mMinScale);
    doodleView.setDoodleMaxScale(doodleParams.mMaxScale);
  }

  private void setListeners() {
    toolBar.onColorSelectListener = new DrawToolBar.OnColorSelectListener() {

      @Override
      public void onConfirm() {
      }

      @Override
      public void onColorSelected(int colorMode) { // 画笔选择
        // colorMode indexes drawColors, which has eight entries, so valid values are 0 to 7; for
        // example, colorMode 6 gives sky_blue.
        if (toolMode == 2) {
          doodleView.setColor(new DoodleColor(getResources().getColor(drawColors[colorMode])));
        }
      }
    };

    toolBar.onSizeChangeListener = new DrawToolBar.OnSizeChangeListener() {
      @Override
      public void onSizeChanged(int size) {
        // The seek bar value is passed through unchanged as the pen size.
        doodleView.setSize(size);
      }
    };

    backHistory.setOnClickListener(new View.OnClickListener() { // 撤销按钮监听器
      @Override
      public void onClick(View v) {
        // Clears the whole drawing, the same as cleanButton; this button is hidden in initView.
        doodle.clear();
      }
    });

    cleanButton.setOnClickListener(new View.OnClickListener() { // 清空按钮监听器
      @Override
      public void onClick(View v) {
        // Also reached from the second right title button through performClick.
        doodle.clear();
      }
    });

  }

  /**
   * 保存印章到本地
   * @param bmp
   */
  private void saveBitmapToPicture(Bitmap bmp) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
    byte[] datas = baos.toByteArray();
    File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/picture");
    if (!dir.isFile()) {
      dir.mkdir();
    }
    File sealFile = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png");
    try {
      FileOutputStream fos = new FileOutputStream(sealFile);
      fos.write(datas, 0, datas.length);
      fos.flush();
      // 通知系统更新图库
      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      intent.setData(Uri.fromFile(sealFile));
      sendBroadcast(intent);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * 返回空印章并关闭页面
   */
  private void returnSealAndFinish(){
    // A null bitmap hands back no seal; this runs on the UI thread just before the activity
    // closes.
    GetElectronicSeal.getInstance(ElectronicSealActivity.this,null).returnElectronic(null);
    finish();
  }
  /**
   * 保存印章并关闭页面
   */
  private void saveAndFinish() {
    // finish() is called right after save(). The image itself is delivered through onSaved,
    // which then starts returnElectronicAsync.
    doodleView.save();
    finish();
  }
  
  private void returnElectronicAsync(){
    // 异步返回印章
    showProgressDialog(R.string.photo_loading, true);
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // Runs off the UI thread. Any exception is printed, and the finally block still hides
          // the dialog.
          GetElectronicSeal.getInstance(ElectronicSealActivity.this,null).returnElectronic(savedBitmap);
        } catch (Exception e) {
          e.printStackTrace();
        } finally{
          // Dialog work is posted back to the UI thread, because this code runs on the worker
          // thread.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              hideProgressDialog();
            }
          });
        }
      }
    }).start();
  }

  @Override
  public void onBackPressed() {
    // Replaces the default back behaviour (super is not called), so back always returns an empty
    // seal and closes the activity.
    returnSealAndFinish();
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    if (R.id.common_title_TV_left == v.getId()) { // 左
      returnSealAndFinish();
    } else if (R.id.common_title_TV_right == v.getId()) { // 右1-保存并返回印章
      saveAndFinish();
    } else if (R.id.common_title_TV_right2 == v.getId()) {// 右2-清空笔迹
      // Routes through cleanButton so both clear actions share one click handler.
      cleanButton.performClick();
    }
  }

}
