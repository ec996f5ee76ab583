package com.ralreno.oncon.data;

/**
 * 名片: 识别名片所得的字段, 也是名片夹中保存的一项. 字段名与识别接口回复中的键同名.
 */
public class BusiCard {

    /** 名片夹中的本地id, 未保存时为空 */
    public String id;
    public String name;
    /** 职位 */
    public String job;
    public String company;
    public String mobile;
    /** 办公电话 */
    public String phone;
    public String email;
    public String address;
    /** 拍摄的名片图片的本地路径 */
    public String imagePath;
}
