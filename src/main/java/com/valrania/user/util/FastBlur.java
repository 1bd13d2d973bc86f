/*
 * Blurs a bitmap in software. Its pixels are copied into an int array and run twice through a
 * horizontal then a vertical box blur, moving between two equal-sized buffers. The result is
 * written back into either the input bitmap or a mutable copy. Repeating the passes widens and
 * smooths the spread of each pixel.
 */
package com.valrania.user.util;

import android.graphics.Bitmap;

/**
 * 软件模糊：水平、垂直两次盒式模糊，各做两遍
 */
public class FastBlur {

    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // The input is changed in place only when the caller allows it and it is mutable;
        // otherwise an ARGB_8888 copy is blurred and returned.
        Bitmap bitmap = (canReuseInBitmap && sentBitmap.isMutable())
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            // The horizontal pass reads pix into tmp and the vertical pass reads tmp back into
            // pix, so the finished result always ends up in pix.
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** 沿一个方向做盒式模糊（边缘取最近像素），结果写入 out */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        // Each output channel is the integer mean of 2r+1 samples: with r 2 the window holds 5
        // pixels, and fractions are truncated.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            // The window is seeded for position 0, and clamping repeats the edge pixel for the r
            // positions before the start.
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, clamp(i, len), w, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // The sum is written before the window slides. Pixel i+r+1 then enters and pixel
                // i-r leaves, so the cost per line depends only on its length, not on r.
                out[index(line, i, w, horizontal)] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int add = in[index(line, clamp(i + r + 1, len), w, horizontal)];
                int sub = in[index(line, clamp(i - r, len), w, horizontal)];
                // The unsigned shift keeps alpha positive for pixels whose top bit is set.
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
