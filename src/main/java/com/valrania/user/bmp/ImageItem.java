package com.valrania.user.bmp;

import java.io.Serializable;

/**
 * 图库中的一张图片（ImageBucket.imageList 的元素）
 */
public class ImageItem implements Serializable {
}
