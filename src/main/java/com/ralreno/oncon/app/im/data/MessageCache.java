/*
 * Holds two in-memory lookups keyed by id, one for display names and one for file lists, shared
 * through a single lazily created instance. Nothing is persisted, and entries stay until they are
 * removed or cleared.
 */
package com.ralreno.oncon.app.im.data;

import com.ralreno.core.util.FileInfo;

import java.util.HashMap;
import java.util.List;

public class MessageCache {
    private static MessageCache instance;

    private HashMap<String, String> nameMap = new HashMap<>();
    private HashMap<String, List<FileInfo>> listMap = new HashMap<>();

    private MessageCache() {
    }

    public static MessageCache getInstance() {
        if (instance == null) {
            instance = new MessageCache();
        }

        return instance;
    }

    public void clearLists() {
        listMap.clear();
    }

    public void clearNames() {
        nameMap.clear();
    }

    public List<FileInfo> getList(String id) {
        return listMap.get(id);
    }

    /**
     * A missing id gives an empty string rather than null, unlike getList, which returns null.
     */
    public String getName(String id) {
        String name = nameMap.get(id);
        if (name == null) {
            name = "";
        }

        return name;
    }

    public void putList(String id, final List<FileInfo> files) {
        // Stores the caller's list itself, so later changes to that list show through getList.
        listMap.put(id, files);
    }

    public void putName(String id, String name) {
        nameMap.put(id, name);
    }

    public void removeList(String id) {
        listMap.remove(id);
    }

    public void removeName(String id) {
        nameMap.remove(id);
    }
}
