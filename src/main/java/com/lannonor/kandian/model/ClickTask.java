/*
 * Describes one click task: a target url or keyword, a count, an enabled flag and a start/end
 * window.
 */
package com.lannonor.kandian.model;

import java.io.Serializable;

public class ClickTask implements Serializable {
        public String url = "";
        public String keyword = "";
        public int type;
        public Integer count = 0;
        public String name = "";
        public String source = "";
        public String message = "";
        public Boolean enable = false;
        public String host;
        /**
         * The defaults 0 and 24 make the window span the whole day.
         */
        public Integer startTime = 0;
        public Integer endTime = 24;
        public Integer pv = 0;
}
