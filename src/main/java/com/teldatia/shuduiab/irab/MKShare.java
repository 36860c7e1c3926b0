package com.teldatia.shuduiab.irab;

import android.app.Activity;
import android.os.Bundle;
import java.util.Map;

/**
 * Share and social views. init reports success as a Boolean.
 */
public interface MKShare {

    boolean init(Map<String, Object> aParams);

    boolean checkSnsView();
    void closeSnsView();

    void showActivityMode1View(
        Activity aActivity,
        LTUser aUser,
        TQGameUser aGameUser,
        Bundle info
    );

    void showModel2View(Activity aActivity, LTUser aUser, TQGameUser aGameUser, Bundle info);
    void share(Activity aActivity, Bundle info);
    void invite(Activity aActivity, Bundle info);
    void showModel3View(Activity aActivity, LTUser aUser, TQGameUser aGameUser, Bundle info);
    void showFB(Activity aActivity, LTUser aUser);
    /**
     * Tells whether a red-dot badge should show for this activity.
     */
    boolean havRedDot(Activity aActivity);
}
