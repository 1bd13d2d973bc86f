// Stand-in for the Umeng social SDK (not served by any registry): global share settings.
package com.umeng.socialize;

public class Config {

    /** Umeng's "let the user edit before sending"; the system share sheet always lets them. */
    public static boolean OpenEditor = false;
}
