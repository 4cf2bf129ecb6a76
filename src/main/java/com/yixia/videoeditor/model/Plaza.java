/*
 * Serializable plaza section with a title, name, count, data entries and URL strings; both lists
 * start empty.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Plaza implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public String name;
    public int num;
    public ArrayList<Data> dataList = new ArrayList<Data>();
    public ArrayList<String> urlList = new ArrayList<String>();

    /**
     * Inner class, so creating a Data needs an enclosing Plaza instance, and serializing one also
     * writes that Plaza.
     */
    public class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        public String action;
        public String title;
        public String img;
        public String data;
        public long createTime;
    }

}
