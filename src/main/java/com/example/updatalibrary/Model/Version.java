package com.example.updatalibrary.Model;

public class Version {

    /**数据体*/
    public DataBean data;
    /**后台返回的处理结果的内部编码*/
    public String resultCode;
    /**后台返回的处理结果信息*/
    public String resultMessage;
    /**结果返回是否成功*/
    public String result;

    public static class DataBean {

        public int verId; // 版本号
        public String pubRecord; // 版本更新日志
        public String address; // 下载地址
        public long publishTime; // 发布时间

        public String versionNum; // 版本号
        public int versionCode; // 软件包编号
        // 是否强制更新（0，不是；1，是）
        //客户端根据这个人标志来更新弹出的提示框
        public int isForce;

        /**是否已经展示弹层了*/
        public boolean hasShowDialog;
        /**（有效1，无效：0） 无效的版本要删除*/
        public int status;

        /**版本类型：0：Andriod；1：IOS*/
        public int sys;

        /**可用的三方APi版本号*/
        public String apiNum;
    }

}
