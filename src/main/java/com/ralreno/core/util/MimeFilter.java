package com.ralreno.core.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MimeFilter {
    public List<String> acceptTypes = new ArrayList<>();
    public boolean hasImage = false;
    public boolean hasVideo = false;
    public boolean hasAudio = false;
    public boolean multiple = false;
    public boolean required = false;


    public String getAcceptString() {

        String result = acceptTypes.isEmpty() ? "*/*" : String.join("|", acceptTypes);
        return !TextUtils.isEmpty(result) ? result : "*/*";
    }

    public String[] getAcceptArray() {
        if (acceptTypes == null || acceptTypes.isEmpty()) {
            return new String[]{"*/*"};
        }

        String[] result = new String[acceptTypes.size()];
        for (int i = 0; i < acceptTypes.size(); i++) {
            result[i] = acceptTypes.get(i);
            if (TextUtils.isEmpty(result[i])) {
                result[i] = "*/*";
            }
        }
        return result;
    }


    /**
     * Returns 0 to 3, one for each media flag that is set; acceptTypes is not consulted.
     */
    public int countMediaFlags() {
        int count = 0;
        if (hasImage) count++;
        if (hasVideo) count++;
        if (hasAudio) count++;
        return count;
    }

    public String[] getMimeTypeGroups() {

        if (acceptTypes == null || acceptTypes.isEmpty()) {
            return new String[]{"*/*"};
        } else {
            List<String> mimeGroup = new ArrayList<>();
            for (int i = 0; i < acceptTypes.size(); i++) {
                String s;
                if (TextUtils.isEmpty(acceptTypes.get(i)) || acceptTypes.get(i)
                        .indexOf("/") <= 0) {
                    s = "*/*";
                } else {
                    s = acceptTypes.get(i)
                            .substring(0, acceptTypes.get(i)
                                    .indexOf("/")) + "/*";
                }
                if (!mimeGroup.contains(s)) {
                    mimeGroup.add(s);
                }
            }
            String[] result = new String[mimeGroup.size()];
            mimeGroup.toArray(result);
            return result;
        }
    }
}
