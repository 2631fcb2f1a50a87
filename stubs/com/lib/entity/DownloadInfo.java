// Stand-in for the vendor SDK's entity: one download task: a record file (H264_DVR_FILE_DATA) or a time range (H264_DVR_FINDINFO) of a device.
package com.lib.entity;

import java.io.Serializable;

public class DownloadInfo<T> implements Serializable {
    private final int index;
    private final String sn;
    private final T obj;
    private String fileName;

    public DownloadInfo(int index, String sn, T obj) {
        this.index = index;
        this.sn = sn;
        this.obj = obj;
    }

    /** The task key: serial number, "_", and the text of the file or time range. */
    public String GetStrSign() {
        return sn + "_" + obj;
    }

    public T getObj() {
        return obj;
    }

    public String getSn() {
        return sn;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    // Two tasks for the same file of the same device are one task.
    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadInfo && GetStrSign().equals(((DownloadInfo<?>) o).GetStrSign());
    }

    @Override
    public int hashCode() {
        return GetStrSign().hashCode();
    }
}
