/*
 * Always builds a MiuiChannelController for the given context.
 */
package com.android.live;

import android.content.Context;

public class ChannelControllerFactory
{
  public ChannelController createController(Context context)
  {
    return new MiuiChannelController(context);
  }
}
