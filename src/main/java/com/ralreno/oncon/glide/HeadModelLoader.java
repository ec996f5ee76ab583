/*
 * Holds two Glide model loaders and their factories: one maps a HeadCacheKey to HeadStreamFetcher,
 * the other maps a GroupCacheKey to GroupStreamFetcher. Each wraps the key in an ObjectKey as the
 * cache key, so caching rests on the key's own equals and hashCode. ImageLoader.register adds both
 * factories to Glide.
 */
package com.ralreno.oncon.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

/**
 * Lets Glide load a HeadCacheKey, through HeadStreamFetcher; GroupModelLoader does the same for
 * group heads.
 */
public class HeadModelLoader implements ModelLoader<HeadCacheKey, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull HeadCacheKey key, int width, int height, @NonNull Options options) {
        // Width, height and options are ignored, so every requested size shares the same source
        // key.
        return new LoadData<>(new ObjectKey(key), new HeadStreamFetcher(key));
    }

    @Override
    public boolean handles(@NonNull HeadCacheKey key) {
        // A key with a null userId is not accepted by this loader, and Glide does not use it for
        // that model.
        return key.userId != null;
    }

    public static class Factory implements ModelLoaderFactory<HeadCacheKey, InputStream> {
        @NonNull
        @Override
        public ModelLoader<HeadCacheKey, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // The loader holds no state, so a new one is built each time and teardown has nothing
            // to release.
            return new HeadModelLoader();
        }

        @Override
        public void teardown() {
        }
    }

    public static class GroupModelLoader implements ModelLoader<GroupCacheKey, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull GroupCacheKey key, int width, int height, @NonNull Options options) {
            return new LoadData<>(new ObjectKey(key), new GroupStreamFetcher(key));
        }

        @Override
        public boolean handles(@NonNull GroupCacheKey key) {
            // Every group key is accepted; with no members the fetcher returns a plain background
            // square.
            return true;
        }
    }

    public static class GroupFactory implements ModelLoaderFactory<GroupCacheKey, InputStream> {
        @NonNull
        @Override
        public ModelLoader<GroupCacheKey, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new GroupModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
