/*
 * Answers the page's getRecord call: GetRecord starts the recording, and its listener sends the
 * result string to the page and then clears GetRecord's static state; a JSON error while answering
 * is only logged.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.GetRecord;

import org.json.JSONException;

/**
 * 功能描述：录一段音（RecordByJSActivity），结果为录音内容（Base64）、fileType、时长和 filePath
 */
public class GetRecordJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        GetRecord.getInstance(webView.getContext(), new GetRecord.GetRecordListener() {
            @Override
            public void getRecord(String result, String fileName) {
                try {
                    returnResNew(result);
                } catch (JSONException e) {
                    Log.error(e);
                }
                GetRecord.clear();
            }
        }).getRecord();
    }
}
