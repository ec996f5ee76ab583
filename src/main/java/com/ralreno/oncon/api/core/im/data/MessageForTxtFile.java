/*
 * Holds one message's time, id, sender, recipient and body as public strings. getTime turns the
 * time text into epoch milliseconds, and compareTo uses that value so sorting a list of these puts
 * the oldest first. getReportMsgs builds a JSON array of id and time pairs from a list.
 */
package com.ralreno.oncon.api.core.im.data;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageForTxtFile implements Comparable<MessageForTxtFile> {
    public String time;
    public String messageId;
    public String from;
    public String to;
    public String body;

    /**
     * Parses with the pattern "yyyy-MM-dd HH:mm:ss" in the default time zone, so precision stops
     * at seconds. If parsing fails, tDate keeps the current instant, and an unparsable time sorts
     * as now.
     */
    public long getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date tDate = new java.util.Date();
        try {
            tDate = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tDate.getTime();
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "MessageForTxtFile{" +
                "time='" + time + '\'' +
                ", messageId='" + messageId + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", body='" + body + '\'' +
                '}';
    }

    @Override
    public int compareTo(MessageForTxtFile another) {
        // Both times are parsed again on every comparison, and two messages within the same second
        // compare as equal.
        long thistime = this.getTime();
        long othertime = another.getTime();
        if(thistime > othertime) {
            return 1;
        } else if(thistime < othertime) {
            return -1;
        }
        return 0;
    }

    /**
     * Each message becomes {"msgId": ..., "msgTime": ...} holding the raw time string. Any
     * throwable ends the loop and returns the entries built so far; a null list gives an empty
     * array.
     */
    public static JSONArray getReportMsgs(ArrayList<MessageForTxtFile> messageForTxtFiles) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (MessageForTxtFile messageForTxtFile : messageForTxtFiles) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgId", messageForTxtFile.messageId);
                jsonObject.put("msgTime", messageForTxtFile.time);
                jsonArray.put(jsonObject);
            }
        } catch(Throwable e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }
        return jsonArray;
    }
}
