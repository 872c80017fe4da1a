/*
 * Parses raw nine-patch chunk bytes into stretch divisions, padding and colors in one forward pass
 * over a ByteBuffer. deserialize reads the fields in the structure's fixed order and skips the
 * three offset ints, so every read depends on the position left by the one before. An array that
 * is too short ends in BufferUnderflowException.
 */
package com.selmelia.weike.android.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import android.graphics.Rect;

/**
 * 解析 Bitmap.getNinePatchChunk() 返回的 .9 图数据（Res_png_9patch 结构，本机字节序）
 */
public class NinePatchChunk {

    /**
     * Padding in pixels, filled in the stored order: left, right, top, bottom.
     */
    public final Rect mPaddings = new Rect();

    public int[] mDivX;

    public int[] mDivY;

    public int[] mColor;

    public static NinePatchChunk deserialize(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        // The first byte is the wasDeserialized flag; a zero there is rejected.
        if (buffer.get() == 0) {
            throw new IllegalArgumentException("不是.9图数据");
        }
        NinePatchChunk chunk = new NinePatchChunk();
        // The next three bytes are the counts of x divisions, y divisions and colors, and each one
        // sizes its array.
        chunk.mDivX = new int[buffer.get()];
        chunk.mDivY = new int[buffer.get()];
        chunk.mColor = new int[buffer.get()];
        // xDivsOffset, yDivsOffset
        buffer.getInt();
        buffer.getInt();
        chunk.mPaddings.left = buffer.getInt();
        chunk.mPaddings.right = buffer.getInt();
        chunk.mPaddings.top = buffer.getInt();
        chunk.mPaddings.bottom = buffer.getInt();
        // colorsOffset
        buffer.getInt();
        // Worked size: with 2 x-divs, 2 y-divs and 9 colors, the header is 4 + 7 × 4 = 32 bytes
        // and the arrays add 13 × 4 = 52, so 84 bytes are read in all.
        for (int i = 0; i < chunk.mDivX.length; i++) {
            chunk.mDivX[i] = buffer.getInt();
        }
        for (int i = 0; i < chunk.mDivY.length; i++) {
            chunk.mDivY[i] = buffer.getInt();
        }
        for (int i = 0; i < chunk.mColor.length; i++) {
            chunk.mColor[i] = buffer.getInt();
        }
        return chunk;
    }
}
