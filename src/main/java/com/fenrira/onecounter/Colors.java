package com.fenrira.onecounter;

/**
 * The theme colors. colorCodes and colorNames are parallel: entry i of each belongs together. The
 * colors are used for text on white cards, so all of them are dark enough to read there.
 */
public class Colors
{
    public static final String[] colorCodes = {
            "#C62828", "#AD1457", "#8E24AA", "#5E35B1",
            "#3949AB", "#1565C0", "#0277BD", "#00838F",
            "#00796B", "#2E7D32", "#558B2F", "#827717",
            "#E65100", "#BF360C", "#6D4C41", "#800000",
            "#546E7A", "#37474F"
    };

    public static final String[] colorNames = {
            "Red", "Pink", "Purple", "Deep Purple",
            "Indigo", "Blue", "Light Blue", "Cyan",
            "Teal", "Green", "Light Green", "Olive",
            "Orange", "Deep Orange", "Brown", "Maroon",
            "Slate", "Charcoal"
    };

    /**
     * Returns the index of code in colorCodes, or -1 if it is not there.
     */
    public static int getColorIndex(String code)
    {
        for(int i = 0; i < colorCodes.length; i++)
        {
            if(colorCodes[i].equals(code))
                return i;
        }
        return -1;
    }
}
