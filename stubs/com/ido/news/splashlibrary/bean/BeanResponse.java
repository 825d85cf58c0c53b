// Stand-in for the maker's splash library bean: the splash config JSON as Gson reads it
// (status, error text, and per entry the switch, ad source, extra maps and ad id).
package com.ido.news.splashlibrary.bean;

import java.util.List;
import java.util.Map;

public class BeanResponse {
    private int statusCode;
    private String errorMsg;
    private List<DataBean> data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private boolean adIsOpen;
        private String adSupportType;
        private Map<String, Object> extendDataMap;
        private Map<String, String> oldSelfDataMap;
        private String adVid;

        public boolean isAdIsOpen() {
            return adIsOpen;
        }

        public String getAdSupportType() {
            return adSupportType;
        }

        public Map<String, Object> getExtendDataMap() {
            return extendDataMap;
        }

        public Map<String, String> getOldSelfDataMap() {
            return oldSelfDataMap;
        }

        public String getAdVid() {
            return adVid;
        }
    }
}
