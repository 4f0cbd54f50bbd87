/*
 * Holds one advanced counter's settings and progress in memory: the running total and the
 * remaining amount stored as strings, interval settings with start and end dates, and two parallel
 * history lists in which entry i of total_data is the total recorded at the time in entry i of
 * time_data. addAmount moves an amount from left to total and appends a matching pair to both
 * histories, while addAmountWithoutSave changes only the current values. Numeric reads go through
 * getTotal and getLeft, which format to at most two decimals and are then parsed back, so the
 * arithmetic works on rounded values. Date arithmetic and the end-of-day check come from
 * TimeManager.
 */
package com.fenrira.onecounter;

import android.content.Context;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdvancedItem
{
    private int foreign_key;
    private String name;
    private String theme;
    private int icon;
    private String total;
    private String left;
    private String units;
    private String interval_type;
    private int interval_length;
    private String start_time;
    private String end_time;
    private String affix;
    /**
     * Parallel to time_data; printSavedData and getTotalDataExcludingToday read both lists with
     * the same index.
     */
    private ArrayList<String> total_data;
    private ArrayList<String> time_data;
    private static final String ADVANCED_TAG = "ADVANCED_TAG";

    public AdvancedItem(String name, int key)
    {
        total_data = new ArrayList<>();
        time_data = new ArrayList<>();
        foreign_key = key;
        this.name = name;
    }

    /**
     * Parses the formatted total, so precision beyond two decimals is lost; any failure, including
     * a null total, yields 0.
     */
    public double getTotalAsDouble()
    {
        double d = 0;
        try
        {
            d = Double.parseDouble(getTotal());
        }
        catch (Exception e){}
        return d;
    }

    public double getLeftAsDouble()
    {
        double d = 0;
        try
        {
            d = Double.parseDouble(getLeft());
        }
        catch (Exception e){}
        return d;
    }

    /**
     * Counters with interval type "None" report 0; others count the hours from start to end date,
     * passing TimeManager's saved hour and minute.
     */
    public int getHours(Context context)
    {
        if(getInterval_type().equals("None"))
            return 0;
        else
            return TimeManager.hoursInBetween(getStart_time(), getEnd_time(), TimeManager.getSavedHour(context), TimeManager.getSavedMinute(context));
    }

    /**
     * Same as getHours, but counts from today's date instead of the start date.
     */
    public int getHoursLeft(Context context)
    {
        if(getInterval_type().equals("None"))
            return 0;
        else
            return TimeManager.hoursInBetween(TimeManager.getDateToday(), getEnd_time(), TimeManager.getSavedHour(context), TimeManager.getSavedMinute(context));
    }

    /**
     * Refuses any change that would make the total negative: with total 3, adding -4 is ignored
     * while adding -3 gives 0. Otherwise left drops by the same amount, so total plus left (the
     * target) stays fixed; for example, total 3, left 7 and num 2 give total 5 and left 5.
     */
    public void addAmount(double num, Context context)
    {
        if((getTotalAsDouble() + num) >= 0)
        {
            double l = getLeftAsDouble();
            double t = getTotalAsDouble();
            t += num;
            l -= num;

            setTotal(String.valueOf(t));
            setLeft(String.valueOf(l));

            addTotalData(String.valueOf(t));
            // Once the end of the day has passed, the history entry is stamped with the start of
            // the next day instead of the current time.
            if(!TimeManager.pastEndDay(context))
                addTimeData(TimeManager.getCompleteTimeNow());
            else
                addTimeData(TimeManager.getStartNextDay());
        }
    }

    /**
     * Same guard and update as addAmount, but records no history entry.
     */
    public void addAmountWithoutSave(double num)
    {
        if((getTotalAsDouble() + num) >= 0)
        {
            double l = getLeftAsDouble();
            double t = getTotalAsDouble();
            t+=num;
            l-=num;

            setTotal(String.valueOf(t));
            setLeft(String.valueOf(l));
        }
    }

    /**
     * The target is derived, not stored: the total plus what is left.
     */
    public double getTargetAsDouble()
    {
        return getTotalAsDouble() + getLeftAsDouble();
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setTheme(String theme)
    {
        this.theme = theme;
    }

    public void setIcon(int icon)
    {
        this.icon = icon;
    }

    public void setForeign_key(int foreign_key)
    {
        this.foreign_key = foreign_key;
    }

    public void setUnits(String units)
    {
        this.units = units;
    }

    public void setInterval_type(String interval_type)
    {
        this.interval_type = interval_type;
    }

    public void setInterval_length(int interval_length)
    {
        this.interval_length = interval_length;
    }

    public void setStart_time(String start_time)
    {
        this.start_time = start_time;
    }

    public void setAffix(String affix)
    {
        this.affix = affix;
    }

    public void setTotal(String total)
    {
        this.total = total;
    }

    public void setLeft(String left)
    {
        this.left = left;
    }

    public String getName()
    {
        return name;
    }

    public String getTheme()
    {
        return theme;
    }

    public int getIcon()
    {
        return icon;
    }

    public int getForeign_key()
    {
        return foreign_key;
    }

    public String getUnits()
    {
        return units;
    }

    public String getInterval_type()
    {
        return interval_type;
    }

    public int getInterval_length()
    {
        return interval_length;
    }

    public String getStart_time()
    {
        return start_time;
    }

    public String getAffix()
    {
        return affix;
    }

    /**
     * Whole numbers drop the fraction, so 5.0 gives "5"; others use "#.##", which rounds to at
     * most two decimals, so 2.456 gives "2.46". A null or non-numeric total throws here.
     */
    public String getTotal()
    {
        String s;
        double amount = Double.parseDouble(total);
        if(amount % 1 != 0)
        {
            DecimalFormat format = new DecimalFormat("#.##");
            s = format.format(amount);
        }
        else
            s = String.valueOf((int)amount);

        return s;
    }

    /**
     * Unlike getTotal, fractions are not rounded: String.valueOf prints the full double.
     */
    public String getTarget()
    {
        double amount = getTargetAsDouble();
        if(amount % 1 != 0)
            return String.valueOf(amount);
        else
            return String.valueOf((int)amount);
    }

    public String getLeft()
    {
        String s;
        double amount = Double.parseDouble(left);
        if(amount % 1 != 0)
        {
            DecimalFormat format = new DecimalFormat("#.##");
            s = format.format(amount);
        }
        else
            s = String.valueOf((int)amount);

        return s;
    }

    public ArrayList<String> getTime_data()
    {
        return this.time_data;
    }

    public void setTime_data(ArrayList<String> time_data)
    {
        this.time_data = time_data;
    }

    public ArrayList<String> getTotal_data()
    {
        return this.total_data;
    }

    public void setTotal_data(ArrayList<String> total_data)
    {
        this.total_data = total_data;
    }

    /**
     * Appends the array in order after any history already held; nothing is cleared first.
     */
    public void initialSetTotalData(String[] array)
    {
        for(int i = 0; i < array.length; i++)
            total_data.add(i, array[i]);
    }

    public void initialSetTimeData(String[] array)
    {
        for(int i = 0; i < array.length; i++)
            time_data.add(i, array[i]);
    }

    /**
     * Loops over the size of total_data and reads time_data at the same index, so time_data must
     * be at least as long.
     */
    public void printSavedData()
    {
        Log.i(ADVANCED_TAG, "---- " + getName() + " ----");
        Log.i(ADVANCED_TAG, "Total = " + getTotal());
        Log.i(ADVANCED_TAG, "Time Data: ");
        Log.i(ADVANCED_TAG, "Start Date: " + getStart_time());
        Log.i(ADVANCED_TAG, "End Date: " + getEnd_time());
        for(int i = 0; i < total_data.size(); i++)
            Log.i(ADVANCED_TAG, time_data.get(i) + " - " + total_data.get(i));
    }

    /**
     * Returns the timestamp of the latest history entry; an empty time_data makes get throw.
     */
    public String getEndDayTime()
    {
        int last_index = time_data.size() - 1;
        return time_data.get(last_index);
    }

    public void addTimeData(String time)
    {
        time_data.add(time_data.size(), time);
    }

    public void addTotalData(String data)
    {
        total_data.add(total_data.size(), data);
    }

    /**
     * Maps the theme string to an index through Colors and returns the display name at that index.
     */
    public String getColorName()
    {
        int colorIndex = Colors.getColorIndex(getTheme());
        String colorName = Colors.colorNames[colorIndex];

        return colorName;
    }

    /**
     * Keeps, in their original order, the totals whose paired timestamp gives a positive
     * TimeManager.dateDifference against today's date.
     */
    public ArrayList<String> getTotalDataExcludingToday()
    {
        String today = TimeManager.getDateToday();
        ArrayList<String> returnList = new ArrayList<>();
        int index = 0;

        for(int i = 0; i < total_data.size(); i++)
        {
            if(TimeManager.dateDifference(time_data.get(i), today) > 0)
            {
                returnList.add(index, total_data.get(i));
                index++;
            }
        }

        return returnList;
    }

    public String getEnd_time()
    {
        return end_time;
    }

    public void setEnd_time(String end_time)
    {
        this.end_time = end_time;
    }
}
