/*
 * Carries a download's numeric process state together with the path of the file it refers to.
 */
package com.example.updatalibrary.Model;

/**
 * 文件下载状态
 */

public class EBDownLoadStata {

    // 0 开始下载 1.下载成功 2.下载失败 3.安装包错误
    public int process;
    public String filePath;

    public EBDownLoadStata(int process, String filePath) {
        this.process = process;
        this.filePath = filePath;
    }
}
