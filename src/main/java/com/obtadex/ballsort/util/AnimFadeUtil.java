/*
 * Fades a view to full transparency over the given duration, then sets it to GONE so it also stops
 * taking layout space.
 */
package com.obtadex.ballsort.util;

import android.view.View;

public class AnimFadeUtil {
    //淡出，结束后隐藏
    public static void fadeOut(final View view, long duration) {
        view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }
}
