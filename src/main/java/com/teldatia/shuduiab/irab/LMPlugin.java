package com.teldatia.shuduiab.irab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Plugin contract: identity strings plus lifecycle hooks whose context, activity and intent
 * arguments are nullable and must be handled.
 */
public interface LMPlugin
{
    String pluginId();
    String pluginName();
    String pluginInVersion();
    String pluginVersion();

    boolean pluginInit(Context aContext);
    boolean pluginActived(Context aContext);
    boolean pluginInactived(Context aContext);

    boolean pluginNewIntent(Activity aActivity, Intent aIntent);
    boolean pluginActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData);

    void pluginOnDestroy(Context aContext);
    void pluginDestroy();
}
