/*
 * Central list of request URLs, all but PICIP built on BASEIP, each paired with a distinct integer
 * code.
 */
package com.obbelix.editor.http;

/**
 * 接口地址管理
 */
public class RequestPathConfig {

    private static final String BASEIP="http://app.example/api";

    /**
     * Host root without the /api path, unlike BASEIP.
     */
    public static final String PICIP="http://app.example";

    /**
     * 上传文件地址
     */
    public static final String UPLOAD_FILE = BASEIP+"/uploads/upload_file";
    public static final int UPLOAD_FILE_CODE = 0x1;

    /**
     * 上传地址
     */
    public static final String UPLOAD = BASEIP+"/uploads/upload";
    public static final int UPLOAD_CODE = 0x3;

    public static final String SET_INVITATION=BASEIP+"/invitation/set_invitation";
    public static final int SET_INVITATION_CODE = 0x2;



}
