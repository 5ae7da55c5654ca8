// Stand-in for com.incors.plaf.alloy.PropertyReader; written for this project from its callers.
package com.incors.plaf.alloy;

final class PropertyReader
{
    private PropertyReader()
    {
    }

    /** A property set with AlloyLookAndFeel.setProperty, else the system property, else null. */
    static String getProperty(String key)
    {
        String value = AlloyLookAndFeel.properties.getProperty(key);
        return value != null ? value : System.getProperty(key);
    }
}
