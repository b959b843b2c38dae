/*
 * Builds the personal-center screen, which has a grid of menu entries and rows for binding Weibo
 * and QQ accounts. Account state lives in PrefUtil keys (wb_name, wb_icon, qq_name, qq_ICON and
 * the QQ token keys). refreshBindState reads those keys, and the bind, login and unbind paths
 * write them. QQ binding starts at the bind button and goes through QqLoginHelper. The result
 * comes back through onActivityResult into the Tencent SDK, then through qqAuthListener into
 * onQqLoginData, which stores the tokens, fetches the profile, saves it and posts it to the
 * server. A receiver registered in onCreateView and removed in onDestroyView rebuilds the menu and
 * bind rows on broadcasts, and onResume reapplies the theme and the bind state.
 */
package com.selrevan.kaoyanword.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.ToolbarFragment;
import com.selrevan.kaoyanword.WeiboShareActivity;
import com.selrevan.kaoyanword.WordApplication;
import com.selrevan.kaoyanword.model.AppInfo;
import com.selrevan.kaoyanword.model.AppItem;
import com.selrevan.kaoyanword.model.QQUserInfo;
import com.selrevan.kaoyanword.model.ShareInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.AppUtils;
import unnamed.DetailApi;
import unnamed.EventTracker;
import unnamed.ItemAdapter;
import unnamed.PrefUtil;
import unnamed.QqLoginHelper;
import unnamed.ThemeManager;
import unnamed.ToastUtil;
import unnamed.UrlRouter;
import unnamed.UserInfoRequest;

public class MineFragment extends ToolbarFragment {


    GridView gridView;
    private View rootView;

    /**
     * Rebuilt from scratch on every initItems call; its order is the order shown in the grid.
     */
    ArrayList<AppItem> menuItems;

    /**
     * Created in onCreate and given the token and open id in onQqLoginData; fetchQqUserInfo does
     * nothing while it is null.
     */
    Tencent tencent;

    View wbAccountLayout;
    View qqAccountLayout;

    TextView qqNameText;
    TextView wbNameText;
    ImageView qqIconView;
    ImageView wbIconView;
    View thirdBindLayout;
    TextView bindWbText;

    View divider1;
    View divider2;
    View divider3;
    View divider4;
    View divider5;
    View divider6;

    /**
     * The same listener is passed to the login call and to onActivityResult, so a login started by
     * the QQ bind button ends in onQqLoginData through ThirdLoginCallback.
     */
    IUiListener qqAuthListener=new ThirdLoginCallback(this);

