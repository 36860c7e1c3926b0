package com.teldatia.shuduiab.irab.facebook;

import com.facebook.FacebookException;
import java.util.List;

/**
 * Callbacks for share and invite results; each has success, cancel and error.
 */
public interface MOFacebookListener {
    void onShareSuccess();
    void onShareCancel();
    void onShareError();
    void onInviteSuccess(List<String> to);
    void onInviteError(FacebookException error);
    void onInviteCancel();
}
