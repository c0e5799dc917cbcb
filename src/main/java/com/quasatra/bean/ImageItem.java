package com.quasatra.bean;

import java.io.Serializable;

/** 图片信息 */
public class ImageItem implements Serializable {
    public String name;       //图片的名字
    public String path;       //图片的路径
    public long addTime;      //图片的创建时间
}
