/*
 * Lets the user browse folders below a root directory and returns the path of one chosen file to
 * the caller. The root comes from the sRoot extra, or defaults to external storage. currentPath
 * tracks the folder being shown, and loadEntries refills the shared entries list, which the
 * adapter displays. Opening a folder or going up sets currentPath and posts a message to the
 * handler. The handler updates the path label, reloads entries and refreshes the list. Choosing a
 * file returns its path under EXTRA_FILE_PATH with RESULT_OK, after a size check unless the root
 * is the app's own file directory.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.ImageSelectorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileSelectActivity extends BaseActivity implements OnItemClickListener {
    /**
     * Handler message codes. Both lead to the same reload of currentPath.
     */
    private static final int MSG_GO_UP = 1;
    private static final int MSG_OPEN_DIR = 2;
    public static final String EXTRA_FILE_PATH = "oncon_file_path";
    public static final String EXTRA_ROOT_DIR = "sRoot";

    TextView pathView;
    ListView fileList;
    FileListAdapter adapter;

    /**
     * Default root, replaced in onCreate when the sRoot extra is present.
     */
    String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Each map holds name, path and type, plus length for files. The adapter reads this same list
     * object.
     */
    ArrayList<HashMap<String, Object>> entries = new ArrayList<HashMap<String, Object>>();
    private String currentPath;
    /**
     * When true, files rejected by ImageSelectorManager.isSizeAllowed are not returned.
     */
    private boolean sizeLimited = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.app_im_file_select);
        rootPath = getIntent().hasExtra(EXTRA_ROOT_DIR)
                ? getIntent().getStringExtra(EXTRA_ROOT_DIR)
                : Environment.getExternalStorageDirectory().getAbsolutePath();
        // Files under the app's own file directory can be picked at any size.
        if (TextUtils.equals(PathUtils.getAppFileDir(), rootPath)) {
            sizeLimited = false;
        }
        pathView = (TextView) findViewById(R.id.app_im_file_select_path);
        pathView.setText(rootPath);
        fileList = (ListView) findViewById(R.id.app_im_file_select_list);
        initList();
    }

    private void initList() {
        // Entries are loaded before the adapter is built, so the first screen shows the root's
        // contents.
        currentPath = rootPath;
        loadEntries();
        adapter = new FileListAdapter(this, entries);
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(this);
    }

    private void loadEntries() {
        File[] files = null;
        try {
            files = FileUtils.listFiles(new File(currentPath));
        } catch (Throwable t) {
            Log.error(t);
        }

        // A null listing, from an unreadable folder or a caught failure, shows an error and leaves
        // the previous entries untouched.
        if (files == null) {
            toastToMessage(R.string.sd_card_read_err);
        } else {
            ArrayList<HashMap<String, Object>> dirs = new ArrayList<HashMap<String, Object>>();
            ArrayList<HashMap<String, Object>> fs = new ArrayList<HashMap<String, Object>>();

            for (File f : files) {
                // Folders whose own listing returns null are left out, so unreadable folders are
                // not offered.
                if (f.isDirectory() && f.listFiles() != null) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("name", f.getName());
                    map.put("path", f.getPath());
                    map.put("type", FileListAdapter.FileType.DIR);
                    dirs.add(map);
                } else if (f.isFile()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("name", f.getName());
                    map.put("path", f.getPath());
                    map.put("length", f.length());
                    map.put("type", FileListAdapter.FileType.FILE);
                    fs.add(map);
                }
            }

            // Entries are rebuilt in place with all folders before all files. Each group keeps the
            // order FileUtils.listFiles returned.
            entries.clear();
            entries.addAll(dirs);
            entries.addAll(fs);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            // The parent folder comes from the displayed path, so /sdcard/Download goes up to
            // /sdcard. When the root is shown, the screen closes instead.
            if (!pathView.getText().toString().equalsIgnoreCase(rootPath)) {
                currentPath = new File(pathView.getText().toString()).getParentFile().getAbsolutePath();
                handler.sendEmptyMessage(MSG_GO_UP);
            } else {
                finish();
            }
        } else if (id == R.id.app_im_file_select_path_bak) {
            if (!pathView.getText().toString().equalsIgnoreCase(rootPath)) {
                currentPath = new File(pathView.getText().toString()).getParentFile().getAbsolutePath();
                handler.sendEmptyMessage(MSG_GO_UP);
            } else {
                finish();
            }
        } else if (id == R.id.common_title_TV_right) {
            finish();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Guards against a position past the current entries.
        if (entries != null && entries.size() > position) {
            if (entries.get(position).get("type") == FileListAdapter.FileType.DIR) {
                currentPath = (String) entries.get(position).get("path");
                handler.sendEmptyMessage(MSG_OPEN_DIR);
            } else if (entries.get(position).get("type") == FileListAdapter.FileType.FILE) {
                // Length was stored as a boxed Long in loadEntries, so this cast unboxes it.
                long size = (Long) entries.get(position).get("length");
                // files over the allowed size are not returned
                if (sizeLimited && !ImageSelectorManager.isSizeAllowed(size)) {
                } else{
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_FILE_PATH, (String) entries.get(position).get("path"));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes up one folder until the root is shown, and only then closes. The back event is
        // always consumed, and other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!pathView.getText().toString().equalsIgnoreCase(rootPath)) {
                currentPath = new File(pathView.getText().toString()).getParentFile().getAbsolutePath();
                handler.sendEmptyMessage(MSG_GO_UP);
            } else {
                finish();
            }

            return true;
        }

        return false;
    }


    /**
     * The handler is created as a field while the activity is being built, so its messages run on
     * the UI thread, where the label and list may be touched.
     */
    private class FileSelectHandler extends android.os.Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GO_UP:
                    pathView.setText(currentPath);
                    loadEntries();
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_OPEN_DIR:
                    pathView.setText(currentPath);
                    loadEntries();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private FileSelectHandler handler = new FileSelectHandler();

}
