/*
 * Repeats the adjuster's two-line height calculation once after a delay; if the line height is
 * still zero, the scroll view keeps its height and no further retry is posted.
 */
package com.ralreno.oncon.activity;

class LineHeightRetry implements Runnable{
    final LayoutHeightAdjuster adjuster;

    LineHeightRetry(LayoutHeightAdjuster adjuster) {
        this.adjuster = adjuster;
    }

    @Override
    public void run() {
        int lineHeight = adjuster.activity.membersLayout.getLineHeight();
        if (lineHeight > 0) {
            adjuster.params.height = lineHeight * 2;
            adjuster.scrollView.setLayoutParams(adjuster.params);
        }
    }
}
