package com.ralreno.oncon.glide;

import com.ralreno.core.util.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The Glide signature of each user's head image. invalidate gives the user a new signature, so
 * the next load of the head skips Glide's caches and reads the new image.
 */
public class SignatureCache {
    private static final SignatureCache INSTANCE = new SignatureCache();
    private final ConcurrentHashMap<String, String> signatures = new ConcurrentHashMap<>();

    protected SignatureCache() {
    }

    public static SignatureCache getInstance() {
        return INSTANCE;
    }

    public String getSignature(String userId) {
        String signature = signatures.get(StringUtils.normalize(userId));
        return signature == null ? "0" : signature;
    }

    public void invalidate(String userId) {
        signatures.put(StringUtils.normalize(userId), String.valueOf(System.currentTimeMillis()));
    }
}
