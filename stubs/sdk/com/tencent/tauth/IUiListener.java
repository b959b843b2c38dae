// Stand-in for the QQ SDK's listener of login, share and API answers.
package com.tencent.tauth;

public interface IUiListener extends b {
}
