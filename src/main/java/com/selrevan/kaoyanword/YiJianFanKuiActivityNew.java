/*
 * Collects feedback text and two optional contact fields, then posts them with Retrofit and a Gson
 * converter. A toast reports the outcome. Submitting requires non-empty content. The two contacts
 * are joined into one string, and the app name and client info from AppUtils are sent along with
 * it. A response counts as a success only when its result field equals "success".
 */
package com.selrevan.kaoyanword;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrevan.kaoyanword.model.Reward;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.ToastUtil;
import unnamed.ThemeManager;
import unnamed.AppUtils;
import unnamed.DetailApi;

public class YiJianFanKuiActivityNew extends BaseActivity {

    EditText contentEdit;
    EditText qqEdit;
    EditText weixinEdit;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yijianfankui_new_lay);
        initViews();
        initToolbar();
        setTitleText("意见反馈");
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        findViewById(R.id.yijian_bg).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
        submitButton.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));
        submitButton.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index));
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.content);
        qqEdit = (EditText) findViewById(R.id.contactqq);
        weixinEdit = (EditText) findViewById(R.id.contactweixin);
        submitButton = (Button) findViewById(R.id.yijianBtn);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Appending "" turns the Editable into a non-null String.
                String content = contentEdit.getText() + "";
                String qq = qqEdit.getText() + "";
                String weixin = weixinEdit.getText() + "";
                // Only the content is required. Empty contact fields are still sent, as empty
                // segments.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(YiJianFanKuiActivityNew.this, "请输入反馈内容");
                    return;
                }
                submitFeedback(content, qq, weixin);
            }
        });
    }

    private void submitFeedback(String content, String qq, String weixin) {
        // A new Retrofit instance and service are built on every submit.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://app.wordapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        DetailApi retrofitService = retrofit.create(DetailApi.class);
        // For example, QQ "123" with an empty WeChat field gives "QQ : 123 | 微信 : ".
        String contactInfo = "QQ : " + qq + " | " + "微信 : " + weixin;
        String deviceInfo = AppUtils.getClientInfo(this);
        Call<Reward> call = retrofitService.postFeedback(AppUtils.getAppName(this), content, contactInfo, deviceInfo);
        // enqueue runs the call asynchronously, and Retrofit on Android delivers these callbacks
        // on the main thread, so toasting here is allowed.
        call.enqueue(new Callback<Reward>() {
            @Override
            public void onResponse(Call<Reward> call, Response<Reward> response) {
                // A null body shows no toast at all. A non-empty result other than "success", or
                // an empty result, shows the failure toast.
                Reward reward = response.body();
                if (reward != null) {
                    String result = reward.getResult();
                    if (!TextUtils.isEmpty(result)) {
                        if (result.equals("success")) {
                            ToastUtil.show(YiJianFanKuiActivityNew.this, "提交成功");
                        } else {
                            ToastUtil.show(YiJianFanKuiActivityNew.this, "提交失败");
                        }
                    } else {
                        ToastUtil.show(YiJianFanKuiActivityNew.this, "提交失败");
                    }
                }
            }

            @Override
            public void onFailure(Call<Reward> call, Throwable t) {
                ToastUtil.show(YiJianFanKuiActivityNew.this, "提交失败");
            }
        });
    }
}
