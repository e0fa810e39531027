/*
 * Pairs a group name with a separate list of child items, for use as one group entry in grouped
 * lists.
 */
package com.valbetia.MDEpilepsy.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The name and children are held in their own fields; the inherited list content starts empty, and
 * the constructor adds nothing to it.
 */
public class GroupArrayList extends ArrayList
{
    private String groupName;
    private List childArrayList;

    public GroupArrayList(String groupName, List childArrayList)
    {
        this.groupName = groupName;
        this.childArrayList = childArrayList;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public List getChildArrayList()
    {
        return childArrayList;
    }

    public void setChildArrayList(ArrayList childArrayList)
    {
        this.childArrayList = childArrayList;
    }
}
