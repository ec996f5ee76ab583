package com.ralreno.oncon.glide;

/**
 * The head-image signatures (SignatureCache) under the name the account code uses when a head
 * image changes.
 */
public class HeadGlideLoader extends SignatureCache {
    private HeadGlideLoader() {
    }
}
