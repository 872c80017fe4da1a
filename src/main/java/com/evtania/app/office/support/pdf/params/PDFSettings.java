/*
 * Immutable ink colour, held as separate red, green and blue integers, plus a stroke thickness,
 * with two serialised forms: a Parcel form and a DataOutputStream form. Each writer emits red,
 * green, blue and thickness in that order and each reader consumes the same order. A new field
 * must therefore be added to write, read, writeToParcel and createFromParcel together.
 */
package com.evtania.app.office.support.pdf.params;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * PDF 批注设置：手写笔颜色（红、绿、蓝分量）和笔迹粗细。
 * <p>随打开请求放在 "VIEW_SETTINGS" 中，崩溃恢复时以 write/read 存取。</p>
 */
public class PDFSettings implements Parcelable {

    private final int inkRed;
    private final int inkGreen;
    private final int inkBlue;
    private final float inkThickness;

    public PDFSettings() {
        this(21, 61, 81, 7.5F);
    }

    public PDFSettings(int inkRed, int inkGreen, int inkBlue, float inkThickness) {
        this.inkRed = inkRed;
        this.inkGreen = inkGreen;
        this.inkBlue = inkBlue;
        this.inkThickness = inkThickness;
    }

    /**
     * Writes 16 bytes: three big-endian ints, then a float. read expects exactly this layout.
     */
    public void write(DataOutputStream os) throws IOException {
        os.writeInt(inkRed);
        os.writeInt(inkGreen);
        os.writeInt(inkBlue);
        os.writeFloat(inkThickness);
    }

    public static PDFSettings read(DataInputStream is) throws IOException {
        // Java evaluates the arguments left to right, so the reads happen in the same order write
        // used.
        return new PDFSettings(is.readInt(), is.readInt(), is.readInt(), is.readFloat());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(inkRed);
        dest.writeInt(inkGreen);
        dest.writeInt(inkBlue);
        dest.writeFloat(inkThickness);
    }

    public static final Creator<PDFSettings> CREATOR = new Creator<PDFSettings>() {
        @Override
        public PDFSettings createFromParcel(Parcel in) {
            return new PDFSettings(in.readInt(), in.readInt(), in.readInt(), in.readFloat());
        }

        @Override
        public PDFSettings[] newArray(int size) {
            return new PDFSettings[size];
        }
    };
}
