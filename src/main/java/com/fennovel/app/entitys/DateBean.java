package com.fennovel.app.entitys;

import java.util.List;

/**
 * A month of the route calendar (dateYear, dayList) or, from the server, a day with routes (atDay).
 */
public class DateBean {
    public String atDay;
    public String dateYear;
    public List<String> dayList;
}
