/*
 * Loads one image from the path given in the launch intent, shows it, and lets the user crop it in
 * a separate activity, add text stickers, or doodle on it. editMode holds the open tool: -1 when
 * none is open, 1 for text and 2 for doodle. The function bar opens a tool, and the title bar
 * buttons or the back key close it through confirmEdit (keep) or exitEditMode (discard).
 * currentBitmap is the shared working image: worker threads load or save it, then the UI thread
 * shows it in imageView. Every kept edit is written to one output file, editedPath, beside the
 * source, and the final path is either returned to the caller or offered through a share menu.
 */
package com.ralreno.photoedit.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodleParams;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.IDoodleListener;

import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.ShareMenu;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ImageFilterActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.activity.fc.selectimage.ImageSelectorManager;
import com.ralreno.oncon.activity.fc.selectimage.SelectImageItem;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.app.im.util.ImageCache;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.photoedit.view.BGBar;
import com.ralreno.photoedit.view.DrawToolBar;
import com.ralreno.photoedit.view.PhoneEditFuncBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.BitmapFileUtils;
import unnamed.BitmapLoader;
import com.ralreno.core.util.BitmapUtils;
import unnamed.Doodle;
import unnamed.DoodleSelectableItem;
import unnamed.SelectedImageCache;
import unnamed.TextSticker;
import unnamed.TextStickerView;

/**
 * The activity is its own click listener so the title bar's left and right buttons reach onClick
 * below.
 */
