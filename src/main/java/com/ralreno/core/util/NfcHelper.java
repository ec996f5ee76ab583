/*
 * Reads and writes NFC tags and prepares foreground dispatch for an activity. The constructor
 * fetches the adapter and fills the static pendingIntent, intentFilters and techLists, which are
 * the values NfcAdapter.enableForegroundDispatch takes. The pending intent relaunches the same
 * activity class with SINGLE_TOP, so a running instance receives the tag intent. When that intent
 * arrives, getNdefText and getTagId read from it, and writeTextTag writes a single text record to
 * the tag.
 */
package com.ralreno.core.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;
import android.provider.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * NFC 读写工具
 */
public class NfcHelper {

    /**
     * Static and shared: each new NfcHelper overwrites them, so they hold the values for the last
     * activity it was built for.
     */
    public static NfcAdapter nfcAdapter;
    public static PendingIntent pendingIntent;
    public static IntentFilter[] intentFilters;
    public static String[][] techLists;

    public NfcHelper(Activity activity) {

        nfcAdapter = NfcHelper.getNfcAdapter(activity);

        NfcHelper.initForegroundDispatch(activity);
    }

    /**
     * 将Bytes[] 转换成十六进制字符串
     */
    private static String bytesToHex(byte[] bytes) {

        String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

        String str = "";

        for (int i = 0; i < bytes.length; i++) {

            // Masking before indexing keeps negative bytes in range. Example: 0x3A gives 3 and 10,
            // so "3A"; the byte -1 (0xFF) gives 15 and 15, so "FF".
            int index1 = (bytes[i] & 0xf0) >> 4;

            str += hexDigits[index1];

            int index2 = (bytes[i] & 0xf);

            str += hexDigits[index2];
        }

        return str;
    }

    /**
     * 获取nfcAdapter
     */
    public static NfcAdapter getNfcAdapter(Activity activity) {

        /** 获取nfcAdapter */
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);

        /** 检查是否有nfc */
        if (adapter == null) {
            // No NFC hardware: null is returned and foreground dispatch can't be set up.
            return null;
        }

        /** 检查nfc是否开启 */
        if (!adapter.isEnabled()) {
            // 如果没有启用NFC, 跳到NFC设置页面
            Intent setnfc = new Intent(Settings.ACTION_NFC_SETTINGS);
            // Opens the system NFC settings screen but still returns the adapter, which stays
            // disabled until the user turns NFC on.
            activity.startActivity(setnfc);
        }

        return adapter;
    }

    /**
     * 初始化前台分发所需的PendingIntent和过滤器
     */
    public static void initForegroundDispatch(Activity activity) {

        /** 设置PendingIntent */
        pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

        //设置过滤器
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

        IntentFilter td = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

        //添加 mimeType 过滤
        try {
            ndef.addDataType("*/*");

        } catch (IntentFilter.MalformedMimeTypeException e) {

            e.printStackTrace();
        }

        // techLists is set to null, so no technology-based filtering is added.
        intentFilters = new IntentFilter[]{
                ndef, td
        };

        // 设置处理的techList
        techLists = null;
    }

    /**
     * 获取NDEF文本信息
     */
    public static String getNdefText(Intent intent) throws UnsupportedEncodingException {

        String text = "";

        // Only the first record of the first message is read, with its payload decoded as UTF-8;
        // with no NDEF messages in the intent the result is an empty string.
        Parcelable[] rawMsg = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

        if (rawMsg != null) {

            NdefMessage mAdMessage = (NdefMessage) rawMsg[0];

            NdefRecord mAdResord = mAdMessage.getRecords()[0];

            if (mAdResord != null) {

                text = new String(mAdResord.getPayload(), "UTF-8");
            }
        }

        return text;
    }

    /**
     * 获取ID
     */
    public static String getTagId(Intent intent) throws UnsupportedEncodingException {

        // The tag id comes back as uppercase hex, two characters per byte.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        byte[] tagId = tag.getId();

        String id = bytesToHex(tagId);

        return id;
    }

    /**
     * 检查NFC
     */
    public static boolean isNfcSupported(Context context) {

        // Checks that the hardware feature is declared; it says nothing about whether NFC is
        // turned on.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    /**
     * 数据写入NFC标签中
     */
    public static void writeTextTag(String text, Intent intent) throws IOException, FormatException {

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        Ndef ndef = Ndef.get(tag);  //实例化NDEF

        // connect must precede writeNdefMessage, and close in finally releases the tag even when
        // the write throws. Passing null as the language makes createTextRecord use the default
        // locale's language.
        ndef.connect();  //连接

        try {
            NdefRecord records[] = {
                    NdefRecord.createTextRecord(null, text)
            };

            NdefMessage message = new NdefMessage(records);

            ndef.writeNdefMessage(message);  //写
        } finally {
            ndef.close();
        }

    }
}
