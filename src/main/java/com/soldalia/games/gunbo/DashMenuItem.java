/*
 * A menu entry holding a prompt and optional choices that cycle, each stored as DashScrollableText
 * sized to the item width. m_option and m_ID are parallel lists: index 0 holds the prompt and its
 * ID, and indexes 1 and up hold the options and their IDs. HandleAction steps currOption with
 * wraparound and returns the ID at the new position. draw shows the prompt and, when options
 * exist, the current option beneath it.
 */
package com.soldalia.games.gunbo;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class DashMenuItem
{
    public DashMenuItem(String prompt, int ID, int width, DashFont font) {
        m_ID.addElement(new Integer(ID));
        m_width = width;
        m_font = font;

        DashScrollableText prompt_text = new DashScrollableText(prompt, m_width, m_font);
        // Adds the same 2 pixels of gap that draw leaves below the prompt.
        m_height = 2 + prompt_text.getHeight();
        m_option.addElement(prompt_text);
    }

    public int HandleAction(int key) {
        int retVal = -1;
        switch (key)
        {
            case DashEngine.KEY_LEFT:
                // move left
                if (hasOptions())
                {
                    --currOption;
                    // The prompt at index 0 is skipped; for example, with 3 options (size 4),
                    // moving left from 1 wraps to 3.
                    if (currOption < 1)
                    {
                        currOption = m_ID.size() - 1;
                    }
                    retVal = ((Integer)m_ID.elementAt(currOption)).intValue();
                    break;
                }
                // without options, falls through to select

            case DashEngine.KEY_RIGHT:
                // move right
                if (hasOptions())
                {
                    ++currOption;
                    if (currOption == m_ID.size())
                    {
                        currOption = 1;
                    }
                    retVal = ((Integer)m_ID.elementAt(currOption)).intValue();
                    break;
                }
                // without options, falls through to select

            case DashEngine.KEY_SELECT:
                // toggle
                if (hasOptions())
                {
                    // Select cycles forward through the options in the same way as right.
                    ++currOption;
                    if (currOption == m_ID.size())
                    {
                        currOption = 1;
                    }
                }
                // Without options, currOption is 0, so select returns the prompt's ID.
                retVal = ((Integer)m_ID.elementAt(currOption)).intValue();
                break;
        }

        return retVal;
    }
    
    /**
     * hasOptions counts IDs rather than texts, so appending an ID alone makes it true.
     */
    public void addID(int i) {
        m_ID.addElement(new Integer(i));
    }
    
    public void addOption(String option, int newID) {
        DashScrollableText option_text = new DashScrollableText(option, m_width, m_font);
        // The height must fit the prompt plus the tallest option, with the 2-pixel gap between
        // them.
        m_height = Math.max(m_height, 2 + option_text.getHeight() + ((DashScrollableText)m_option.elementAt(0)).getHeight());
        if (!hasOptions()) {
            // The first option moves the selection off the prompt to index 1.
            currOption = 1;
        }
        m_option.addElement(option_text);
        addID(newID);
    }
    
    public void draw(Graphics g, int x, int y, int horizCentering) {
        DashScrollableText prompt_option = ((DashScrollableText)m_option.elementAt(0));
        prompt_option.draw(g, x, y, horizCentering);

        if (hasOptions()) {
            int option_y = y + 2 + prompt_option.getHeight();
            ((DashScrollableText)m_option.elementAt(currOption)).draw(g, x, option_y, horizCentering);
        }
    }

    public int getCurrOption() {
        // Returns the ID stored at the current position, not the index itself.
        return ((Integer)m_ID.elementAt(currOption)).intValue();
    }
    
    public int getHeight() {
        return m_height;
    }
    
    public boolean hasOptions() {
        return (m_ID.size() > 1);
    }

    public void setSelected(int currOption) {
        // The caller's index counts options from zero; for example, 0 selects currOption 1, and an
        // out-of-range value is ignored.
        if (currOption + 1 >= 1 && currOption + 1 < m_ID.size())
            this.currOption = currOption + 1;
    }

    private Vector m_option = new Vector(2, 1);
    private Vector m_ID = new Vector(2, 1);
    int currOption = 0;
    private DashFont m_font;
    private int m_width;
    private int m_height;
}
