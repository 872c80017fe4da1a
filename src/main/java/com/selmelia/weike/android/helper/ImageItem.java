/*
 * One album image: its id, file path, thumbnail path (null when none exists), and a selectedTime
 * that AlbumHelper leaves at 0.
 */
package com.selmelia.weike.android.helper;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public long selectedTime;
}
