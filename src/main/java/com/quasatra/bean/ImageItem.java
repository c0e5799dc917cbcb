/*
 * One listed or picked image, identified only by path; since equals is not overridden, lists
 * compare items by reference.
 */
package com.quasatra.bean;

import java.io.Serializable;

/** 图片信息 */
public class ImageItem implements Serializable {
    public String path;       //图片的路径
}
