/*
 * Lists the current user's saved business cards, or, in scan mode, only runs the camera and
 * returns the image path. onCreate picks the mode from EXTRA_SCAN. In list mode, onResume reloads
 * the cards from BusiCardManager each time it runs. In scan mode, onActivityResult takes the first
 * path from CameraResultCache, clears that cache, and finishes with the path as the result.
 */
package com.ralreno.oncon.app.busicard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.camera.CameraResultCache;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.BusiCard;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.Set;

/**
 * 名片夹: 列出当前用户保存的名片. 以 EXTRA_SCAN 启动时不显示名片夹, 只用相机拍一张名片,
 * 结果的 "path" 为图片路径(见 BusiCardManager.startScan).
 */
public class BusiCardActivity extends BaseActivity {

    public static final String EXTRA_SCAN = "scan";
    private static final int REQUEST_CAMERA = 1;

    private final ArrayList<BusiCard> cards = new ArrayList<BusiCard>();
    private BaseAdapter adapter;
    /**
     * Set once in onCreate. In scan mode no layout or adapter is created, which is why onResume
     * checks this flag before touching the adapter.
     */
    private boolean scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scan = getIntent().getBooleanExtra(EXTRA_SCAN, false);
        if (scan) {
            // The camera is launched only on a fresh start. After recreation the first camera's
            // result still arrives, so launching again would open a second camera.
            if (savedInstanceState == null) {
                Intent intent = new Intent(this, CameraIMActivity.class);
                intent.putExtra("type", CameraIMActivity.TYPE_CAPTURE);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
            // Scan mode sets no layout of its own and waits only for the camera result.
            return;
        }
        initContentView(R.layout.app_busicard);
        ((TitleView) findViewById(R.id.title)).setTitle(getString(R.string.card_holder));
        ListView listView = (ListView) findViewById(R.id.busicard_list);
        listView.setEmptyView(findViewById(R.id.busicard_empty));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return cards.size();
            }

            @Override
            public Object getItem(int position) {
                return cards.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are inflated once and then reused. bindCard resets the text and visibility
                // of every field it shows, so a reused row keeps no values from its previous card.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.app_busicard_item, parent, false);
                }
                BusiCardManager.bindCard(convertView, cards.get(position));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!scan) {
            // The list is reloaded on every resume, so a card saved while this screen was hidden
            // (for example through showCard) appears on return.
            cards.clear();
            cards.addAll(BusiCardManager.getCards());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            String path = null;
            // The photo paths come from this shared static set, not from the returned intent.
            Set<String> photos = CameraResultCache.capturedPaths;
            if (resultCode == RESULT_OK && photos != null && !photos.isEmpty()) {
                // Only the first path the set yields is used; any other captured paths are
                // dropped.
                path = photos.iterator().next();
            }
            // The set is cleared on every outcome, so a later capture cannot pick up these paths.
            CameraResultCache.capturedPaths = null;
            // The path extra is added even when it is null. For example, a cancelled camera gives
            // a result code other than OK, which leaves path null and yields RESULT_CANCELED.
            setResult(path != null ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("path", path));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title's left button is handled, and it closes the screen.
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
