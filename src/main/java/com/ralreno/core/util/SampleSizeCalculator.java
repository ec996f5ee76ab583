package com.ralreno.core.util;

/**
 * 根据图片的分辨率和目标的分辨率计算重采样的大小
 */
public class SampleSizeCalculator {

    private static final int UNSET = -1;

    private static int computeRawSampleSize(int originalWidth,
                                            int originalHeight, int pixelLimit, int thresholdLimit) {
        // With both limits UNSET (-1) there is no downsampling.
        if (pixelLimit == UNSET && thresholdLimit == UNSET) {
            return 1;
        }

        // Find the min sample size satisfying approximate pixel limit.
        int resampleSize = 1;
        if (pixelLimit != UNSET) {
            // The ceil of sqrt(w*h/limit) shrinks both sides so the pixel count falls to about the
            // limit. For example, 4080x2720 with a limit of 1000 gives ceil(sqrt(11097.6)) =
            // ceil(105.3) = 106.
            double sampleSizeDouble = Math.ceil(Math.sqrt((float) (originalWidth
                    * originalHeight) / pixelLimit));
            resampleSize = (int) sampleSizeDouble;
        }
        // Check if calculated sample size also satisfying threshold limit.
        if (thresholdLimit == UNSET) {
            return resampleSize;
        } else {
            // The threshold can only raise the size. The smaller of w/t and h/t is used, and the
            // larger of that and the pixel-limit size wins.
            int maxThresholdSize = Math.min(originalWidth / thresholdLimit,
                    originalHeight / thresholdLimit);

            return Math.max(maxThresholdSize, resampleSize);
        }
    }

    private static final int computeScaledSampleSize(int originalWidth,
                                                     int originalHeight, double resolutionLimit,
                                                     boolean ignoreEnoughResolution) {
        int sampleSize = (int) Math.max(originalWidth / resolutionLimit,
                originalHeight / resolutionLimit);
        return ignoreEnoughResolution ? nextPowerOfTwo(sampleSize)
                : floorPowerOfTwo(sampleSize);
    }

    public static int calculateSampleSize(int originalWidth,
                                          int originalHeight, int pixelLimit, int thresholdLimit) {
        int mInitialSize = computeRawSampleSize(originalWidth, originalHeight,
                pixelLimit, thresholdLimit);
        int mRoundedSize;
        // Sizes up to 8 round up to a power of two and larger ones round up to a multiple of 8.
        // For example, 5 becomes 8 and 106 becomes 112.
        if (mInitialSize <= 8) {
            // Round up to power of two.
            mRoundedSize = nextPowerOfTwo(mInitialSize);
        } else {
            // Round to multiple of 8.
            mRoundedSize = (mInitialSize + 7) / 8 * 8;
        }
        return mRoundedSize;
    }

    /**
     * 打印一组常见分辨率在约束下的采样率
     */
    public static void printSampleSizeTable(String[] args) {
        /** 原图长和宽 */
        int[][] ih = { { 15000, 13600 }, { 14000, 12600 }, { 13000, 11600 },
                { 12000, 10600 }, { 11000, 9600 }, { 10000, 8600 }, { 9000,
                7600 }, { 8000, 6000 }, { 7000, 6000 }, { 8000, 4600 },
                { 4080, 2720 }, { 3264, 2488 }, { 3000, 2000 },
                { 2560, 1920 }, { 2272, 1704 }, { 2048, 1536 },
                { 1600, 1200 }, { 1280, 960 }, { 1024, 768 },
                { 800, 600 }, { 640, 480 } };
        /** 约束大小 */
        int STRAINT = 1000;
        for (int i = 0; i < ih.length; i++) {
            int width = ih[i][0];
            int height = ih[i][1];
            // The threshold is UNSET, so only the pixel limit applies.
            int sampleSize = calculateSampleSize(width, height, STRAINT, UNSET);
            System.out.println("重采样大小:" + sampleSize + "\t原图分辨率:" + width + "x" + height
                    + ";目标分辨率:" + width / sampleSize + "x" + height / sampleSize);
        }
    }

    /**
     * Returns the largest power of two not greater than the input. Returns 1
     * if the input is <= 0.
     */
    private static final int floorPowerOfTwo(int x) {
        if (x <= 0) {
            return 1;
        }
        return Integer.highestOneBit(x);
    }

    /**
     * Returns the next power of two. Returns the input if it is already power
     * of two. Returns 1 if the input is <= 0 or larger than 1 << 30.
     */
    private static final int nextPowerOfTwo(int x) {
        // Above 1 << 30 the next power of two would not fit in an int.
        if (x <= 0 || x > (1 << 30)) {
            return 1;
        }
        // Subtracting 1 first keeps an exact power unchanged, and the shifts spread the top bit
        // down. For example, 5 goes to 4, then 7, then 8, while 8 goes to 7, then 8.
        x -= 1;
        x |= x >> 16;
        x |= x >> 8;
        x |= x >> 4;
        x |= x >> 2;
        x |= x >> 1;
        return x + 1;
    }
}
