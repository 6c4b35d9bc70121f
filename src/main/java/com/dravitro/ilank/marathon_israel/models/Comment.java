/*
 * Plain public fields for a comment, with no behaviour of their own.
 */
package com.dravitro.ilank.marathon_israel.models;

public class Comment {
    public int comp;
    public int number;
    public String title;
    public String name;
    public String content;
    public int parentid;
    public int id;
}
