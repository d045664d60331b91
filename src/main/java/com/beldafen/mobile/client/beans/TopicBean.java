/*
 * Plain holder of a topic's id, name, cover_pic and description strings.
 */
package com.beldafen.mobile.client.beans;

public class TopicBean
{
    public String id;
    public String name;
    public String cover_pic;
    public String description;
}
