/*
 * Divides a day into slots of interval minutes and groups the rows of a 144-row grid, ten minutes
 * per row, into one map per slot holding the rows as "data" and a label as "time". The items list
 * is padded at each end with columns / 2 empty maps. setInterval rebuilds the list from the
 * current grid. The hour, minute and lastSeconds fields hold a position that is set and read
 * independently of the items.
 */
package app.device.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.TimeUtils;

public class TimeGridModel {
    public List<Map<String, Object>> items;
    public char[][] grid;
    public int interval;
    public int columns;
    public int hour;
    public int minute;
    public Map<String, Object> currentItem;
    public Calendar calendar;
    public int selectedDay;
    public int lastSeconds;

    public TimeGridModel() {
        // The 144 rows start as null; a grid passed to buildTimeline replaces them.
        grid = new char[24 * 6][]; // 10min to a row in a hour
        interval = 60;
        columns = 8;
        hour = 0;
        minute = 0;
        items = new ArrayList<>();
    }

    public void setInterval(int interval) {
        this.interval = interval;
        items.clear();
        buildTimeline(grid);
    }


    public void clearItems() {
        items.clear();
    }

    /**
     * Returns 144 rows of 5 zeroed cells, the shape buildTimeline slices into slots.
     */
    public char[][] createEmptyGrid() {
        char[][] ret = new char[6 * 24][5];
        for (int i = 0; i < ret.length; i++) {
            for (int j = 0; j < ret[i].length; j++) {
                ret[i][j] = 0;
            }
        }
        return ret;
    }

    public int getTotalMinutes() {
        return (hour * 60 + minute);
    }

    /**
     * Sets the position from seconds of the day: hour takes the minutes of the day and minute
     * the seconds, as getTotalMinutes reads them. The value is kept for getLastSeconds.
     */
    public void setCurrentSeconds(int seconds) {
        hour = seconds / 60;
        minute = seconds % 60;
        lastSeconds = seconds;
    }

    public int getLastSeconds() {
        return lastSeconds;
    }

    public int getSelectedDay() {
        return selectedDay;
    }

    public void buildTimeline(char[][] data) {
        if (items != null) items.clear();
        grid = data;
        // 一天的时间段数
        int numbers = 1440 / interval;
        // 每个时间段包含的行数(每行10分钟)
        int rows = interval / 10;
        // With columns 8, four empty maps go before the slots and four after, so interval 60 gives
        // 32 items.
        for (int i = 0; i < columns / 2; i++) {
            currentItem = new HashMap<>();
            items.add(currentItem);
        }
        for (int i = 0; i < numbers; i++) {
            String label = TimeUtils.formatTime(interval * i);
            System.out.println("time:"+label);
            char[][] markers = new char[rows][];
            currentItem = new HashMap<>();
            for (int j = 0; j < rows; j++) {
                // Rows are stored by reference, not copied, so later changes to the grid show in
                // the items.
                markers[j] = grid[rows * i + j];
            }
            currentItem.put("data", markers);
            currentItem.put("time", label);
            items.add(currentItem);
        }
        for (int i = 0; i < columns / 2; i++) {
            currentItem = new HashMap<>();
            items.add(currentItem);
        }
    }

    public void setSelectedDay(int day) {
        selectedDay = day;
    }
}
