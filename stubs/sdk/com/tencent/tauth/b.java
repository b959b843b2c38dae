// Stand-in for the QQ SDK's base callback (IUiListener is one): the three answers of a QQ call.
package com.tencent.tauth;

public interface b {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