    /**
     * Null until onCreateView runs; onDestroyView unregisters only when it is set.
     */
    AccountReceiver accountReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wo_lay, container, false);
        // initViews must run before initItems, which sets the adapter on gridView, and before
        // onResume, whose theme and bind code use the views found here.
        initViews(rootView);
        initToolbar(rootView);
        setTitleText("个人中心");
        initItems();

        // This broadcast is sent when a third-party account has been stored elsewhere, and the
        // config one when the app config arrives; the receiver then redraws the menu and bind rows.
        accountReceiver=new AccountReceiver();
        IntentFilter intentFilter=new IntentFilter("com.selrevan.kaoyanword.get_third_account");
        intentFilter.addAction("get_appinfo_finish");
        // Registered on the activity, so it must be matched by the unregisterReceiver call in
        // onDestroyView; each view creation registers a fresh receiver.
        getActivity().registerReceiver(accountReceiver,intentFilter);
        return rootView;
    }

    /**
     * Always adds five entries: feedback, share, rating, settings and topic. Up to two more are
     * gated by app config. For example, is_show_reward "1" with is_show_myproduct "0" gives six
     * entries, with the unlock entry fourth.
     */
    private void initItems() {
        menuItems=new ArrayList<>();


        AppItem item=new AppItem();
        item.setItemname("意见反馈");
        item.setShowname("@");
        item.setUrl("csjword://tuchao");
        item.setUmengId("tab_wo_yijianfankui");
        menuItems.add(item);

        item=new AppItem();
        item.setItemname("分享");
        item.setShowname("享");
        item.setUrl("csjword://commonlist?list_type=1");
        item.setUmengId("tab_wo_share");
        menuItems.add(item);

        item=new AppItem();
        item.setItemname("求好评");
        item.setShowname("评");
        item.setUrl("csjword://commonlist?list_type=5");
        item.setUmengId("tab_wo_haoping");
        menuItems.add(item);

        // Only the exact flag "1" adds the entry; while appInfo is still null the entry is left
        // out until the config broadcast triggers a rebuild.
        if(WordApplication.appInfo!=null){
            String showReward=WordApplication.appInfo.getIs_show_reward();
            if(!TextUtils.isEmpty(showReward)&&showReward.equals("1")){
                item=new AppItem();
                item.setItemname("解锁高级功能");
                item.setShowname("高级");
                item.setUrl("csjword://commongird?list_type=2");
                item.setUmengId("tab_wo_reward_click");
                menuItems.add(item);
            }
        }
        item=new AppItem();
        item.setItemname("设置");
        item.setShowname("设");
        item.setUrl("csjword://setting");
        item.setUmengId("tab_wo_setting_click");
        menuItems.add(item);

        item=new AppItem();
        // This entry's URL is never opened, because the click handler matches the name "微博话题" and
        // calls openWeiboTopic instead.
        item.setItemname("微博话题");
        item.setShowname("话题");
        item.setUrl("csjword://setting");
        item.setUmengId("tab_wo_setting_click");
        menuItems.add(item);

        if(WordApplication.appInfo!=null){
            String myProduct=WordApplication.appInfo.getIs_show_myproduct();
            if(!TextUtils.isEmpty(myProduct)&&myProduct.equals("1")){
                item=new AppItem();
                item.setItemname("我们的产品");
                item.setShowname("产品");
                item.setUrl("csjword://product");
                item.setUmengId("wo_product_list");
                menuItems.add(item);
            }
        }
        // A new adapter is set on every call and replaces the previous one.
        ItemAdapter adapter=new ItemAdapter(getActivity(),menuItems);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(accountReceiver!=null){
            getActivity().unregisterReceiver(accountReceiver);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One SDK instance per fragment, built on the application context; onQqLoginData and
        // fetchQqUserInfo both use it.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", WordApplication.appContext);
    }

    /**
     * A row counts as bound only when its name key is non-empty; an empty or missing name hides
     * the row. The key names must match saveQqUserInfo and the unbind dialogs, including the
     * capitalised qq_ICON.
     */
    private void refreshBindState() {
        String wbAccount=PrefUtil.getString("wb_name");
        if(!TextUtils.isEmpty(wbAccount)){
            wbNameText.setText(wbAccount);
            wbAccountLayout.setVisibility(View.VISIBLE);
            String wbIcon=PrefUtil.getString("wb_icon");
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // Icons are cached in memory and on disk, so redrawing on each resume or broadcast
            // does not reload them from the network.
            ImageLoader.getInstance().displayImage(wbIcon,wbIconView,options);
        }else{
            wbAccountLayout.setVisibility(View.GONE);
        }

        String qqAccount=PrefUtil.getString("qq_name");
        if(!TextUtils.isEmpty(qqAccount)){
            qqNameText.setText(qqAccount);
            qqAccountLayout.setVisibility(View.VISIBLE);
            String qqIcon=PrefUtil.getString("qq_ICON");
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(qqIcon,qqIconView,options);
        }else{
            qqAccountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the rows reflect preference values written while the fragment
        // was not in front.
        applyTheme(rootView);
        refreshBindState();
    }

    private void applyTheme(View rootView) {
        refreshColors();
        // Each colour and drawable is looked up through ThemeManager on every call rather than
        // kept, so calling this again picks up the current theme.
        rootView.findViewById(R.id.wo_lay).setBackgroundColor(ThemeManager.getInstance().getColor(getContext(),R.color.item_color));
        wbNameText.setTextColor(ThemeManager.getInstance().getColor(getContext(),R.color.common_text_color));
        qqNameText.setTextColor(ThemeManager.getInstance().getColor(getContext(),R.color.common_text_color));
        bindWbText.setTextColor(ThemeManager.getInstance().getColor(getContext(),R.color.common_text_color));
        wbAccountLayout.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.feed_item_background));
        qqAccountLayout.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.feed_item_background));
        thirdBindLayout.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.feed_item_background));

        divider1.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.color.common_line));
        divider2.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.color.common_line));
        divider3.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.color.common_line));
        divider4.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.color.common_line));
        divider5.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.color.common_line));
        divider6.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.color.common_line));
    }

    private void initViews(View rootView) {
        gridView=rootView.findViewById(R.id.gridView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // The cast holds because the adapter is built from menuItems. Any exception
                    // from here through routing is reported and swallowed rather than thrown out
                    // of the click.
                    AppItem item=(AppItem) parent.getItemAtPosition(position);
                    // Dispatch is by display name: three names get their own handlers, and every
                    // other entry opens its URL through UrlRouter.
                    if(item.getItemname().equals("分享")){
                        shareApp();
                    }else if(item.getItemname().equals("求好评")){
                        openMarketRating();
                    }else if(item.getItemname().equals("微博话题")){
                        openWeiboTopic();
                    }else{
                        UrlRouter.open(getActivity(),item.getUrl());
                    }
                    // Recorded only after the action returned normally; a thrown exception skips
                    // the event.
                    EventTracker.onEvent(WordApplication.appContext,item.getUmengId());
                }catch (Exception e){
                    EventTracker.reportError(WordApplication.appContext, e);
                }

            }
        });

        thirdBindLayout=rootView.findViewById(R.id.third_bind_lay);
        View bindWbButton=rootView.findViewById(R.id.bindwb);
        View bindQqButton=rootView.findViewById(R.id.bindqq);
        wbNameText=rootView.findViewById(R.id.third_wb_name);
        wbIconView=rootView.findViewById(R.id.third_wb_icon);
        qqNameText=rootView.findViewById(R.id.third_qq_name);
        qqIconView=rootView.findViewById(R.id.third_qq_icon);
        bindWbText=rootView.findViewById(R.id.bindwb_text);
        bindWbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String wbName=PrefUtil.getString("wb_name");
                // Bound state is judged by a non-empty wb_name alone; the tracking event below
                // fires in both branches.
                if(!TextUtils.isEmpty(wbName)){
                    ToastUtil.show(getActivity(),"已绑定微博");
                }else{
                    Intent intent=new Intent(getActivity(),WeiboShareActivity.class);
                    intent.putExtra("fromauth",true);
                    startActivity(intent);
                }
                EventTracker.onEvent(getActivity(), "wo_weibo_bind");
            }
        });

        bindQqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qqName=PrefUtil.getString("qq_name");
                if(!TextUtils.isEmpty(qqName)){
                    ToastUtil.show(getActivity(),"已绑定QQ");
                }else{
                    // The login result arrives later through onActivityResult, which hands it to
                    // qqAuthListener.
                    QqLoginHelper.getInstance().login(getActivity(),qqAuthListener);
                }
                EventTracker.onEvent(getActivity(), "wo_qq_bind");
            }
        });

        qqAccountLayout=rootView.findViewById(R.id.third_account_qq_lay);
        // These rows are visible only while an account is bound, so tapping one always offers to
        // unbind it.
        qqAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindQq();
            }
        });
        wbAccountLayout=rootView.findViewById(R.id.third_account_wb_lay);
        wbAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindWeibo();
            }
        });

        divider1=rootView.findViewById(R.id.divider1);
        divider2=rootView.findViewById(R.id.divider2);
        divider3=rootView.findViewById(R.id.divider3);
        divider4=rootView.findViewById(R.id.divider4);
        divider5=rootView.findViewById(R.id.divider5);
        divider6=rootView.findViewById(R.id.divider6);
    }

    private void openWeiboTopic(){
        // The check is by package name. When the Weibo app is installed, its own scheme link is
        // used; otherwise the web page opens through the app's browser route.
        if(AppUtils.isAppInstalled(getActivity(),"com.sina.weibo")){
            Uri url=Uri.parse("sinaweibo://pageinfo?containerid=1008080906a8561f7dcd8634c93c425e6f1dc7&pageid=1008080906a8561f7dcd8634c93c425e6f1dc7&extparam=%E8%80%83%E7%A0%94%E8%8B%B1%E8%AF%AD%E5%8D%95%E8%AF%8D%E5%86%8D%E7%AA%81%E7%A0%B4");
            UrlRouter.open(getActivity(),url.toString());
        }else{
            Uri url=Uri.parse("http://weibo.com/p/1008080906a8561f7dcd8634c93c425e6f1dc7?k=%E8%80%83%E7%A0%94%E8%8B%B1%E8%AF%AD%E5%8D%95%E8%AF%8D%E5%86%8D%E7%AA%81%E7%A0%B4&from=501&_from_=huati_topic");
            // The web URL is appended as-is as the value of the browser route's url parameter.
            UrlRouter.open(getActivity(),"csjword://browser?url="+url.toString());
        }
    }

    private void openMarketRating() {
        try{
            // Builds a store link for this app's own package; the catch also covers the case where
            // no installed app handles market links, because startActivity then throws.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Makes the store open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch (Throwable e){
            e.printStackTrace();
            EventTracker.reportError(WordApplication.appContext, e);
        }
    }

    /**
     * Share text is formatted from a string resource with the download link inserted. The attached
     * image file is obtained from AppUtils for the given URL.
     */
    private void shareApp(){
        ShareInfo info=new ShareInfo();
        String from="https://www.coolapk.com/apk/com.selrevan.kaoyanword";
        String text=getString(R.string.share_common,from);
        info.setShareText(text);
        info.setTitle(getResources().getString(R.string.share_tpis));
        String shareUrl="http://data.vocab.example/api/resourse/share_pic_kaoyan.png";
        info.setShareFile(AppUtils.getFileFromUrl(shareUrl));
        new ShareDialogs.Builder(getActivity()).setShareInfo(info).show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs every result, including results for request codes other than the QQ one.
        Log.i("qqsdkonError" ,"onActivityResult data:"+data);
        // QQ login request code
        if (requestCode == 11101) {
            // Passing qqAuthListener here is what routes the login data to onQqLoginData.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthListener);
        }

    }

    /**
     * Expects access_token, expires_in and openid. A missing key makes getString throw, and the
     * exception is reported; an empty value quietly skips the bind. The tokens are set on tencent
     * before fetchQqUserInfo runs, because both its guard and its request read that instance.
     */
    public void onQqLoginData(JSONObject object){
        try{
            Log.i("qqsdk","login data received");
            String access = object.getString("access_token");
            String expires = object.getString("expires_in");
            String openId = object.getString("openid");
            if (!TextUtils.isEmpty(access) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                PrefUtil.putString("qq_access_token",access);
                PrefUtil.putString("qq_expires_in",expires);
                PrefUtil.putString("qq_openid",openId);
                tencent.setAccessToken(access, expires);
                tencent.setOpenId(openId);
                ToastUtil.show(getActivity(),"QQ绑定成功");
                fetchQqUserInfo();
            }
        }catch (Exception e){
            EventTracker.reportError(WordApplication.appContext,e);
        }
    }

    private void fetchQqUserInfo() {
        // When the guard fails nothing is fetched, so qq_name stays empty and the QQ row stays
        // hidden even though the tokens are stored.
        if(tencent==null||!tencent.a()){
            return;
        }
        IUiListener listener=new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Log.i("qqsdk",response.toString());
                // Assumes the response is a JSONObject. The error and cancel callbacks below do
                // nothing, which leaves the bind row hidden.
                QQUserInfo userInfo=new QQUserInfo((JSONObject)response);
                saveQqUserInfo(userInfo);
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        };
        UserInfoRequest request=new UserInfoRequest(getActivity(),tencent.c());
        request.getUserInfo(listener);
    }

    /**
     * Saves the name and icon and redraws the rows before the network call, so the bound row
     * appears without waiting; the server's reply and any failure are both ignored.
     */
    private void saveQqUserInfo(QQUserInfo userInfo){
        if(userInfo==null){
            return;
        }
        PrefUtil.putString("qq_name",userInfo.getNickname());
        PrefUtil.putString("qq_ICON",userInfo.getFigureurl_qq_2());
        refreshBindState();
        Retrofit retrofit=new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .baseUrl("http://app.vocab.example/").build();
        DetailApi api=retrofit.create(DetailApi.class);
        String androidId= AppUtils.getDeviceId(getActivity());
        String infoString=userInfo.toString();
        // The location argument joins province and city with a space, so "A" and "B" give "A B"; a
        // null part appears as the text "null". The single-argument URLEncoder.encode uses the
        // platform's default charset.
        Call<AppInfo> call=api.submitQqUser(AppUtils.getMetaData("UMENG_CHANNEL"), URLEncoder.encode(infoString),userInfo.getNickname(),userInfo.getGender(),userInfo.getProvince()+" "+userInfo.getCity(),userInfo.getFigureurl_qq_2(),androidId);
        call.enqueue(new Callback<AppInfo>() {
            @Override
            public void onResponse(Call<AppInfo> call, Response<AppInfo> response) {

            }

            @Override
            public void onFailure(Call<AppInfo> call, Throwable t) {


            }
        });
    }

    /**
     * Redraws the menu and the bind rows on the account and config broadcasts. It runs on the main
     * thread because it is registered without a handler.
     */
    class AccountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initItems();
            refreshBindState();
        }
    }

    private void unbindWeibo(){
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("账号").setMessage("解绑微博账号").setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty strings rather than removed keys mark the account as unbound, which
                // refreshBindState reads as hidden; commit persists them before the redraw.
                PrefUtil.putString("wb_name","");
                PrefUtil.putString("wb_uid","");
                PrefUtil.putString("wb_icon","");
                PrefUtil.commit();
                refreshBindState();
                ToastUtil.show(getActivity(),"解绑成功");
                EventTracker.onEvent(getActivity(), "wo_weibo_unbind");
            }
        });
        builder.show();
    }

    private void unbindQq(){
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("账号").setMessage("解绑QQ账号").setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the name, icon and all three token keys and logs out of the SDK; the
                // cancel button above only closes the dialog.
                PrefUtil.putString("qq_name","");
                PrefUtil.putString("qq_ICON","");
                PrefUtil.putString("qq_access_token","");
                PrefUtil.putString("qq_expires_in","");
                PrefUtil.putString("qq_openid","");
                PrefUtil.commit();
                QqLoginHelper.getInstance().logout(getActivity());
                refreshBindState();
                ToastUtil.show(getActivity(),"解绑成功");
                EventTracker.onEvent(getActivity(), "wo_qq_unbind");
            }
        });
        builder.show();
    }

    /**
     * Inner rather than static, so every instance needs an enclosing fragment. doComplete is the
     * hook that subclasses override, and this base version only logs.
     */
    public class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Log.i("qqsdkonError", "onComplete");
            // The cast requires the SDK to deliver a JSONObject; any other type throws here.
            doComplete((JSONObject)response);
        }

        protected void doComplete(JSONObject values) {
            Log.i("qqsdkonError", "doComplete");

        }

        @Override
        public void onError(UiError e) {
            // Errors and cancels are only logged; the user sees nothing.
            Log.i("qqsdkonError","code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.i("qqsdkonError" ,"onCancel");
        }

    }
}
