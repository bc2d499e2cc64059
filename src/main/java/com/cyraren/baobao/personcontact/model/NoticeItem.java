package com.cyraren.baobao.personcontact.model;

import com.af.utils.DateUtil;

import java.io.Serializable;

public class NoticeItem implements Serializable, Comparable<NoticeItem> {

    private static final long serialVersionUID = -7098758738938257353L;
    public String name;
    public String id;
    public String blessingUrl;
    public String time;

    /**
     * Builds the reminder text from hours left until time. Any value up to 24, negative ones
     * included, reads as the day having come.
     */
    public String getTime() {
        String today = DateUtil.getNowDateString();
        float hour = DateUtil.getTwoDateBetwenHours(today, time);
        String message = "";
        if (hour <= 24) {
            message = name + "到啦，快去发送祝福吧";
        } else {
            // The cast applies to hour before dividing, so 50.7 hours gives 50 / 24 = 2 whole
            // days.
            int day = (int) hour / 24;
            message = "距离" + name + "还有" + day + "天";
        }
        return message;
    }

    @Override
    public int compareTo(NoticeItem another) {
        String oneDate = this.time;
        String twoDate = another.time;
        boolean tag = DateUtil.compare1DateGraterThan2Date(oneDate, twoDate);
        return tag ? 1 : DateUtil.compare1DateGraterThan2Date(twoDate, oneDate) ? -1 : 0;
    }
}