public class PhotoEditActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Set to the function bar position when the text (1) or doodle (2) tool opens; reset to -1 by
     * both confirmEdit and exitEditMode, and -1 is what makes those two methods finish the
     * activity instead.
     */
    public int editMode = -1;
    /**
     * Fixed file under the app root path; currentBitmap is written here each time the text or
     * doodle tool opens, overwriting the previous copy.
     */
    String drawCachePath;
    private String backgroundPath;
    private Doodle doodleController;
    private ArrayList<AppAdData> adList = new ArrayList<AppAdData>();
    /**
     * Written by loader threads, by the text capture in confirmEdit and by the doodle onSaved
     * callback; each writer then hands it to imageView on the UI thread.
     */
    Bitmap currentBitmap;
    /**
     * Created each time the text tool opens and cancelled by refreshHandler once the image layout
     * has a width.
     */
    Timer timer;

    TitleView titleView;
    PhoneEditFuncBar funcBar;
    BGBar bgBar;

    LinearLayout imageLayout;
    ImageView imageView;
    DrawToolBar drawToolBar;
    private int currentColor;

    ImageView addTextButton;
    TextStickerView textStickerView;
    ImageView historyButton;
    private DoodleView doodleView;
    private DoodleOnTouchGestureListener gestureListener;
    private DoodleParams doodleParams;
    BitmapLoader bitmapLoader;

    /**
     * 编辑完成后的图片地址
     */
    String editedPath;
    /**
     * Whether this file exists decides, in several places, if the edited output or the original
     * backgroundPath is used; the first load in onCreate already writes it when that save
     * succeeds.
     */
    File editedFile;

    /**
     * 普通编辑工具 图片 文字 涂鸦
     */
    private int[] toolIcons = new int[]{
            R.drawable.photoedit_cut, R.drawable.photoedit_text,
            R.drawable.photoedit_doodle};

    /**
     * Parallel to toolIcons; the index is the function bar position, and for positions 1 and 2 it
     * also becomes editMode.
     */
    private int[] toolTitles = new int[]{R.string.photo_edit_cut, R.string.photo_edit_writing, R.string.photo_edit_doodle};

    /**
     * Color resource ids, not color values; they are resolved through getResources().getColor when
     * applied, and index 0 is the default for both tools.
     */
    private int[] drawColors = new int[]{R.color.drawcolor1,
            R.color.drawcolor2, R.color.drawcolor3, R.color.drawcolor4,
            R.color.drawcolor5, R.color.drawcolor6, R.color.drawcolor7,
            R.color.drawcolor8, R.color.drawcolor9, R.color.drawcolor10,
            R.color.drawcolor11, R.color.drawcolor12};

    /**
     * Decides what confirmEdit does when no tool is open; FINISH returns a result, SHARE opens the
     * share menu. The intent extra "finishEvent" can replace the default.
     */
    private FinishEvent finishEvent = FinishEvent.FINISH;

    public static enum FinishEvent {
        FINISH, SHARE
    }

    /**
     * Request codes for the add-text and crop activities; onActivityResult also handles literal
     * codes 1, 2, 3, 1001 and 20010.
     */
    final static private int addTextRequestCode = 1033;
    final static private int cropRequestCode = 1034;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setupListeners, because the listeners are attached to the views
        // it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoedit_activity);
        // getExtras() is used directly, so the activity must be started with extras that include
        // "BackgroundBitmapPath".
        backgroundPath = getIntent().getExtras().getString(
                "BackgroundBitmapPath");
        currentColor = drawColors[0];
        initView();
        setupListeners();
        drawCachePath = PathUtils.getRootPath() + "drawcache";

        bitmapLoader = new BitmapLoader(this);

        if (getIntent().hasExtra("finishEvent")) {
            finishEvent = (FinishEvent) getIntent().getSerializableExtra(
                    "finishEvent");
        }

        // Builds the output path beside the source, keeping its extension. For example,
        // /x/y/a.b.jpg gives suffix ".jpg" and editedPath /x/y/ + fixed prefix + current millis +
        // ".jpg". A name with no dot gives an empty suffix.
        File backgroundFile = new File(backgroundPath);
        String suffix = backgroundFile.getName();
        int dotIndex = suffix.lastIndexOf(".");
        suffix = dotIndex >= 0 ? suffix.substring(dotIndex) : "";
        editedPath = backgroundFile.getParentFile().getAbsolutePath()
                + "/oncon" + System.currentTimeMillis() + suffix;
        editedFile = new File(editedPath);

        // needCache is true, so this first load also writes the bitmap to editedPath.
        loadImageFromPath(backgroundPath, true);
    }

    /**
     * Cancels the open tool and discards its unsaved work: the image is reloaded from disk, and
     * text or doodle changes reach disk only through confirmEdit. With no tool open, it finishes
     * without setting a result.
     */
    private void exitEditMode() {
        if (editMode == -1) {
            finish();
            return;
        }
        funcBar.setVisibility(View.VISIBLE);
        titleView.setTitle(getString(R.string.edit));
        // Reloads from editedFile if it exists, else from backgroundPath, on a worker thread.
        loadEditedImage();
        if (editMode == 0) {
            bgBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else if (editMode == 1) {
            addTextButton.setVisibility(View.GONE);
            drawToolBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // Removing and nulling the sticker view makes the next text session build a fresh one
            // in addEditView.
            imageLayout.removeView(textStickerView);
            textStickerView = null;
        } else if (editMode == 2) {
            historyButton.setVisibility(View.GONE);
            drawToolBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageLayout.removeView(doodleView);
            // Nulling doodleView lets the guard in initDoodleView create a new view on the next
            // doodle session.
            doodleView = null;
        }
        editMode = -1;
    }

    /**
     * 完成编辑事件
     */
    private void confirmEdit() {
        // With no tool open this is the final confirm: share or return the edited file when it
        // exists, otherwise the original.
        if (editMode == -1) {
            // 分享
            if (FinishEvent.SHARE == finishEvent) {
                // The share menu is a shared instance, so it is cleared and rebuilt for this
                // activity before it is configured.
                ShareMenu.clearInstance();
                ShareMenu.getInstance(PhotoEditActivity.this).setIncludeLastItem(false);
                if (editedFile.exists()) {
                    ShareMenu.getInstance(PhotoEditActivity.this).showImageMenu(
                            findViewById(R.id.topLayout), editedPath);
                } else {
                    ShareMenu.getInstance(PhotoEditActivity.this).showImageMenu(
                            findViewById(R.id.topLayout), backgroundPath);
                }
                ShareMenu.getInstance(PhotoEditActivity.this).showPopup();
            } else {
                Intent intent = new Intent();
                // The caller gets the original path under "OBackgroundBitmapPath" and the
                // resulting path under "BackgroundBitmapPath".
                intent.putExtra("OBackgroundBitmapPath", backgroundPath);
                if (editedFile.exists()) {
                    intent.putExtra("BackgroundBitmapPath", editedPath);
                } else {
                    intent.putExtra("BackgroundBitmapPath", backgroundPath);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
            return;
        }
        funcBar.setVisibility(View.VISIBLE);
        titleView.setTitle(getString(R.string.edit));

        if (editMode == 0) {
            bgBar.setVisibility(View.GONE);
        } else if (editMode == 1) {
            // Selection is cleared before rendering so selection marks are not drawn into the
            // saved bitmap.
            textStickerView.clearSelection();
            // The capture uses the sticker view's own size, which addEditView set to the scaled
            // background bitmap, so the saved image has the size of that scaled bitmap.
            currentBitmap = Bitmap.createBitmap(textStickerView.getWidth(),
                    textStickerView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(currentBitmap);
            textStickerView.draw(canvas);
            addTextButton.setVisibility(View.GONE);
            drawToolBar.setVisibility(View.GONE);
            imageLayout.removeView(textStickerView);
            imageView.setVisibility(View.VISIBLE);
            // Writes the captured bitmap to editedPath on a worker thread and then shows it.
            saveAndShowBitmap();
            imageLayout.removeView(textStickerView);
            textStickerView = null;
        } else if (editMode == 2) {
            historyButton.setVisibility(View.GONE);
            drawToolBar.setVisibility(View.GONE);
            doodleView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // The doodle result arrives through the onSaved callback in initDoodleView, which
            // saves the bitmap and removes the view, so here the view is only hidden.
            doodleController.save();
        }
        editMode = -1;
    }

    /**
     * 跳到截图页面
     */
    private void startImageCrop() {
        // The crop input is the edited file when it exists, else the original; the crop output
        // path is always editedPath. The result comes back under cropRequestCode.
        Intent intent = new Intent(PhotoEditActivity.this,
                PhotoEdit_ImageCropActivity.class);
        if (editedFile.exists()) {
            intent.putExtra("OBackgroundBitmapPath", editedPath);
        } else {
            intent.putExtra("OBackgroundBitmapPath", backgroundPath);
        }
        intent.putExtra("BackgroundBitmapPath", editedPath);
        startActivityForResult(intent, cropRequestCode);
    }


    /**
     * 保存并显示图片
     */
    private void saveAndShowBitmap() {
        // The UI update and the progress dialog dismissal sit in finally, so the bitmap is shown
        // and the dialog closed even if the save throws.
        showProgressDialog(R.string.photo_loading,true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BitmapFileUtils.saveBitmap(PhotoEditActivity.this,
                            editedPath, false, currentBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(currentBitmap);
                            hideProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 保存
     */
    private void saveCurrentBitmap() {
        // Synchronous save to editedPath, called from loader threads; a failure is only printed
        // and leaves the previous file in place.
        try {
            BitmapFileUtils.saveBitmap(PhotoEditActivity.this, editedPath,
                    false, currentBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.title_layout);
        funcBar = (PhoneEditFuncBar) findViewById(R.id.func_bar);
        // Items come from the two parallel arrays, so their lengths must match.
        funcBar.setItems(toolIcons, toolTitles);
        funcBar.extraButton.setVisibility(View.GONE);
        funcBar.selectImageButton.setVisibility(View.GONE);
        bgBar = (BGBar) findViewById(R.id.bg_bar);
        imageLayout = (LinearLayout) findViewById(R.id.image_layout);
        imageView = (ImageView) findViewById(R.id.imageView);
        drawToolBar = (DrawToolBar) findViewById(R.id.draw_bar);
        drawToolBar.setColorlist(drawColors);
        addTextButton = (ImageView) findViewById(R.id.addtext);
        historyButton = (ImageView) findViewById(R.id.backHis);
    }

    /**
     * 跳到添加文字页面
     */
    private void startAddText() {
        Intent intent = new Intent(PhotoEditActivity.this,
                PhotoEdit_AddTextActivity.class);
        startActivityForResult(intent, addTextRequestCode);
    }

    /**
     * Edits an existing sticker in place: only the positive button replaces its text and redraws
     * it; any other dismissal leaves it unchanged.
     */
    private void showTextInputDialog(final TextSticker sticker) {
        final EditText input = new EditText(PhotoEditActivity.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                PhotoEditActivity.this);
        builder.setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputText = input.getText().toString();
                        sticker.setText(inputText);
                        sticker.refresh();
                    }
                }).show();
    }

    /**
     * 初始化编辑文字视图
     */
    private void addEditView() {
        // Needs a measured imageLayout, because a zero width or height would give no usable target
        // size; this is why the text tool polls with a timer before calling it.
        Bitmap bgBitmap = BitmapUtils.decodeScaled(editedPath, imageLayout.getWidth(),
                imageLayout.getHeight());
        // If decoding fails, no sticker view is created and textStickerView stays null.
        if (bgBitmap == null) {
            return;
        }

        textStickerView = new TextStickerView(this, bgBitmap);
        // The sticker view is sized to exactly the decoded bitmap, and confirmEdit captures it at
        // that size.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                bgBitmap.getWidth(), bgBitmap.getHeight());
        textStickerView.setLayoutParams(layoutParams);
        imageLayout.addView(textStickerView);
        textStickerView.setMultiAdd(true);
    }

    /**
     * Synchronized and guarded, so repeated entries into doodle mode reuse one view until it is
     * nulled by onSaved or exitEditMode.
     */
    private synchronized void initDoodleView() {
        if (doodleView != null) {
            return;
        }

        doodleParams = new DoodleParams();
        doodleParams.mIsFullScreen = true;
        doodleParams.mImagePath = backgroundPath;

        // A unit size, not pixels: onReady multiplies it by the controller's unit size to get the
        // brush size.
        doodleParams.mPaintUnitSize = 6;
        doodleParams.mPaintColor = getResources().getColor(R.color.drawcolor1);
        doodleParams.mSupportScaleItem = true;

        // The doodle canvas image is the current edited file, decoded to fit the screen.
        Bitmap bitmap = BitmapUtils.decodeForScreen(editedPath, PhotoEditActivity.this);

        doodleView = new DoodleView(this, bitmap, new IDoodleListener() {
            @Override
            public void onReady(Doodle doodle) {
                // Size rule: a positive unit size times getUnitSize wins (6 × 2.0 = 12); if that
                // gives zero or less, a positive pixel size is used; otherwise the controller's
                // current size stays. The seek bar then shows the size truncated to int.
                float size = 0f;
                if (doodleParams.mPaintUnitSize > 0) {
                    size = doodleParams.mPaintUnitSize
                            * doodleController.getUnitSize();
                }
                if (size <= 0) {
                    if (doodleParams.mPaintPixelSize > 0) {
                        size = doodleParams.mPaintPixelSize;
                    } else {
                        size = doodleController.getSize();
                    }
                }
                doodleController.setSize(size);
                drawToolBar.sizeSeekBar.setProgress((int) size);
                doodleController.setPen(DoodlePen.BRUSH);
                doodleController.setShape(DoodleShape.HAND_WRITE);
                doodleController.setColor(new DoodleColor(
                        doodleParams.mPaintColor));

                // The zoomer button is hidden when the zoomer scale is zero or negative.
                if (doodleParams.mZoomerScale <= 0) {
                    findViewById(cn.hzw.doodle.R.id.btn_zoomer)
                            .setVisibility(View.GONE);
                }
                doodleController.setZoomerScale(doodleParams.mZoomerScale);
                gestureListener
                        .setSupportScaleItem(doodleParams.mSupportScaleItem);
            }

            @Override
            public void onSaved(Doodle doodle, Bitmap bitmap,
                          Runnable onComplete) {
                // Saving the doodle makes its bitmap the new working image; the view is then
                // removed and nulled so the next session starts from the saved file.
                currentBitmap = bitmap;
                saveAndShowBitmap();
                imageLayout.removeView(doodleView);
                doodleView = null;
            }
        });

        // The same object as doodleView, seen through the Doodle interface; color, size, pen and
        // scale calls go through it.
        doodleController = doodleView;

        // The selection callbacks are empty. The listener is kept in a field because onReady turns
        // on item scaling through it.
        gestureListener = new DoodleOnTouchGestureListener(
                doodleView, new DoodleOnTouchGestureListener.ISelectionListener() {
            @Override
            public void onCreateSelectableItem(Doodle doodle, float x, float y) {
            }

            @Override
            public void onSelectedItem(Doodle doodle, DoodleSelectableItem selectableItem,
                                       boolean selected) {
            }
        });

        DoodleTouchDetector touchGestureDetector = new DoodleTouchDetector(getApplicationContext(),
                gestureListener);

        doodleView.setDefaultTouchDetector(touchGestureDetector);

        doodleController.setIsDrawableOutside(doodleParams.mIsDrawableOutside);

        // The view is added hidden; the doodle branch of the function bar listener makes it
        // visible after setting the pen.
        doodleView.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        imageLayout.addView(doodleView, layoutParams);
        doodleController.setDoodleMinScale(doodleParams.mMinScale);
        doodleController.setDoodleMaxScale(doodleParams.mMaxScale);
    }


    private void setupListeners() {
        funcBar.selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selector state is static, so it is reset before opening the picker with a
                // limit of one image; the result comes back under request code 20010.
                ImageSelectorManager.reset();
                ImageSelectorManager.selectedImages.clear();
                ImageSelectorManager.currentFolder = "";
                Intent intent = new Intent(PhotoEditActivity.this,
                        FriendCicleSelectImageActivity.class);
                intent.putExtra("need_select", 1);
                intent.putExtra("show_limit_num", "1");
                intent.putExtra("channel", "btn_im_image");
                startActivityForResult(intent, 20010);
            }
        });
        funcBar.onItemClickListener = new PhoneEditFuncBar.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Crop (position 0) leaves the title and editMode unchanged, because it hands off
                // to another activity and returns through onActivityResult.
                if (position > 0) {
                    titleView.setTitle(getString(toolTitles[position]));
                    editMode = position;
                }
                if (position == 0) {
                    startImageCrop();
                } else if (position == 1) {// 文字
                    currentColor = drawColors[0];
                    imageView.setVisibility(View.GONE);

                    drawToolBar.sizeLayout.setVisibility(View.GONE);
                    historyButton.setVisibility(View.GONE);
                    drawToolBar.setVisibility(View.VISIBLE);
                    addTextButton.setVisibility(View.VISIBLE);
                    funcBar.setVisibility(View.GONE);
                    // A snapshot of the current image is written to drawCachePath on each tool
                    // entry; a failure is only printed.
                    try {
                        BitmapFileUtils.saveBitmap(PhotoEditActivity.this,
                                drawCachePath, false, currentBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 每秒检查一次图片布局，布局完成测量后再添加文字编辑视图
                    timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            refreshHandler.sendMessage(message);

                        }
                    };
                    timer.schedule(task, 10, 1000);
                } else if (position == 2) {// 涂鸦
                    initDoodleView();
                    imageView.setVisibility(View.GONE);
                    drawToolBar.sizeLayout.setVisibility(View.VISIBLE);
                    historyButton.setVisibility(View.VISIBLE);
                    drawToolBar.setVisibility(View.VISIBLE);
                    funcBar.setVisibility(View.GONE);
                    try {
                        BitmapFileUtils.saveBitmap(PhotoEditActivity.this,
                                drawCachePath, false, currentBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The pen is reset to the brush on every entry, and the view is shown only now
                    // that initDoodleView has added it hidden.
                    doodleView.setPen(DoodlePen.BRUSH);

                    if (doodleView.getVisibility() != View.VISIBLE) {
                        doodleView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        bgBar.onBackgroundSelectListener = new BGBar.OnBackgroundSelectListener() {

            @Override
            public void onBackgroundSelected(int position, String resPath) {

            }
        };
        drawToolBar.onColorSelectListener = new DrawToolBar.OnColorSelectListener() {

            @Override
            public void onColorSelected(int position) {
                // In text mode only the resource id is stored, and it is applied to the next
                // sticker added; in doodle mode the color is resolved and applied to the brush at
                // once.
                if (editMode == 1) {
                    currentColor = drawColors[position];
                } else if (editMode == 2) {
                    doodleController.setColor(new DoodleColor(getResources()
                            .getColor(drawColors[position])));
                }
            }

            @Override
            public void onConfirm() {
            }
        };
        drawToolBar.onSizeChangeListener = new DrawToolBar.OnSizeChangeListener() {

            @Override
            public void onSizeChanged(int size) {

                // Goes to the doodle controller; the size controls are shown only in doodle mode,
                // since text mode hides sizeLayout.
                doodleController.setSize(size);
            }
        };

        addTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startAddText();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the whole drawing rather than undoing one stroke.
                doodleView.clear();
            }
        });
    }

    /**
     * 加载内置资源图片
     */
    private void loadResourceImage(final int resid, final boolean needCache) {
        // Decodes a drawable resource, scales it to imageView, and can also save it to editedPath
        // like a loaded file.
        showProgressDialog(R.string.photo_loading, true);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    currentBitmap = bitmapLoader.scaleToView(
                            BitmapFactory.decodeResource(getResources(),
                                    resid), imageView);
                    if (needCache) {
                        saveCurrentBitmap();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(currentBitmap);
                            hideProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 加载图片
     */
    private void loadImageFromPath(final String path, final boolean needCache) {

        // If loading throws, currentBitmap keeps its previous value, so the old image is shown
        // again. With needCache set, the new bitmap is also written to editedPath so later tools
        // read it.
        showProgressDialog(R.string.photo_loading, true);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    currentBitmap = bitmapLoader.load(path);

                    if (needCache) {
                        saveCurrentBitmap();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(currentBitmap);

                            hideProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }

    private void loadEditedImage() {
        showProgressDialog(R.string.photo_loading, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Prefers the edited file over the original. A full-size load that throws
                // anything, including an Error, falls back to a load scaled to imageView; the
                // outer catch covers a failed fallback.
                try {
                    if (editedFile.exists()) {
                        try {

                            currentBitmap = bitmapLoader.load(editedPath);
                        } catch (Throwable e) {

                            currentBitmap = bitmapLoader.loadScaledToView(editedPath,
                                    imageView);
                        }
                    } else {
                        try {

                            currentBitmap = bitmapLoader.load(backgroundPath);
                        } catch (Throwable e) {

                            currentBitmap = bitmapLoader.loadScaledToView(backgroundPath,
                                    imageView);
                        }
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            imageView.setImageBitmap(currentBitmap);

                            hideProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed child activity is ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        String cameraPath = null;
        // Codes 1 and 1001 come from the camera: the captured file is rewritten in place as a
        // thumbnail, and handling stops with a toast if the file is missing.
        if (requestCode == 1 || requestCode == 1001) {
            cameraPath = ImageCache.getCameraPath();
            File file = new File(cameraPath);
            if (file.exists()) {
                ThumbnailUtils.createImageThumbnail(cameraPath, cameraPath, 1, false);
            }
            if (!file.exists()) {
                toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                return;
            }
        }

        if (20010 == requestCode) {
            List<SelectImageItem> chooseImages = ImageSelectorManager.getSelectedImages();
            // Only the first selected image is used. Both selection caches are cleared afterwards,
            // whether or not a usable image was found.
            if (chooseImages != null && chooseImages.size() > 0) {
                SelectImageItem chooseImage = chooseImages.get(0);
                if (chooseImage != null && !StringUtils.isEmpty(chooseImage.path)) {
                    File file = new File(chooseImage.path);
                    if (file.exists()) {
                        loadImageFromPath(chooseImage.path, true);
                    }
                }
                SelectedImageCache.images.clear();
                ImageSelectorManager.selectedImages.clear();
            }
        }

        // Requests 1 and 2 chain into the filter activity, whose result comes back as request 3
        // and is loaded with caching.
        if (requestCode == 1 || requestCode == 2) {
            Intent intent = new Intent(this, ImageFilterActivity.class);
            intent.putExtra("image_path", cameraPath);
            startActivityForResult(intent, 3);
        }

        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                String filterPath = data.getStringExtra("imagepath");
                loadImageFromPath(filterPath, true);
            }
        }

        if (requestCode == cropRequestCode) {
            String croppedPath = data.getStringExtra("BackgroundBitmapPath");
            // The cropped file becomes the new original, so later results and shares report it
            // under "OBackgroundBitmapPath"; reloading with caching also writes it to editedPath.
            this.backgroundPath = croppedPath;

            loadImageFromPath(croppedPath, true);
        }
        if (requestCode == addTextRequestCode) {
            // Requires textStickerView, created by addEditView while the text tool is open. The
            // color resource chosen in the palette is resolved at the moment the sticker is added.
            String text = data.getStringExtra("text");
            TextSticker textSticker = bitmapLoader.createTextSticker(text,
                    textStickerView, 5, 150, 100);

            if (textSticker != null) {
                textSticker.setTextColor(getResources()
                        .getColor(currentColor));
                textSticker.refresh();
                textStickerView.addSticker(textSticker);
                // Tapping a sticker opens the input dialog to change its text.
                textStickerView
                        .setOnListener(new TextStickerView.OnStickerClickListener() {

                            @Override
                            public void onStickerClick(
                                    TextSticker sticker) {
                                showTextInputDialog(sticker);
                            }
                        });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called: back closes the open tool, or finishes the activity when none is
        // open.
        exitEditMode();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The left title button acts like back, and the right one confirms.
        if (R.id.common_title_TV_left == v.getId()) {
            exitEditMode();
        } else if (R.id.common_title_TV_right == v.getId()) {
            confirmEdit();
        }
    }

    /**
     * 定时检查图片布局是否完成测量，完成后添加文字编辑视图
     */
    final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A non-zero width means the layout has been measured. The timer is cancelled
                // before addEditView, so the sticker view is added only once per text session.
                if (imageLayout.getWidth() != 0) {
                    timer.cancel();
                    addEditView();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The share menu instance was built with this activity, so it is cleared when the activity
        // is destroyed.
        ShareMenu.clearInstance();
    }
}
