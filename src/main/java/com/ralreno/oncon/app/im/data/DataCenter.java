/*
 * Keeps one shared, insertion-ordered map from ids to chosen contact objects and tells registered
 * listeners whenever it changes. Callers add, remove or clear entries through the single instance
 * from getInstance, then read them back as keys, display names or a summary bean. Each add, remove
 * or clear that passes its checks calls onDataChanged on every listener, while adding an id
 * already present changes nothing and notifies nobody.
 */
package com.ralreno.oncon.app.im.data;

import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataCenter {
    private static DataCenter instance;
    /**
     * Insertion order is kept, so getKeys, getSummary and the index returned by remove follow the
     * order in which ids were added.
     */
    private LinkedHashMap<String, Object> data = new LinkedHashMap<>();
    private ArrayList<DataChangeListener> listeners = new ArrayList<>();

    private DataCenter() {
    }

    public static DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }

        return instance;
    }

    public void addData(String key, Object value) {
        // Null keys and ids already present are ignored, so the first value stored for an id wins.
        if (key != null && !data.containsKey(key)) {
            data.put(key, value);
            for (DataCenter.DataChangeListener listener : this.listeners) {
                listener.onDataChanged();
            }
        }
    }

    public void addListener(DataCenter.DataChangeListener listener) {
        listeners.add(listener);
    }

    public void clearAll() {
        clear();
        clearListeners();
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Builds comma-joined id and name lists, each with a trailing comma. Names come from
     * FriendData or MemberData, and any other value falls back to its key. Example: u1 mapped to a
     * FriendData named Alpha and u2 mapped to a String give title "u1,u2,", subtitle "Alpha,u2,"
     * and extras {u1=Alpha, u2=u2}.
     */
    public ExtraInfoBean getSummary() {
        ExtraInfoBean info = new ExtraInfoBean();
        HashMap<String, Object> data = getInstance().getData();
        String ids = "";
        String names = "";
        HashMap<String, String> extras = new HashMap<>();
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String name = entry.getKey();
                if (entry.getValue() instanceof FriendData) {
                    name = ((FriendData) entry.getValue()).contactName;
                } else if (entry.getValue() instanceof MemberData) {
                    name = ((MemberData) entry.getValue()).name;
                }

                names = names.concat(name).concat(",");
                ids = ids.concat(entry.getKey()).concat(",");
                extras.put(entry.getKey(), name);
            }
        }

        info.setTitle(ids);
        info.setSubtitle(names);
        info.setExtras(extras);
        return info;
    }

    public int size() {
        return data.size();
    }

    public ArrayList<String> getKeys() {
        ArrayList<String> list = new ArrayList<>();
        for (String key : data.keySet()) {
            list.add(key);
        }

        return list;
    }

    /**
     * Unlike getSummary, values of other types are left out instead of falling back to the key,
     * and CustomerData and CurrentData are also named.
     */
    public HashMap<String, String> getDisplayNames() {
        HashMap<String, String> result = new HashMap<>();
        for (String key : data.keySet()) {
            Object value = data.get(key);
            if (value instanceof FriendData) {
                result.put(key, ((FriendData) value).contactName);
            } else if (value instanceof MemberData) {
                result.put(key, ((MemberData) value).name);
            } else if (value instanceof CustomerData) {
                result.put(key, ((CustomerData) value).customerName);
            } else if (value instanceof CurrentData) {
                result.put(key, ((CurrentData) value).name);
            }
        }

        return result;
    }

    /**
     * Returns the live map, so changes made through it skip the duplicate check and send no
     * notifications.
     */
    public HashMap<String, Object> getData() {
        return data;
    }

    public boolean containsKey(String id) {
        boolean result = false;
        if (id != null && data.containsKey(id)) {
            result = true;
        }

        return result;
    }

    /**
     * Listeners are notified even when the map was already empty.
     */
    public void clear() {
        data.clear();
        for (DataCenter.DataChangeListener listener : this.listeners) {
            listener.onDataChanged();
        }

    }

    /**
     * Removes the entry and returns its former position, or -1 if it was not present.
     */
    public int remove(String id) {
        int index = -1;
        if (id != null && data.containsKey(id)) {
            // Counts keys until the match is found; with keys a, b, c, removing b returns 1.
            index = 0;
            for (Object key : data.keySet()) {
                if (key.equals(id)) {
                    data.remove(id);
                    break;
                }

                ++index;
            }

            for (DataCenter.DataChangeListener listener : listeners) {
                listener.onDataChanged();
            }
        }

        return index;
    }

    public void removeListener(DataCenter.DataChangeListener listener) {
        listeners.remove(listener);
    }

    public interface DataChangeListener {
        void onDataChanged();
    }
}
