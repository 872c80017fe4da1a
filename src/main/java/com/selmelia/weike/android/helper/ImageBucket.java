/*
 * One media folder from the album query: its id, display name, and the images AlbumHelper added to
 * it newest first.
 */
package com.selmelia.weike.android.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册中的一个目录(bucket)及其图片
 */
public class ImageBucket {

    public String bucketId;
    public String bucketName;
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
