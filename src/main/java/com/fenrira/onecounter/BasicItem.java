package com.fenrira.onecounter;

/**
 * The stored state of one basic counter. As in AdvancedItem, the target is not stored: it is
 * total + left.
 */
public class BasicItem
{
    private String name;
    private String color;
    private int icon_id;
    private int total;
    private int left;

    public BasicItem(String name)
    {
        this.name = name;
    }

    /**
     * Total and left move in opposite directions, so the target stays fixed. The total never goes
     * below 0: for total 3, left 7, adding -5 gives total 0, left 10, target 10.
     */
    public void addAmount(int num)
    {
        int target = getTarget();
        total += num;
        if(total < 0)
            total = 0;
        left = target - total;
    }

    public int getTarget()
    {
        return total + left;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getColor()
    {
        return color;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public int getIcon_id()
    {
        return icon_id;
    }

    public void setIcon_id(int icon_id)
    {
        this.icon_id = icon_id;
    }

    public int getTotal()
    {
        return total;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    public int getLeft()
    {
        return left;
    }

    public void setLeft(int left)
    {
        this.left = left;
    }
}
