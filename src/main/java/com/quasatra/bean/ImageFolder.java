/*
 * A serializable image folder record, holding a name, a path, a cover image and its images. Two
 * folders are equal when their paths and names match, ignoring case.
 */
package com.quasatra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 文件夹信息 */
public class ImageFolder implements Serializable{
    public String name;//当前文件夹的名字
    public String path;//当前文件夹的路径
    public ImageItem cover;//第一张图片
    public ArrayList<ImageItem> images;//当前文件夹下所有图片的集合

    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder)o;
            return this.path.equalsIgnoreCase(other.path)&&this.name.equalsIgnoreCase(other.name);
        }catch (ClassCastException e){
            e.printStackTrace();
        }
        // An argument that is not an ImageFolder ends up here and falls back to identity equality.
        return super.equals(o);
    }
}
