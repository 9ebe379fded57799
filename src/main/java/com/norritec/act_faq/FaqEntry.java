package com.norritec.act_faq;

/**
 * Pairs an FAQ topic's display title with the prefix that names its HTML asset files.
 */
public class FaqEntry
{
    public String title;
    public String filename_prefix;  //ex. faq2_

    public FaqEntry(String title, String filename_prefix, int ix)
    {
        this.title = title;
        this.filename_prefix = filename_prefix;
    }

}
