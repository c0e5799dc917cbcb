/*
 * Holds the editor page's draft: title, attached introduction media path, its cover, its id and
 * the body text. Every field is static, so every instance shares the same values. Callers write
 * through the setters or onSaveEditorAction and read back through the getters, and
 * onClearEditorAction resets all five fields to empty strings.
 */
package com.obbelix.editor.utils;

public class SaveEdtiorData {
    private static SaveEdtiorData mInstance;
    //编辑页数据存储

    //文章标题
    private static String editorTitle = "";
    //形象介绍挂载内容
    private static String editorVideoPath = "";
    //形象介绍封面
    private static String editorVideoIcon = "";
    //形象介绍id
    private static String editorVideoId = "";
    //编辑页正文内容
    private static String editorContent = "";


    //单例
    public static SaveEdtiorData getInstance(){
        // Double-checked creation: the outer check skips the lock once the instance exists, and
        // the inner check stops a thread that waited on the lock from creating a second one.
        if (mInstance == null){
            synchronized (SaveEdtiorData.class){
                if (mInstance == null){
                    mInstance = new SaveEdtiorData();
                }
            }
        }
        return mInstance;
    }

    //保存编辑页数据
    //保存标题
    public void setEditorTitle(String title){
        editorTitle = title;
    }
    public String getEditorTitle(){
        return editorTitle;
    }

    //保存形象介绍
    public void setEditorVideoPath(String path){
        editorVideoPath = path;
    }
    public String getEditorVideoPath(){
        return editorVideoPath;
    }

    //保存形象介绍封面
    public void setEditorVideoIcon(String videoIcon){
        editorVideoIcon = videoIcon;
    }
    public String getEditorVideoIcon(){
        return editorVideoIcon;
    }

    //保存形象介绍 id
    public void setEditorVideoId(String videoId){
        editorVideoId = videoId;
    }
    public String getEditorVideoId(){
        return editorVideoId;
    }

    //保存内容
    public void setEditorContent(String content){
        editorContent = content;
    }
    public String getEditorContent(){
        return editorContent;
    }

    //保存编辑页数据
    public void onSaveEditorAction(String title,String video,String coverIcon,String videoId,String content){
        setEditorTitle(title);
        setEditorVideoPath(video);
        setEditorVideoIcon(coverIcon);
        setEditorVideoId(videoId);
        setEditorContent(content);
    }

    /**
     * 清除编辑内容
     */
    public void onClearEditorAction() {
        // Clearing goes through the save path with empty strings, so the getters then return ""
        // rather than null.
        onSaveEditorAction("", "", "", "", "");
    }
}
