/*
 * The title and text that displayPushPopUp shows in its dialog.
 */
package com.dravitro.ilank.marathon_israel.models;

public class PushMessage {
    public String title;
    public String message;
}
