/*
 * Emoji and sticker panel for the chat input: a ViewPager with one page per face group, a
 * horizontal tab strip kept in step with it, and a delete key that edits the bound EditText. The
 * face groups are read once for the current user at construction and shared with the tab adapter.
 * bindChat stores the chat context and rebuilds every page, so it must run before the panel is
 * used. setFaceGroupLister must be called before bindChat for the pages to receive the listener.
 * selectPage keeps the tab highlight and the delete key's visibility in step with the current
 * page.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Px;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.KeyboardUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.GridViewFaceAdapter;
import com.ralreno.oncon.adapter.MyPagerAdapter;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.GifFaceData;

import java.util.ArrayList;
import java.util.List;

import unnamed.FaceManager;
import unnamed.UserSession;

public class IMMessageFaceBar extends LinearLayout {
    List<SIXmppMessage> messages;
    ChatConversation.ChatType chatType;
    String chatId;
    EditText inputField;

    ViewPager pager;
    RecyclerView typeBar;
    IMMessageFaceTypeAdapter typeAdapter;
    /**
     * loadFaces clears and refills this list, so every bindChat call leaves one full set of pages.
     */
    ArrayList<View> pageViews = new ArrayList<View>();
    ArrayList<GifFaceData> faces;
    FaceManager faceManager;
    View deleteButton;

    private GridViewFaceAdapter.FaceGroupListener faceGroupListener;

    public IMMessageFaceBar(Context context) {
        this(context, null);
    }

    public IMMessageFaceBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @SuppressLint("NewApi")
    public IMMessageFaceBar(Context context, AttributeSet attrs, int styleId) {
        super(context, attrs, styleId);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_im_message_facebar, this);

        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(deleteClickListener);

        // The same list backs both the tab adapter and the pages that loadFaces builds later.
        faces = (faceManager = FaceManager.getInstance(UserSession.getInstance().getUsername())).getFaceGroups();
        pager = (ViewPager) findViewById(R.id.vPager);
        typeBar = findViewById(R.id.typeSearchBar_typeBar);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        typeBar.setLayoutManager(linearLayoutManager);
        typeAdapter = new IMMessageFaceTypeAdapter(getContext(), faces);
        typeBar.setAdapter(typeAdapter);
        typeAdapter.setItemClickListener(typeClickListener);
    }

    private void loadFaces() {
        pageViews.clear();
        if (faces != null && faces.isEmpty() == false) {
            int index = 0;
            for(GifFaceData face: faces) {
                // The rule that decides whether the delete key shows on a page is also passed to
                // the page itself.
                boolean show = isFaceVisible(face, index);
                IMMessageFaceView tempView = new IMMessageFaceView(getContext());
                tempView.setHScrollView(pager);

                // Maps the chat type to a thread type by ordinal: GROUP or BATCH when the ordinals
                // match, otherwise P2P. This matching is correct only while the two enums keep the
                // same order. chatType must be non-null here, so bindChat has to set it first.
                SIXmppThreadInfo.Type type = SIXmppThreadInfo.Type.GROUP.ordinal() == chatType.ordinal() ? SIXmppThreadInfo.Type.GROUP
                        : SIXmppThreadInfo.Type.BATCH.ordinal() == chatType.ordinal() ? SIXmppThreadInfo.Type.BATCH
                        : SIXmppThreadInfo.Type.P2P;
                tempView.setupAdapter(face, type,
                        show, messages, chatId, inputField, faceGroupListener);
                pageViews.add(tempView);
                index ++;
            }
            // A new pager adapter replaces the old pages, and the panel resets to the first group
            // with its tab and delete key synced.
            pager.setAdapter(new MyPagerAdapter(pageViews));
            pager.setCurrentItem(0);
            pager.setOnPageChangeListener(pageChangeListener);

            selectPage(0);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, @Px int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swipes keep the tab strip and the delete key in step with the pager.
            selectPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private void selectPage(int position) {
        typeAdapter.setSelectedPosition(position);
        typeAdapter.notifyDataSetChanged();
        // position must be a valid index into faces.
        boolean show = isFaceVisible(faces.get(position), position);
        deleteButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Example: a default group gives true at index 0 and false at index 2, while a non-default
     * group returns its isInputEmoji flag whatever its index.
     */
    private boolean isFaceVisible(GifFaceData face, int index) {
        //默认表情组只在第一页显示删除键，其他表情组按是否为输入表情决定
        return face.isDefault() ? (index == 0) : face.isInputEmoji();
    }

    private AdapterView.OnItemClickListener typeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap syncs the tab first; setCurrentItem then fires onPageSelected if the page
            // changes, which runs selectPage again with the same index.
            selectPage(position);
            pager.setCurrentItem(position);
        }
    };

    public void show() {
        int height = MyApplication.getInstance().settings.getKeyboardHeight();
        if(height <= 0) {
            height = KeyboardUtil.keyboardHeight;
        }
        // Hides the soft keyboard for the bound input before the panel is made visible.
        KeyboardUtil.hideSoftInput(getContext(), inputField);
        setVisibility(View.VISIBLE);
    }

    public void hide(boolean closeKeyboard) {
        // Does nothing when the panel is not on screen; when closeKeyboard is false, the keyboard
        // is left as it is.
        if (isShown()) {
            setVisibility(View.GONE);

            if (closeKeyboard) {
                KeyboardUtil.setSoftInputShown(getContext(), inputField, false);
            }
        }
    }

    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Works like backspace at the cursor; nothing happens when the cursor is at the start
            // or the text is empty.
            int index = inputField.getSelectionStart();
            String s = inputField.getText().toString();
            if (index < 1 || StringUtils.isEmpty(s))
                return;

            try {
                String code = "";
                // Brackets are searched from the end of the whole text, so a face code is removed
                // as one unit only when the last ']' sits right before the cursor and a
                // FaceManager is current. Example: "hi[smile]" with the cursor at 9 gives the code
                // "smile" and deletes 9 - 7 = 2 up to 9, leaving "hi".
                if (s.lastIndexOf("[") != -1 && s.lastIndexOf("]") != -1) {
                    code = s.substring(s.lastIndexOf("[") + 1, s.lastIndexOf("]"));
                }
                int lastIndex = s.lastIndexOf("]");
                if (!StringUtils.isEmpty(code) && FaceManager.getCurrent() != null && (lastIndex == index - 1)) {
                    inputField.getText().delete(index - (code.length() + 2), index);
                } else {
                    // Every other case removes the single character before the cursor.
                    inputField.getText().delete(index - 1, index);
                }
            } catch (Exception e) {
                // If the last '[' comes after the last ']', substring throws and this falls back
                // to deleting one character.
                inputField.getText().delete(index - 1, index);
            }

        }
    };

    /**
     * editText becomes the field that the delete key and the keyboard calls act on.
     */
    public void bindChat(ChatConversation.ChatType chatType, String chatId, List<SIXmppMessage> messages, EditText editText) {
        this.chatType = chatType;
        this.chatId = chatId;
        this.messages = messages;
        this.inputField = editText;

        loadFaces();
    }

    /**
     * Only pages built by a later loadFaces call receive this listener.
     */
    public void setFaceGroupLister(GridViewFaceAdapter.FaceGroupListener listener) {
        this.faceGroupListener = listener;
    }
}
