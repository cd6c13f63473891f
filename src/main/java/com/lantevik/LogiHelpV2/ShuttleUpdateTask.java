/*
 * Carries a notice title and body from a background thread and posts a ShuttleUpdateRunnable to
 * the activity's handler to display them.
 */
package com.lantevik.LogiHelpV2;

class ShuttleUpdateTask implements Runnable
{
    final MainActivity activity;
    final String title;
    final String contents;
    ShuttleUpdateTask(MainActivity act, String newTitle, String newContents)
    {
        activity = act;
        title = newTitle;
        contents = newContents;
    }
    public void run()
    {
        activity.handler.post( new ShuttleUpdateRunnable(this));
    }
}
