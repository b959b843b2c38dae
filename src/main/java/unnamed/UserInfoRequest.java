/*
 * Requests the user's basic profile with an asynchronous GET to the user/get_simple_userinfo path,
 * wrapping the caller's listener before passing it to HttpUtils.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

public class UserInfoRequest extends com.tencent.connect.common.a{

	public UserInfoRequest(Context context, AccessToken tencent) {
		super(tencent);
	}
	
	public void getUserInfo(com.tencent.tauth.b listener) {
		Bundle bundle = b();
        com.tencent.connect.common.a.a_2 listener2= new com.tencent.connect.common.a.a_2(listener);
        HttpUtils.requestAsync(d, GlobalContext.get(), "user/get_simple_userinfo", bundle, "GET", listener2);
	}

}
